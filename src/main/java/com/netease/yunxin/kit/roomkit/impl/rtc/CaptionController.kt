/*
 * Turns the RTC engine's speech-caption feature into room events. Setters write engine parameters
 * through rtcRepository, each followed by an empty caption-request parameter. The engine answers
 * through onLabFeatureCallback: state reports are forwarded as they are, while caption batches are
 * mapped from RTC user ids to member uuids and filtered by the chosen translation language. The
 * instance registers itself with rtcRepository on construction, so destroy must be called to
 * unregister it.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.lava.nertc.sdk.NERtcCallbackEx
import com.netease.yunxin.kit.common.utils.ListenerRegistry
import com.netease.yunxin.kit.roomkit.api.NERoomCaptionTranslationLanguage
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.impl.IDestroyable
import com.netease.yunxin.kit.roomkit.impl.model.RoomData
import com.netease.yunxin.kit.roomkit.impl.model.RoomMemberImpl
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class CaptionController(
    private val roomData: RoomData,
    private val rtcRepository: RTCRepository,
    private val roomListenerRegistry: ListenerRegistry<NERoomListener>
) : NERtcCallbackWrapper(), IDestroyable {

    private val gson = Gson()

    /**
     * Starts as NONE. Incoming captions whose translation language differs from it are dropped,
     * and setCaptionTranslationLanguage compares against it to skip repeated calls.
     */
    private var captionTranslationLanguage = NERoomCaptionTranslationLanguage.NONE

    init {
        rtcRepository.addListener(this as NERtcCallbackEx)
    }

    override fun destroy() {
        rtcRepository.removeListener(this as NERtcCallbackEx)
    }

    /**
     * Always returns 0; the result of writing the parameters is not checked.
     */
    fun enableCaption(enable: Boolean): Int {
        RoomLog.api(TAG, "enableCaption: enable=$enable")
        rtcRepository.setParameters(PARAMETERS_KEY_ENABLE_CAPTION, enable)
        rtcRepository.setParameters(PARAMETERS_KEY_SEND_CAPTION_CMD, "")
        return 0
    }

    fun setCaptionTranslationLanguage(language: NERoomCaptionTranslationLanguage): Int {
        RoomLog.api(TAG, "setCaptionTranslationLanguage: language=$language")
        // Setting the same language twice sends nothing to the engine the second time.
        if (captionTranslationLanguage != language) {
            captionTranslationLanguage = language
            rtcRepository.setParameters(
                PARAMETERS_KEY_CAPTION_TRANSLATION_LANGUAGE,
                getLanguageId(language)
            )
            rtcRepository.setParameters(PARAMETERS_KEY_SEND_CAPTION_CMD, "")
        }
        return 0
    }

    /**
     * Also used in reverse to decode incoming translation codes; NONE and any language not listed
     * map to an empty string.
     */
    private fun getLanguageId(language: NERoomCaptionTranslationLanguage): String {
        return when (language) {
            NERoomCaptionTranslationLanguage.CHINESE -> CAPTION_MSG_LANGUAGE_CH
            NERoomCaptionTranslationLanguage.ENGLISH -> "EN"
            NERoomCaptionTranslationLanguage.JAPANESE -> "JA"
            else -> ""
        }
    }

    override fun onLabFeatureCallback(key: String?, param: Any?) {
        if (ENABLE_DEBUG) {
            RoomLog.i(TAG, "onLabFeatureCallback: key=$key, param=$param")
        }
        if (key == LAB_FEATURE_CALLBACK_KEY_CAPTION_STATE) {
            // param must be a JSON string here; any other type makes the cast throw.
            val captionState = gson.fromJson(param as String, CaptionState::class.java)
            RoomLog.i(TAG, "onCaptionStateChanged: $captionState")
            roomListenerRegistry.notifyListeners { listener ->
                listener.onCaptionStateChanged(
                    captionState.state,
                    captionState.code,
                    captionState.message
                )
            }
        } else if (key == LAB_FEATURE_CALLBACK_KEY_CAPTION_MSG) {
            val rawCaptionMessages = gson.fromJson<List<RawCaptionMessage>>(
                param as String,
                TypeToken.getParameterized(
                    List::class.java,
                    RawCaptionMessage::class.java
                ).type
            )
            // A raw message is dropped in three cases: its RTC user id, as a string, matches no
            // member in rtcId2members; that member has no uuid; or its language fails the filter
            // below.
            val caption = rawCaptionMessages.mapNotNull { rawCaptionMessage ->
                val member =
                    roomData.rtcId2members[rawCaptionMessage.rtcUserId.toString()] as RoomMemberImpl?
                        ?: return@mapNotNull null
                val uuid = member.uuid ?: return@mapNotNull null
                // For example, a raw code of EN resolves to ENGLISH and is kept only while ENGLISH
                // is the selected language. A code matching no id falls back to NONE.
                val translationLanguage =
                    NERoomCaptionTranslationLanguage.values().find { translationLanguage ->
                        getLanguageId(translationLanguage) == rawCaptionMessage.translationLanguage
                    } ?: NERoomCaptionTranslationLanguage.NONE
                if (translationLanguage != captionTranslationLanguage) {
                    return@mapNotNull null
                }
                RoomCaptionMessage(
                    uuid,
                    rawCaptionMessage.timestamp,
                    rawCaptionMessage.content,
                    rawCaptionMessage.translationContent,
                    translationLanguage,
                    rawCaptionMessage.isFinal
                )
            }.toList()
            // Listeners are called only when at least one message survives, with null as the first
            // argument.
            if (caption.isNotEmpty()) {
                roomListenerRegistry.notifyListeners { listener ->
                    listener.onReceiveCaptionMessages(null, caption)
                }
            }
        }
    }

    companion object {

        private const val TAG = "CaptionController"
        private const val ENABLE_DEBUG = false

        /**
         * Keys compared against the key passed to onLabFeatureCallback.
         */
        const val LAB_FEATURE_CALLBACK_KEY_CAPTION_MSG = "asr_caption_result"
        const val LAB_FEATURE_CALLBACK_KEY_CAPTION_STATE = "asr_caption_state"

        /**
         * Engine parameter names written by the setters above.
         */
        const val PARAMETERS_KEY_ENABLE_CAPTION = "sdk.enable.asr.caption"
        const val PARAMETERS_KEY_SEND_CAPTION_CMD = "sdk.private.api.request.asr.caption"
        const val PARAMETERS_KEY_CAPTION_TRANSLATION_LANGUAGE =
            "sdk.asr.caption.dst.language"

        const val CAPTION_MSG_LANGUAGE_CH = "CH"

    }
}
