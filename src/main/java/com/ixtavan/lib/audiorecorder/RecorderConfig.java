/*
 * Holds the capture settings an audio recorder reads: source, rate, channel mask and encoding stay
 * at their defaults, while buffer duration and an optional processor can be set.
 */
package com.ixtavan.lib.audiorecorder;

import android.media.AudioFormat;
import android.media.MediaRecorder;

/**
 * Capture settings for AudioRecorder: 16 kHz mono 16-bit PCM from the microphone, read in
 * buffers of bufferTime seconds.
 */
public class RecorderConfig {

    private int audioSource = MediaRecorder.AudioSource.MIC;
    /**
     * Taken from AudioConfig.DEFAULT, so capture matches the default PCM layout's 16000 Hz.
     */
    private int sampleRate = AudioConfig.DEFAULT.getSampleRate();
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Seconds of audio per read; at 16000 Hz mono, 0.1 s is 1600 samples.
     */
    private float bufferTime = 0.1f;
    private AudioProcessor processor;

    public int getAudioSource() {
        return audioSource;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getAudioFormat() {
        return audioFormat;
    }

    public float getBufferTime() {
        return bufferTime;
    }

    public void setBufferTime(float bufferTime) {
        this.bufferTime = bufferTime;
    }

    public AudioProcessor getProcessor() {
        return processor;
    }

    public void setProcessor(AudioProcessor processor) {
        this.processor = processor;
    }
}
