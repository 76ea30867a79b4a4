/*
 * Streams audio from an injected recorder to a role-aware live transcription socket session.
 * requestId identifies the session and also serves as the recording flag: start and reConnect set
 * a new one, while stop and a failed start clear it. isSocketAvailable gates data sending.
 * onNetworkBreak sets it false, and it is rechecked from network state on start and reConnect, so
 * recording can continue with nothing uploaded. processAudio passes buffers through unchanged.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.lib.audiorecorder.AudioProcessor
import com.ixtavan.lib.audiorecorder.Recorder
import com.ixtavan.lib.audiorecorder.RecorderConfig
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.tata.common.socket.SocketApi
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.showTextToast
import java.io.File
import java.util.UUID

class RealTimeSpeechWithRoleHelper(private val recorder: Recorder) : RecorderListener, AudioProcessor {
    private val TAG = "RealTimeSpeechHelper"
    private var recorderListener: RecorderListener? = null
    var requestId = UUID.randomUUID().toString()
    private val buffetTime = 0.04f

    init {
        val config = RecorderConfig()
        config.bufferTime = buffetTime
        config.setProcessor(this)
        recorder.setRecorderConfig(config)
    }

    fun setRecorderListener(recorderListener: RecorderListener) {
        this.recorderListener = recorderListener
    }

    /**
     * Starts true and is recomputed from the network state by start and reConnect.
     */
    private var isSocketAvailable = true

    fun onNetworkBreak() {
        isSocketAvailable = false
    }

    /**
     * Each start gets a new requestId. A recorder failure is shown as a toast and passed to the
     * listener, is not thrown, and no socket session is begun afterwards.
     */
    fun start(documentId: String, audioFile: File) {
        requestId = UUID.randomUUID().toString()
        try {
            recorder.start(audioFile, true, this)
        } catch (e: Exception) {
            e.printStackTrace()
            showTextToast("录音出错")
            // Clearing the id makes isRecording() report false after a failed start.
            requestId = ""
            this.recorderListener?.onRecordError(e)
            return
        }
        // Checked only after the recorder has started; with no network the recording runs, but no
        // session begins and onRecordProgress sends nothing.
        isSocketAvailable = NetworkUtil.isNetAvailable(AppConfig.getApplication())
        if (isSocketAvailable) {
            SocketApi.getInstance().liveAudioTranscribeWithRoleBegin(requestId, documentId)
        }
    }

    /**
     * After a network break, opens a new session under a fresh requestId so data resumes there;
     * with no network, the old id and the off state are both kept.
     */
    fun reConnect(documentId: String) {
        isSocketAvailable = NetworkUtil.isNetAvailable(AppConfig.getApplication())
        if (isSocketAvailable) {
            requestId = UUID.randomUUID().toString()
            SocketApi.getInstance().liveAudioTranscribeWithRoleBegin(requestId, documentId)
        }
    }

    fun stop() {
        recorder.stop(true)
        requestId = ""
    }

    /**
     * True while requestId is non-empty; stop and a failed start set it to empty.
     */
    fun isRecording(): Boolean{
        return requestId.isNotEmpty()
    }

    override fun onRecordError(t: Throwable) {
        t.printStackTrace()
        showTextToast("录音出错")
        this.recorderListener?.onRecordError(t)
    }

    override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
        if (isSocketAvailable) {
            SocketApi.getInstance().liveAudioTranscribeWithRoleData(data, requestId)
        }
        this.recorderListener?.onRecordProgress(data, length, volume)
    }

    override fun onRecordEnd(isCancel: Boolean) {
        Blog.d(TAG, "onRecordEnd: $isCancel")
        // The end message is sent whatever the value of isSocketAvailable.
        SocketApi.getInstance().liveAudioTranscribeWithRoleEnd(requestId)
        this.recorderListener?.onRecordEnd(isCancel)
    }

    fun release() {
        stop()
    }

    /**
     * No detection here: buffers pass through untouched.
     */
    override fun processAudio(audio: ShortArray): ShortArray {
        return audio
    }
}
