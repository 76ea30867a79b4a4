package com.ixtavan.lib.audiorecorder;

/**
 * Receives the recorder's encoded chunks, its end and its errors. Called on the capture thread.
 */
public interface RecorderListener {

    void onRecordError(Throwable e);

    /**
     * data holds length bytes of the encoded output; volume is the frame's level in dB, or -1 for
     * the final flushed chunk.
     */
    void onRecordProgress(byte[] data, int length, int volume);

    void onRecordEnd(boolean syncMediaFile);
}
