package com.renronor.vad;

/**
 * Told by Vad.addContinuousSpeechListener when speech or silence has lasted the configured time.
 */
public interface VadListener {

    void onSpeechDetected();

    void onNoiseDetected();
}
