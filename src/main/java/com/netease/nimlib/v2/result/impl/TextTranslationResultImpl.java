/*
 * Holds the result of a text translation: the translated text and its source and target languages.
 * It can be built directly or read from a notification packet with fromPacket.
 */
package com.netease.nimlib.v2.result.impl;

import com.netease.nimlib.push.packet.model.NotificationPacket;
import com.netease.nimlib.sdk.v2.message.result.V2NIMTextTranslationResult;

public class TextTranslationResultImpl implements V2NIMTextTranslationResult {

    private final String translatedText;
    private final String sourceLanguage;
    private final String targetLanguage;

    public TextTranslationResultImpl(String translatedText, String sourceLanguage, String targetLanguage) {
        this.translatedText = translatedText;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
    }

    @Override
    public String getTranslatedText() {
        return translatedText;
    }

    @Override
    public String getSourceLanguage() {
        return sourceLanguage;
    }

    @Override
    public String getTargetLanguage() {
        return targetLanguage;
    }

    @Override
    public String toString() {
        return "V2NIMTextTranslationResultImpl{" +
                "translatedText='" + translatedText + '\'' +
                ", sourceLanguage='" + sourceLanguage + '\'' +
                ", targetLanguage='" + targetLanguage + '\'' +
                '}';
    }

    /**
     * Returns null for a null packet. Otherwise it reads string fields 1, 2 and 3 as the
     * translated text, source language and target language, in that order, to match the
     * constructor. Any of these may be whatever getString returns for a missing key.
     */
    public static V2NIMTextTranslationResult fromPacket(NotificationPacket notificationPacket) {
        if (notificationPacket == null) {
            return null;
        }
        String sourceLanguageField;
        String targetLanguageField;
        String translatedTextField = notificationPacket.getString(1);
        sourceLanguageField = notificationPacket.getString(2);
        targetLanguageField = notificationPacket.getString(3);
        return new TextTranslationResultImpl(translatedTextField, sourceLanguageField, targetLanguageField);
    }
}
