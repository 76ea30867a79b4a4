package com.netease.nim.uikit.business.session.module;

/**
 * 语音播放方式（听筒/扬声器）提示
 */
public interface VoicePlayPatternModule {
    void setVoicePlayPattern(boolean isOn, boolean delayHidden);
}
