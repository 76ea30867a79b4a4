/*
 * Encodes captured PCM to MP3 through LameUtil and writes it to the output file. LAME is set up on
 * the first block, when the capture buffer size is known. Each block is encoded, and bytes are
 * written and reported only when LAME returns some. Closing flushes LAME's remaining output,
 * closes LAME and the stream, and clears the flag so the next recording sets up again.
 */
package com.ixtavan.lib.audiorecorder;

import com.ixtavan.ei.common.utils.XLog;
import com.ixtavan.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class Mp3Recorder extends BaseRecorder {

    private static final int DEFAULT_LAME_MP3_QUALITY = 7;
    private static final int DEFAULT_LAME_IN_CHANNEL = 1;
    private static final int DEFAULT_LAME_MP3_BIT_RATE = 64;

    private AudioConfig audioConfig = AudioConfig.DEFAULT;

    private byte[] mp3Buffer;

    /**
     * Set on the capture thread and cleared in flushAndRelease on the thread that calls stop.
     */
    private AtomicBoolean isLameInit = new AtomicBoolean(false);

    private void initLame() {
        // Sized from the capture buffer, e.g. 1600 gives 7200 + 4000 = 11200 bytes.
        int bufferSize = audioRecorder.getBufferSize();
        // 7200 + 1.25 * (bufferSize * 2)
        mp3Buffer = new byte[(int) (7200 + (bufferSize * 2 * 1.25))];
        // Both sample rates come from AudioConfig.DEFAULT, so capture is expected to run at that
        // same rate.
        LameUtil.init(audioConfig.getSampleRate(), DEFAULT_LAME_IN_CHANNEL,
            audioConfig.getSampleRate(),
            DEFAULT_LAME_MP3_BIT_RATE,
            DEFAULT_LAME_MP3_QUALITY);
        isLameInit.set(true);
    }

    @Override
    public void onAudioRecorded(short[] audioData, int readSize, int volume)
        throws Exception {
        RecorderListener tmpListener = recorderListener;

        if (!isLameInit.get()) {
            initLame();
        }

        // readSize is the sample count; LAME can hold input back and return 0, in which case
        // nothing is written.
        int mp3Size = LameUtil
            .encode(audioData, audioData, readSize, mp3Buffer);

        if (mp3Size > 0) {
            // The listener receives the shared mp3Buffer, which the next block overwrites.
            fos.write(mp3Buffer, 0, mp3Size);
            if (null != tmpListener) {
                tmpListener.onRecordProgress(mp3Buffer, mp3Size, volume);
            }
        }
        XLog.v("LameUtil.encode: " + mp3Size);
    }

    @Override
    protected FileOutputStream openOutputStream(File file) throws Exception {
        return new FileOutputStream(file);
    }

    @Override
    protected void closeOutputStream(FileOutputStream fos) throws Exception {
        // The argument is not used; flushAndRelease closes the fos field, which holds the same
        // stream.
        flushAndRelease();
    }

    @Override
    public String getFileType() {
        return ".mp3";
    }

    private void flushAndRelease() throws Exception {
        // No block was ever encoded; the stream is still closed, and the exception reaches stop,
        // which logs it.
        if (mp3Buffer == null) {
            XLog.e("flushAndRelease: buffer == null");
            fos.close();
            throw new IllegalStateException("lame not init");
        }

        RecorderListener tmpListener = recorderListener;
        byte[] buffer = mp3Buffer;
        final int flushResult = LameUtil.flush(buffer);
        if (flushResult > 0) {
            if (tmpListener != null) {
                // The flushed tail is reported with volume -1 and before it is written, the
                // reverse of onAudioRecorded's order.
                tmpListener.onRecordProgress(buffer, flushResult, -1);
            }
            fos.write(buffer, 0, flushResult);
        }
        // LAME is closed, the flag is reset and the stream is closed whatever flush returns.
        LameUtil.close();
        isLameInit.set(false);
        fos.close();
    }

}
