/*
 * Shared lifecycle for file recorders. start opens the output through the subclass and starts an
 * AudioRecorder whose frames go to onAudioRecorded. pause drops frames without stopping capture.
 * stop, or a capture or encode error, ends capture, closes the stream and notifies the listener.
 * start, stop and cancelOnError are synchronized on the recorder, while frames arrive on the
 * capture thread.
 */
package com.ixtavan.lib.audiorecorder;

import com.ixtavan.ei.common.utils.XLog;

import java.io.File;
import java.io.FileOutputStream;

public abstract class BaseRecorder implements Recorder {

    /**
     * When null, each new AudioRecorder keeps its default RecorderConfig; a change applies from
     * the next start.
     */
    private RecorderConfig config;
    private boolean recordStarted = false;

    /**
     * Set by start and written by subclasses on the capture thread.
     */
    protected FileOutputStream fos;
    protected RecorderListener recorderListener;
    protected AudioRecorder audioRecorder;

    /**
     * Checked per frame on the capture thread; while set, the microphone stays open and frames are
     * discarded.
     */
    private boolean isPaused = false;

    @Override
    public void setRecorderConfig(RecorderConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void start(File file, boolean suppressNoise,
        RecorderListener recorderListener) throws RecException {

        if (recordStarted) {
            // already recording
            throw new RecException(2002);
        }

        // A new AudioRecorder is built on each start, taking the config and noise setting current
        // at this moment.
        initRecorder(suppressNoise);

        try {
            // Failure here throws 2005 before any capture has begun.
            fos = openOutputStream(file);
        } catch (Exception e) {
            XLog.e(e);
            // cannot open output file
            throw new RecException(2005);
        }

        boolean start = audioRecorder.start();
        // The opened stream is closed directly, not through closeOutputStream, and 2003 is thrown
        // with recordStarted still false.
        if (!start) {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                XLog.e(e);
            }
            // failed to create the recorder
            throw new RecException(2003);
        }

        // The capture thread is already running, so early blocks can reach onAudioRecorded while
        // recorderListener is still null.
        this.recorderListener = recorderListener;
        recordStarted = true;
    }

    @Override
    public void pause() {
        isPaused = true;
    }

    @Override
    public void resume() {
        isPaused = false;
    }

    @Override
    public boolean isPaused() {
        return isPaused;
    }

    private void initRecorder(boolean suppressNoise) {
        AudioRecorder.OnAudioFrameCapturedListener listener =
            new AudioRecorder.OnAudioFrameCapturedListener() {

                @Override
                public void onAudioFrameCaptured(short[] audioData, int length, int volume) {

                    if (isPaused) {
                        return;
                    }

                    // A negative length is AudioRecord's error code and cancels the recording with
                    // 2004.
                    if (length < 0) {
                        // recording error
                        cancelOnError(new RecException(2004));
                        return;
                    }

                    // Exceptions from the subclass's encoding or writing also cancel with 2004,
                    // keeping the cause.
                    try {
                        onAudioRecorded(audioData, length, volume);
                    } catch (Exception e) {
                        cancelOnError(new RecException(2004, e));
                    }

                }
            };

        audioRecorder = new AudioRecorder(listener);
        if (config != null) {
            audioRecorder.setRecorderConfig(config);
        }
        audioRecorder.setSuppressNoise(suppressNoise);
    }

    @Override
    public synchronized void stop(boolean syncMediaFile) {

        // Taken before any check, so the listener current at entry is the one told about the end.
        RecorderListener tmpListener = this.recorderListener;

        if (!recordStarted) {
            return;
        }

        // Capture is stopped before the stream is closed so frames stop arriving first.
        audioRecorder.stop();

        try {
            // Close errors are only logged; the listener still gets onRecordEnd.
            closeOutputStream(fos);
        } catch (Exception e) {
            XLog.e(e);
        }

        recordStarted = false;
        if (tmpListener != null) {
            tmpListener.onRecordEnd(syncMediaFile);
        }
        recorderListener = null;
    }

    /**
     * Cancels the current record on error and closes the file stream.
     */
    private synchronized void cancelOnError(Throwable error) {
        // Does nothing once stop has ended the recording, so a late error is not reported.
        if (!recordStarted) {
            return;
        }

        audioRecorder.stop();
        try {
            if (fos != null) {
                // Closed directly rather than through closeOutputStream, so a subclass's closing
                // steps such as an MP3 flush or WAV conversion do not run.
                fos.close();
            }
        } catch (Exception e) {
            XLog.e(e);
        }
        recordStarted = false;
        // The listener gets onRecordError in place of onRecordEnd.
        if (null != recorderListener && null != error) {
            recorderListener.onRecordError(error);
        }
        recorderListener = null;
    }

    /**
     * Called from start; any exception becomes code 2005.
     */
    protected abstract FileOutputStream openOutputStream(File file) throws Exception;

    /**
     * Called from stop with the stream opened by openOutputStream; it must close it.
     */
    protected abstract void closeOutputStream(FileOutputStream fos) throws Exception;

    /**
     * Runs on the capture thread for each unpaused block with a non-negative length; an exception
     * cancels the recording with 2004.
     */
    public abstract void onAudioRecorded(short[] audioData, int readSize, int volume)
        throws Exception;

}
