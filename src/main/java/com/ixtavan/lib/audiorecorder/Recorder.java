/*
 * Contract for a file recorder: set a config, start into a file with optional noise suppression,
 * pause, resume and stop; start reports failures as RecException.
 */
package com.ixtavan.lib.audiorecorder;

import java.io.File;

public interface Recorder {

    public void setRecorderConfig(RecorderConfig config);

    public void start(File file, boolean suppressNoise, RecorderListener listener)
        throws RecException;

    public void pause();

    public void resume();

    public boolean isPaused();

    public void stop(boolean syncMediaFile);

    /**
     * Encoder file format, like ".wav" , ".mp3"
     */
    public String getFileType();
}
