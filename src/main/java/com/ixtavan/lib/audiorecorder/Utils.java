package com.ixtavan.lib.audiorecorder;

/**
 * PCM helpers for the recorder.
 */
public class Utils {

    /**
     * Frame level in dB: 10·log10 of the mean square of the first readSize samples, 0 for an empty
     * or failed read.
     */
    public static int calculateRealVolume(short[] buffer, int readSize) {
        if (readSize <= 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < readSize; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        double mean = sum / readSize;
        return mean > 1 ? (int) (10 * Math.log10(mean)) : 0;
    }

    /**
     * 16-bit samples as little-endian bytes, the byte order of WAV data.
     */
    public static byte[] shortArrayToByteArray(short[] data) {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            bytes[i * 2] = (byte) (data[i] & 0xff);
            bytes[i * 2 + 1] = (byte) ((data[i] >> 8) & 0xff);
        }
        return bytes;
    }
}
