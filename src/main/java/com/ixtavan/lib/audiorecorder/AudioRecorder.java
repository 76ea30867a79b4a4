/*
 * Captures microphone PCM with AudioRecord on a background thread. start builds the recorder from
 * the RecorderConfig, then starts a thread that reads blocks in a loop, measures their volume,
 * optionally runs noise suppression and the config's AudioProcessor, and hands each block to the
 * listener. stop sets the exit flag, interrupts and waits up to one second for the thread, then
 * stops and releases AudioRecord. The native noise suppressor is created lazily on the capture
 * thread and freed there when the loop ends.
 */
package com.ixtavan.lib.audiorecorder;

import android.media.AudioRecord;

import com.ixtavan.ei.common.utils.XLog;

import vip.inode.demo.webrtc.NoiseSuppressorUtils;

public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private AudioRecord mAudioRecord = null;
    private int mBufferSize = 0;
    private Thread mCaptureThread = null;
    /**
     * Used only by start and stop on the calling side; the capture thread watches the volatile
     * mIsLoopExit instead.
     */
    private boolean mIsCaptureStarted = false;
    private volatile boolean mIsLoopExit = false;

    private OnAudioFrameCapturedListener mAudioFrameCapturedListener = null;

    /**
     * Defaults apply unless setRecorderConfig is called before start; it is read in
     * initAudioRecorder and on every loop pass.
     */
    private RecorderConfig config = new RecorderConfig();
    private boolean mSuppressNoise = false;

    public AudioRecorder(OnAudioFrameCapturedListener listener) {
        mAudioFrameCapturedListener = listener;
    }

    public void setSuppressNoise(boolean mSuppressNoise) {
        this.mSuppressNoise = mSuppressNoise;
    }

    public void setRecorderConfig(RecorderConfig config) {
        this.config = config;
    }

    /**
     * Zero until start has run, then the size chosen in initAudioRecorder.
     */
    public int getBufferSize() {
        return mBufferSize;
    }

    private void initAudioRecorder() {
        int mSampleRate = config.getSampleRate();
        int mChannel = config.getChannelConfig();
        int mAudioEncodingBitRate = config.getAudioFormat();
        int mMinBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mChannel,
            mAudioEncodingBitRate);
        // sampleRate times bufferTime, raised to at least the platform minimum, e.g. 16000 Hz with
        // a bufferTime of 0.1 gives 1600, and a minimum of 1280 leaves it at 1600.
        mBufferSize = Math.max((int) (mSampleRate * config.getBufferTime()), mMinBufferSize);
        XLog.v("initAudioRecorder: mBufferSize=" + mBufferSize);

        // The same value is AudioRecord's buffer size in bytes and, in the capture loop, the
        // length of the short buffer.
        mAudioRecord = new AudioRecord(config.getAudioSource(), mSampleRate, mChannel,
            mAudioEncodingBitRate, mBufferSize);
    }

    public boolean start() {
        if (mIsCaptureStarted) {
            XLog.e("Capture already started !");
            return false;
        }
        initAudioRecorder();
        XLog.d("getMinBufferSize = " + mBufferSize + " bytes !");
        // Failed construction shows up in getState rather than as an exception; the recorder is
        // released and mIsCaptureStarted stays false, so start can be called again.
        if (mAudioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            XLog.e("AudioRecord initialize fail !");
            mAudioRecord.release();
            return false;
        }

        // mIsLoopExit is reset here because the previous stop left it true.
        mAudioRecord.startRecording();
        mIsLoopExit = false;
        mCaptureThread = new Thread(new AudioCaptureRunnable());
        mCaptureThread.start();
        mIsCaptureStarted = true;

        XLog.d("Start audio capture success !");
        return true;
    }

    public void stop() {
        XLog.d("stop: mIsCaptureStarted=" + mIsCaptureStarted);
        if (!mIsCaptureStarted) {
            return;
        }

        // The flag ends the loop after its current block; join waits at most 1000 ms, so stop can
        // go on while the thread is still finishing.
        mIsLoopExit = true;
        try {
            mCaptureThread.interrupt();
            mCaptureThread.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // stop is called only while recording, and release frees the native recorder, so the
            // next start must build a new one.
            if (mAudioRecord.getRecordingState()
                == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
        } catch (IllegalStateException e) {

            XLog.e(e);
        }
        mIsCaptureStarted = false;
        XLog.d("Stop audio capture success !");
    }

    private class AudioCaptureRunnable implements Runnable {

        @Override
        public void run() {
            // One array reused for every read of this session, so the listener gets the same array
            // each time unless suppression or a processor returns a new one.
            short[] buffer = new short[mBufferSize];
            while (!mIsLoopExit) {
                // readSize is the number of shorts filled, or a negative error code that is passed
                // to the listener as is.
                int readSize = mAudioRecord.read(buffer, 0, buffer.length);
                int volume = Utils.calculateRealVolume(buffer, readSize);

                short[] resultBuffer = buffer;
                if (mSuppressNoise) {
                    // The suppressed copy covers only whole 10 ms steps; see processAudio.
                    resultBuffer = processAudio(buffer);
                }

                if (config.getProcessor() != null) {
                    resultBuffer = config.getProcessor().processAudio(resultBuffer);
                }

                if (mAudioFrameCapturedListener != null) {
                    mAudioFrameCapturedListener.onAudioFrameCaptured(resultBuffer, readSize,
                        volume);
                }

                XLog.v("OK, Captured " + readSize + " bytes !");
            }
            // Freed on the capture thread, the same thread that created it in processAudio.
            releaseNoiseSuppressor();
        }
    }

    /**
     * nsUtils is null while no suppressor exists; nsxId is meaningful only while nsUtils is
     * non-null.
     */
    private NoiseSuppressorUtils nsUtils;
    private long nsxId;

    private boolean initNoiseSuppressor() {
        nsUtils = new NoiseSuppressorUtils();
        nsxId = nsUtils.nsxCreate();
        int initCode = nsUtils.nsxInit(nsxId, config.getSampleRate());
        int policyCode = nsUtils.nsxSetPolicy(nsxId, 2);
        // On failure the instance is freed and nsUtils cleared, so the next block tries to create
        // a fresh one.
        if (initCode != 0 || policyCode != 0) {
            XLog.e("initNoiseSuppressor: failed");
            nsUtils.nsxFree(nsxId);
            nsUtils = null;
            return false;
        }
        return true;
    }

    private void releaseNoiseSuppressor() {
        if (nsUtils != null) {
            nsUtils.nsxFree(nsxId);
            nsUtils = null;
        }
    }

    /**
     * 降噪
     */
    private short[] processAudio(short[] data) {
        if (nsUtils == null) {
            if (!initNoiseSuppressor()) {
                XLog.e("NoiseSuppressor初始化失败");
                return data;
            }
        }
        short[] out = new short[data.length];
        short[] supData, outData;

        // Samples per step, by integer division: 16000 Hz gives 160, 44100 Hz gives 10 * 44 = 440.
        int mSuppressStepSize = 10 * (config.getSampleRate() / 1000);
        // Works on the whole buffer, not readSize; samples after the last whole step stay zero in
        // out, e.g. 1000 samples at 16000 Hz give 6 steps and 40 trailing zeros.
        int times = data.length / mSuppressStepSize;
        for (int i = 0; i < times; i++) { //这里size必须是10 的倍数，不想对音频做补零
            supData = new short[mSuppressStepSize];
            outData = new short[mSuppressStepSize];

            System
                .arraycopy(data, i * mSuppressStepSize, supData, 0, mSuppressStepSize);
            nsUtils.nsxProcess(nsxId, supData, 1, outData);
            System
                .arraycopy(outData, 0, out, i * mSuppressStepSize, mSuppressStepSize);
        }
        return out;
    }

    public interface OnAudioFrameCapturedListener {

        /**
         * length is the read count from AudioRecord, possibly negative on error; volume is
         * Utils.calculateRealVolume for the block.
         */
        void onAudioFrameCaptured(short[] audioData, int length, int volume);
    }

}
