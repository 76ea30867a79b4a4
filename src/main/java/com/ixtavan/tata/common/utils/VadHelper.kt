/*
 * Wraps a voice-activity detector built from fixed settings: 16 kHz audio, 160-sample frames, the
 * most aggressive mode, 600 ms of silence and 500 ms of voice. start() must run before
 * detectSpeech or isSpeech do anything. Until then, and after stop(), the detector reference is
 * null, so detectSpeech does nothing and isSpeech returns false. Each start() builds a new
 * detector and replaces the reference.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.library.utils.Blog
import com.renronor.vad.Vad
import com.renronor.vad.VadConfig
import com.renronor.vad.VadListener

class VadHelper {

    companion object {
        private val DEFAULT_SAMPLE_RATE = VadConfig.SampleRate.SAMPLE_RATE_16K
        private val DEFAULT_FRAME_SIZE = VadConfig.FrameSize.FRAME_SIZE_160
        private val DEFAULT_MODE = VadConfig.Mode.VERY_AGGRESSIVE

        private const val DEFAULT_SILENCE_DURATION = 600
        private const val DEFAULT_VOICE_DURATION = 500
    }

    /**
     * Null before start() and after stop(); every public method reaches it through a safe call.
     */
    private var vad: Vad? = null

    private fun initVad() {
        val vadConfig = VadConfig.newBuilder()
            .setSampleRate(DEFAULT_SAMPLE_RATE)
            .setFrameSize(DEFAULT_FRAME_SIZE)
            .setMode(DEFAULT_MODE)
            .setSilenceDurationMillis(DEFAULT_SILENCE_DURATION)
            .setVoiceDurationMillis(DEFAULT_VOICE_DURATION)
            .build()

        vad = Vad(vadConfig)
    }

    public fun detectSpeech(buffer: ShortArray, listener: VadListener) {
        vad?.addContinuousSpeechListener(buffer, listener)
    }

    public fun isSpeech(audio: ShortArray): Boolean {
        return try {
            // Returns false when no detector exists or when the check throws; the exception is
            // printed and logged, not rethrown.
            vad?.isSpeech(audio) ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e("VadHelper", "e:" + e.message)
            false
        }
    }

    public fun start() {
        try {
            // Building and starting both sit inside the try, so any Throwable from either is
            // printed and not rethrown.
            initVad()
            vad?.start()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    public fun stop() {
        try {
            vad?.stop()
            // Clearing the reference turns later detectSpeech and isSpeech calls into no-ops until
            // start() runs again.
            vad = null
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

}
