/*
 * Singleton that runs one voice-message recording at a time. It starts a
 * RealTimeSpeechForAudioMsgHelper with an iFlytek SpeechRecognizer, and on stop returns the
 * renamed WAV file, its duration and the recognized text. An IDLE, RECORDING, PAUSED, STOPPING
 * state guarded by a ReentrantLock enforces the call order: start, optional pause and resume, then
 * stop. Calls in any other order return a failure Result. Recognition text arrives separately as
 * FinalRecognizerResult events through EventBus, which the object subscribes to from a successful
 * start until stop or an error. Volume updates and errors are forwarded to an IImToRnProvider
 * looked up by ARouter path.
 */
package com.netease.nim.uikit.business.session.module.input

import android.app.Activity
import android.util.Log

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.MD5
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility

import java.io.File
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object AudioManager : RecorderListener {

    private const val TAG = "AudioManager"

    /**
     * Set after SpeechUtility is first created and never reset, so the utility is created only on
     * the first start.
     */
    private var isInit = false

    /**
     * Helper for the current recording. It is replaced on each start and cleared on stop, or on an
     * error outside STOPPING.
     */
    private var realTimeSpeechForAudioMsgHelper: RealTimeSpeechForAudioMsgHelper? = null

    /**
     * Latest recognition event, written by the main-thread EventBus subscriber and polled by
     * stopRecording.
     */
    @Volatile
    private var finalRecognizerResult: FinalRecognizerResult? = null

    /**
     * Time of the last forwarded volume event, used to limit onRecordProgress to one event per 100
     * ms.
     */
    private var lastExecutionTime: Long = 0
    
    // 状态枚举
    private enum class RecordingState {
        IDLE,           // 空闲状态
        RECORDING,      // 正在录音
        PAUSED,         // 暂停录音
        STOPPING        // 正在停止录音
    }
    
    /**
     * Read and written only under lock. Normal path is IDLE, RECORDING, optionally PAUSED and
     * back, STOPPING, IDLE. Errors reset to IDLE from any state except STOPPING.
     */
    private var currentState = RecordingState.IDLE
    private val lock = ReentrantLock()

    /**
     * 开始录音
     * @return Result<Boolean> 成功返回 true，失败返回错误信息
     */
    fun startRecording(activity: Activity): Result<Boolean> {
        return lock.withLock {
            // 状态检查：只有在空闲状态才能开始录音
            if (currentState != RecordingState.IDLE) {
                return@withLock Result.failure(
                    RuntimeException("录音状态错误：当前状态为 $currentState，无法开始录音")
                )
            }
            
            if (!isInit) {
                // Runs before the recognizer lookup below so that getRecognizer or
                // createRecognizer can obtain an instance.
                SpeechUtility.createUtility(activity, "appid=YOUR_IFLYTEK_APP_ID")
                isInit = true
            }

            // 清理之前的结果
            finalRecognizerResult = null

            // Reuses an existing recognizer if there is one, otherwise creates one. The init
            // callback only logs its code.
            var mIat = SpeechRecognizer.getRecognizer()
            if (mIat == null) {
                mIat = SpeechRecognizer.createRecognizer(activity) { code ->
                    Blog.d(TAG, "onInit: $code")
                }
            }

            val helper = RealTimeSpeechForAudioMsgHelper()
            realTimeSpeechForAudioMsgHelper = helper
            helper.setRecorderListener(this)
            // A random UUID names the recording; stopRecording later renames the helper's
            // audioFile to an MD5-based .wav name.
            val audioPath = UUID.randomUUID().toString()

            val success = helper.start(audioPath, mIat)
            // On failure the state stays IDLE and EventBus is not registered, so a later start can
            // try again.
            if (!success) {
                return@withLock Result.failure(RuntimeException("开始录音失败"))
            }

            currentState = RecordingState.RECORDING

            // EventBus throws if the same subscriber registers twice, hence the isRegistered
            // guard.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }

            return@withLock Result.success(true)
        }
    }

    /**
     * 暂停录音
     * @return Result<Boolean> 成功返回 true，失败返回错误信息
     */
    fun pauseRecording(): Result<Boolean> {
        return lock.withLock {
            if (currentState != RecordingState.RECORDING) {
                return@withLock Result.failure(
                    RuntimeException("录音状态错误：当前状态为 $currentState，无法暂停录音")
                )
            }

            realTimeSpeechForAudioMsgHelper?.pause()
            currentState = RecordingState.PAUSED
            return@withLock Result.success(true)
        }
    }

    /**
     * 恢复录音
     * @return Result<Boolean> 成功返回 true，失败返回错误信息
     */
    fun resumeRecording(): Result<Boolean> {
        return lock.withLock {
            if (currentState != RecordingState.PAUSED) {
                return@withLock Result.failure(
                    RuntimeException("录音状态错误：当前状态为 $currentState，无法恢复录音")
                )
            }

            realTimeSpeechForAudioMsgHelper?.resume()
            currentState = RecordingState.RECORDING
            return@withLock Result.success(true)
        }
    }

    /**
     * 停止录音
     * @return Result<Map<String, Any>> 成功返回录音结果 map，失败返回错误信息
     */
    suspend fun stopRecording(): Result<Map<String, Any>> {
        // Only the state check and the switch to STOPPING are locked. Because withLock is inline,
        // this return exits stopRecording itself.
        lock.withLock {
            // 状态检查：只有在录音或暂停状态才能停止录音
            if (currentState != RecordingState.RECORDING && currentState != RecordingState.PAUSED) {
                return Result.failure(
                    RuntimeException("录音状态错误：当前状态为 $currentState，无法停止录音")
                )
            }

            // STOPPING rejects start, pause and resume, and makes onRecordError leave cleanup to
            // this method.
            currentState = RecordingState.STOPPING
        }

        // 在锁外执行停止操作
        realTimeSpeechForAudioMsgHelper?.stop()
        val audioFile =  realTimeSpeechForAudioMsgHelper?.audioFile
        // A missing or empty recording resets the state to IDLE and removes any leftover file
        // before failing.
        if (audioFile == null || audioFile.length() <= 0) {
            lock.withLock {
                currentState = RecordingState.IDLE
            }
            audioFile?.let {
                if (it.exists()) {
                    it.delete()
                }
            }
            return Result.failure(RuntimeException("audioFile error"))
        }

        // 等待识别完成，最多检查 100 次
        var i = 0
        // Polls every 100 ms for a result flagged isLast, giving up after roughly 10 s of waiting
        // (100 checks plus this first delay). On timeout it carries on with whatever text has
        // arrived. Each check runs on the main thread, the same thread the subscriber writes on.
        delay(100)
        while (!withContext(Dispatchers.Main) {
            lock.withLock { finalRecognizerResult?.isLast ?: false }
         }) {
            i++
            if (i >= 100) break
            delay(100)
        }
        
        // New name is the MD5 of the file contents plus .wav, in the same directory as the
        // recording.
        val audioFileResult = File(audioFile.parent, "${MD5.getFileMD5(audioFile)}${".wav"}")
        audioFile.renameTo(audioFileResult)

        // Duration falls back to 0 when the helper is null.
        val duration = realTimeSpeechForAudioMsgHelper?.getWavFileDuration(audioFileResult) ?: 0L
        val content =  lock.withLock { finalRecognizerResult?.finalText }

        // 清理资源
        lock.withLock {
            // Cleanup runs before the content check, so the manager is back in IDLE whether or not
            // text was recognized.
            realTimeSpeechForAudioMsgHelper = null
            finalRecognizerResult = null
            currentState = RecordingState.IDLE
            
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }

        // Without recognized text the WAV is deleted, so a caller only ever gets a file together
        // with its text.
        if (content.isNullOrEmpty()) {
            if (audioFileResult.exists()) {
                audioFileResult.delete()
            }
            return Result.failure(RuntimeException("语音识别失败 content is empty"))
        }
        
        // path is the absolute path of the renamed file, duration comes from the helper, content
        // is the final recognized text.
        val result = mapOf(
            "path" to audioFileResult.absolutePath,
            "duration" to duration,
            "content" to content
        )

        return Result.success(result)
    }

    /**
     * Any recorder error returns the manager to IDLE, except in STOPPING, where stopRecording
     * resets it. If no provider is found, the event is dropped.
     */
    override fun onRecordError(t: Throwable) {
        Log.e(TAG, "Recording error", t)
        
        // 重置录音状态
        lock.withLock {
            // This return leaves only the lock block, so the error event below is still sent while
            // STOPPING.
            if (currentState == RecordingState.STOPPING) return@withLock
            realTimeSpeechForAudioMsgHelper = null
            finalRecognizerResult = null
            currentState = RecordingState.IDLE
            
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        }
        
        // 发送错误事件给外部
        (ARouter.getInstance().build("/app/imToRn")
            .navigation() as? IImToRnProvider)
            ?.sendNormalEvent("onRecordError", mapOf("message" to (t.message ?: "record error")))
    }

    override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
        val now = System.currentTimeMillis()
        
        lock.withLock {
            // Forwards volume only while RECORDING and at most every 100 ms. For example, after a
            // send at 1000 ms, a callback at 1040 is skipped (40 < 100) and one at 1120 is sent.
            if (currentState == RecordingState.RECORDING && now - lastExecutionTime >= 100) {
                (ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider)
                    ?.sendNormalEvent("onVolumeChange", mapOf("volume" to volume, "length" to length))
                Log.d(TAG, "Recording progress: length: $length, volume: $volume")
                lastExecutionTime = now
            }
        }
    }

    /**
     * Only logs; the end of a recording is handled by stopRecording.
     */
    override fun onRecordEnd(isCancel: Boolean) {
        Log.d(TAG, "Recording ended, isCanceled: $isCancel")
    }

    /**
     * Delivered on the main thread. Each event overwrites the previous one, so stopRecording sees
     * the latest text and isLast flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinalRecognizerResult(finalRecognizerResult: FinalRecognizerResult) {
        Log.d(
            TAG,
            "Final recognizer result: ${finalRecognizerResult.finalText}  ${finalRecognizerResult.isLast}"
        )
        lock.withLock {
            this.finalRecognizerResult = finalRecognizerResult
        }
    }

}
