package com.ixtavan.mp3recorder.util;

/**
 * Stand-in for the native LAME MP3 encoder, which no served package supplies: every call tells the
 * caller that MP3 encoding is not available, so Mp3Recorder ends the recording with its error.
 */
public class LameUtil {

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("MP3 encoding is not available");
    }

    public static void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate,
        int quality) {
        throw unavailable();
    }

    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        throw unavailable();
    }

    public static int flush(byte[] mp3buf) {
        throw unavailable();
    }

    public static void close() {
    }
}
