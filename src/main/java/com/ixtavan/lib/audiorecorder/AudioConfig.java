package com.ixtavan.lib.audiorecorder;

/**
 * The PCM layout that the encoders write: sample rate, channels and bits per sample.
 */
public class AudioConfig {

    public static final AudioConfig DEFAULT = new AudioConfig(16000, 1, 16);

    private final int sampleRate;
    private final int channels;
    private final int bitsPerSample;

    public AudioConfig(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }
}
