/*
 * Settings are assembled by a Builder that writes straight into one private instance. build()
 * hands back that same object, so later setter calls on the builder still change it. Each setting
 * enum has a single constant, so sample rate, frame size and threshold each have only one possible
 * value. Nothing is checked at build time: an unset enum stays null and an unset duration stays 0.
 */
package com.renronor.vad;

/**
 * Voice activity detection settings: the audio's sample rate and frame size, how strict the
 * energy threshold is, and how long speech or silence must last before a listener is told.
 */
public class VadConfig {

    public enum SampleRate {
        SAMPLE_RATE_16K(16000);

        private final int value;

        SampleRate(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum FrameSize {
        /**
         * At the 16 kHz rate, one 160-sample frame spans 160 × 1000 / 16000 = 10 ms.
         */
        FRAME_SIZE_160(160);

        private final int value;

        FrameSize(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each mode's RMS amplitude (of 16-bit samples) above which a frame counts as speech.
     */
    public enum Mode {
        VERY_AGGRESSIVE(800);

        private final int threshold;

        Mode(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return threshold;
        }
    }

    /**
     * Vad reads all three of these on every call, so each must be set before the config is used.
     */
    private SampleRate sampleRate;
    private FrameSize frameSize;
    private Mode mode;
    /**
     * With a duration left at 0, Vad notifies on every chunk of that kind, because the accumulated
     * time is already at least 0.
     */
    private int silenceDurationMillis;
    private int voiceDurationMillis;

    private VadConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SampleRate getSampleRate() {
        return sampleRate;
    }

    public FrameSize getFrameSize() {
        return frameSize;
    }

    public Mode getMode() {
        return mode;
    }

    public int getSilenceDurationMillis() {
        return silenceDurationMillis;
    }

    public int getVoiceDurationMillis() {
        return voiceDurationMillis;
    }

    public static class Builder {
        /**
         * Each builder owns exactly one config, so building twice returns the same object.
         */
        private final VadConfig config = new VadConfig();

        public Builder setSampleRate(SampleRate sampleRate) {
            config.sampleRate = sampleRate;
            return this;
        }

        public Builder setFrameSize(FrameSize frameSize) {
            config.frameSize = frameSize;
            return this;
        }

        public Builder setMode(Mode mode) {
            config.mode = mode;
            return this;
        }

        public Builder setSilenceDurationMillis(int millis) {
            config.silenceDurationMillis = millis;
            return this;
        }

        public Builder setVoiceDurationMillis(int millis) {
            config.voiceDurationMillis = millis;
            return this;
        }

        public VadConfig build() {
            return config;
        }
    }
}
