/*
 * Records microphone audio to a file as mono 44.1 kHz AAC in an MPEG-4 container, using one shared
 * MediaRecorder. Callers start, may pause and resume, then stop; stopping and a failed start both
 * release the recorder and set it to null, and isRecording checks for that.
 */
package com.ixtavan.ei

import android.media.MediaRecorder
import java.io.File

class RecordUtils {
    companion object {

        private var mRecorder: MediaRecorder? = null

        fun startRecording(mFilePath: File?) {
            if (mRecorder == null) {
                mRecorder = MediaRecorder()
            }
            mRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            mRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mRecorder?.setOutputFile(mFilePath?.absolutePath)
            mRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mRecorder?.setAudioChannels(1)
            mRecorder?.setAudioSamplingRate(44100)
            mRecorder?.setAudioEncodingBitRate(192000)
            //开始录制
            try {
                // If prepare or start throws, the recorder is released and cleared before the
                // rethrow, so the next start builds a fresh one.
                mRecorder?.prepare()
                mRecorder?.start()
            } catch (e: Exception) {
                mRecorder?.release()
                mRecorder = null
                throw e
            }
        }

        fun getRecorder(): MediaRecorder? {
            return mRecorder
        }

        fun stopRecording() {
            try {
                // stop can throw, for example when no audio was captured; finally still releases
                // the recorder.
                mRecorder?.stop()
            } finally {
                mRecorder?.release()
                mRecorder = null
            }
        }

        fun pauseRecording() {
            mRecorder?.pause()
        }

        fun resumeRecording() {
            mRecorder?.resume()
        }

        fun isRecording() = mRecorder != null

    }
}
