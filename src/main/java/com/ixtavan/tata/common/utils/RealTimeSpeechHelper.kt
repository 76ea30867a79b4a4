/*
 * Records audio to a WAV file while streaming it for live transcription and running voice-activity
 * detection. Each buffer the recorder produces passes through processAudio, which feeds VadHelper
 * in 320-sample frames that report to the given VadListener. onRecordProgress then sends the bytes
 * over SocketApi under the current requestId. start sets the id, starts the recorder and VAD, and
 * opens the socket session; the session end is sent from onRecordEnd, not from stop. Recorder
 * callbacks are forwarded to an optional listener.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.lib.audiorecorder.AudioProcessor
import com.ixtavan.lib.audiorecorder.RecException
import com.ixtavan.lib.audiorecorder.Recorder
import com.ixtavan.lib.audiorecorder.RecorderConfig
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.audiorecorder.WavRecorder
import com.ixtavan.tata.common.socket.SocketApi
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showTextToast
import com.renronor.vad.VadListener
import java.io.File
import java.util.UUID

class RealTimeSpeechHelper(private val vadListener: VadListener) : RecorderListener, AudioProcessor {

    private val TAG = "RealTimeSpeechHelper"
    private val recorder: Recorder
    private var recorderListener: RecorderListener? = null
    val audioFile =
        File(AppConfig.getApplication().externalCacheDir, "tmp.wav")
    private var requestId = UUID.randomUUID().toString()
    private val buffetTime = 0.1f

    private val vadHelper: VadHelper

    init {
        recorder = WavRecorder()
        vadHelper = VadHelper()
        val config = RecorderConfig()
        config.bufferTime = buffetTime
        config.setProcessor(this)
        recorder.setRecorderConfig(config)
    }

    fun setRecorderListener(recorderListener: RecorderListener) {
        this.recorderListener = recorderListener
    }

    /**
     * A RecException from the recorder propagates before VAD or the socket begin run, though
     * requestId has already been replaced by then.
     */
    @Throws(RecException::class)
    fun start(requestId: String) {
        this.requestId = requestId
        recorder.start(audioFile, true, this)
        vadHelper.start()
        SocketApi.getInstance().liveAudioTranscribeBegin(requestId)
    }

    /**
     * Does not send the socket end itself; that happens when the recorder reports onRecordEnd.
     */
    fun stop() {
        recorder.stop(true)
        vadHelper.stop()
    }

    override fun onRecordError(t: Throwable) {
        t.printStackTrace()
        showTextToast("录音出错")
        this.recorderListener?.onRecordError(t)
    }

    override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
        SocketApi.getInstance().liveAudioTranscribeData(data, requestId)
        this.recorderListener?.onRecordProgress(data, length, volume)
    }

    override fun onRecordEnd(isCancel: Boolean) {
        Blog.d(TAG, "onRecordEnd: $isCancel")
        SocketApi.getInstance().liveAudioTranscribeEnd(requestId)
        this.recorderListener?.onRecordEnd(isCancel)
    }

    fun release() {
        stop()
    }

    override fun processAudio(audio: ShortArray): ShortArray {
        // 按每帧320个采样分块做语音检测
        val audioList = audio.toList()
        // chunked keeps a short tail: 700 samples become frames of 320, 320 and 60, and the
        // detector receives all three.
        audioList.chunked(320).forEach {
            vadHelper.detectSpeech(it.toShortArray(), vadListener)
        }

        // Returned unchanged, so detection never alters the recorded audio.
        return audio
    }
}
