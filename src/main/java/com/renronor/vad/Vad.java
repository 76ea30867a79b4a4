package com.renronor.vad;

/**
 * Voice activity detection by frame energy: a frame is speech when the RMS of its samples passes
 * the mode's threshold. The continuous listener is told once speech, or silence, has lasted the
 * configured time without a break.
 */
public class Vad {

    private final VadConfig config;
    private boolean started;
    private long speechMillis;
    private long silenceMillis;

    public Vad(VadConfig config) {
        this.config = config;
    }

    public void start() {
        started = true;
        speechMillis = 0;
        silenceMillis = 0;
    }

    public void stop() {
        started = false;
    }

    /**
     * True when any whole frame of the audio, or the audio itself if it is shorter than a frame,
     * has an RMS above the threshold.
     */
    public boolean isSpeech(short[] audio) {
        if (!started) {
            throw new IllegalStateException("Vad is not started");
        }
        int frame = config.getFrameSize().getValue();
        if (audio.length <= frame) {
            return rms(audio, 0, audio.length) > config.getMode().getThreshold();
        }
        for (int from = 0; from + frame <= audio.length; from += frame) {
            if (rms(audio, from, frame) > config.getMode().getThreshold()) {
                return true;
            }
        }
        return false;
    }

    public void addContinuousSpeechListener(short[] audio, VadListener listener) {
        long millis = audio.length * 1000L / config.getSampleRate().getValue();
        if (isSpeech(audio)) {
            silenceMillis = 0;
            speechMillis += millis;
            if (speechMillis >= config.getVoiceDurationMillis()) {
                speechMillis = 0;
                listener.onSpeechDetected();
            }
        } else {
            speechMillis = 0;
            silenceMillis += millis;
            if (silenceMillis >= config.getSilenceDurationMillis()) {
                silenceMillis = 0;
                listener.onNoiseDetected();
            }
        }
    }

    private static double rms(short[] audio, int from, int length) {
        if (length == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = from; i < from + length; i++) {
            sum += (double) audio[i] * audio[i];
        }
        return Math.sqrt(sum / length);
    }
}
