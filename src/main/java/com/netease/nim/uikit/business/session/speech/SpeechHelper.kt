/*
 * Converts audio chat messages to text and keeps each message's progress in its local extension
 * under a status code and the text. speechToText records each request in mRequestMap under a
 * request id, marks the message as status 1 and calls sendRequest. sendRequest either posts the
 * audio URL to a server endpoint, or downloads the file and streams it into a SpeechRecognizer.
 * Results and errors both go through onSpeechToTextResult or onSpeechToTextError, which save the
 * status, refresh the adapter row on the main thread, and then start the next queued request or
 * auto-convert the next unread audio message up to a cap.
 */
package com.netease.nim.uikit.business.session.speech

import android.os.Bundle
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.showToast
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.netease.nim.uikit.business.session.audio.AudioMessageHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.module.input.JsonParser
import com.netease.nim.uikit.business.session.module.list.MsgAdapter
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * msgAdapter supplies both the message list that updateUI searches and the activity used to create
 * the recognizer and check for destruction.
 */
class SpeechHelper(private val msgAdapter: MsgAdapter) {
    /**
     * Recognizer callbacks carry no request id, so printResult and mRecognizerListener.onError use
     * this field to find the message. processAudioFile sets it just before a session starts.
     */
    private var currentRequestId: String? = null
    companion object {
        private const val TAG = "SpeechHelper"
        /**
         * autoTransfer stops once autoCount equals this. A manual speechToText sets autoCount to 0
         * and each auto conversion adds 1, so up to 9 automatic conversions follow one manual
         * start (0→1…→9, then stop).
         */
        private const val MAX_AUTO_COUNT = 9
        private const val KEY_ASR_STATUS = "asr_status"
        private const val KEY_ASR_CONTENT = "asr_content"

        @JvmStatic
        fun saveSpeechToTextResult(speechResult: SpeechResult, message: IMMessage) {
            Blog.d(TAG, "saveSpeechToTextResult() message=${message.serverId}")
            val localExtension = message.localExtension ?: mutableMapOf()
            localExtension[KEY_ASR_STATUS] = speechResult.status
            localExtension[KEY_ASR_CONTENT] = speechResult.content
            message.localExtension = localExtension
            // 转换完成时才持久化到数据库
            if (speechResult.status == 4) {
                NIMClient.getService(MsgService::class.java).updateIMMessage(message)
            }
        }

        @JvmStatic
        fun getSpeechToTextResult(message: IMMessage): SpeechResult {
            val localExtension = message.localExtension
            val result = SpeechResult(
                localExtension?.get(KEY_ASR_STATUS) as? Int ?: 0,
                localExtension?.get(KEY_ASR_CONTENT) as? String ?: ""
            )
            Blog.d(TAG, "getSpeechToTextResult: message=${message.serverId},speechResult=${result}")
            return result
        }
    }

    // 用于存放语音识别结果
    private var mIatResults = mutableMapOf<String, String>()

    // 使用SpeechRecognizer对象，可根据回调消息自定义界面；
    private var mIat: SpeechRecognizer? = null

    private val mRequestMap = mutableMapOf<String, IMMessage>()
    private var autoCount = 1

    @JvmOverloads
    fun speechToText(message: IMMessage, auto: Boolean, requestId: String = UUID.randomUUID().toString()) {
        // Only one recognizer session can run at a time. A call made while listening is dropped,
        // not queued in mRequestMap.
        if (mIat?.isListening == true) {
            Blog.d(TAG, "speechToText mIat?.isListening = true")
            return
        }
        // 更新未读状态
        if (MessageHelper.isReceivedMessage(message) && message.status != MsgStatusEnum.read) {
            message?.status = MsgStatusEnum.read
            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(message)
        }

        // 发送消息的未成功发送的消息不能进行转文字
        if (message.direct == MsgDirectionEnum.Out && message.status != MsgStatusEnum.success) {
            showToast("消息发送成功后才能进行转文字")
            Blog.d(TAG, "speechToText: message.status != MsgStatusEnum.success")
            return
        }
        // The status read here picks the path: 5 reopens stored text, and any other value starts a
        // fresh request.
        val speechResult = getSpeechToTextResult(message)
        Blog.d(
            TAG,
            "speechToText: message = ${message.serverId}, requestID=${requestId}, auto = $auto, status = ${speechResult.status}"
        )

        // Status 5 is written only by hideSpeechText, which keeps the old text. Switching back to
        // 4 shows it again and, because 4 is persisted, saves it without a new request.
        if (speechResult.status == 5) {
            // 转文字已隐藏、显示结果即可
            speechResult.status = 4
            saveSpeechToTextResult(speechResult, message)
            updateUI(message)
            return
        }

        // The map is locked because error paths can reach it from the disk executor and from
        // network and download callbacks, not only from the calling thread.
        synchronized(mRequestMap) {
            mRequestMap[requestId] = message
        }
        sendRequest(message, requestId)
        // A user-started conversion resets the counter, so the auto-conversion chain that follows
        // gets its full allowance.
        if (!auto) {
            autoCount = 0
        }
        // Status 1 is written after sendRequest is called. Both transports are asynchronous, so
        // their results overwrite this value later.
        saveSpeechToTextResult(SpeechResult(1, ""), message)
        updateUI(message)
    }

    /**
     * Picks the transport from the attachment. Server-side conversion is used for URLs that
     * contain ".acc" anywhere, including before a query string, and for durations above 60_500.
     * Everything else goes to download plus the local recognizer.
     */
    private fun sendRequest(message: IMMessage, requestId: String) {
        val attachment = message.attachment as? AudioAttachment
        if (attachment == null) {
            Blog.e(TAG, "sendRequest ${message.serverId} attachment == null")
            return
        }
        val url = attachment.url
        if (url == null) {
            Blog.e(TAG, "sendRequest ${message.serverId} url == null")
            CrashReport.postCatchedException(RuntimeException("audioUrl=null,msdId=${message.serverId}"))
            return
        }
        val isACC = url.lowercase().endsWith(".acc") || url.lowercase().contains(".acc")
        val isLong = attachment.duration > 60_500L
        if (isACC || isLong) {
            Blog.d(TAG, "sendRequest ${message.serverId}, use API")
            audio2TextByAPI(url, message, requestId)
        } else {
            Blog.d(TAG, "sendRequest ${message.serverId}, use iFly SDK")
            downloadAudioFile(url, message, requestId)
        }
    }

    /**
     * Expects a JSON body with a boolean success, a content object holding text, and errorMsg on
     * failure. Every failure branch calls onSpeechToTextError, so the request always leaves the
     * queue and the next one can start.
     */
    private fun audio2TextByAPI(voiceUrl: String, message: IMMessage, requestId: String) {
        Blog.d(TAG, "audio2TextByAPI: ${message.serverId}, voiceUrl=$voiceUrl")
        
        // 使用 TaTaRNUtils 的 reqNetworkNew 方法
        TaTaRNUtils.reqNetworkNew(
            path = "/tata-live/file/voice-to-text",
            method = "post",
            params = mapOf("voiceUrl" to voiceUrl)
        ) { error, content ->
            if (error != null) {
                Blog.e(TAG, "audio2TextByAPI error: $error")
                onSpeechToTextError(requestId, ApiException(-1, error.toString()))
                return@reqNetworkNew
            }
            
            if (content.isNullOrEmpty()) {
                Blog.e(TAG, "audio2TextByAPI: content is null or empty")
                onSpeechToTextError(requestId, ApiException(-1, "content is null"))
                return@reqNetworkNew
            }
            
            try {
                val json = JSONObject(content)
                val success = json.optBoolean("success", false)
                
                if (success) {
                    val contentObj = json.optJSONObject("content")
                    if (contentObj == null) {
                        Blog.e(TAG, "audio2TextByAPI: content object is null")
                        onSpeechToTextError(requestId, ApiException(-1, "content object is null"))
                        return@reqNetworkNew
                    }
                    // An empty text becomes a placeholder so the bubble never shows blank. The
                    // call passes isLast = true, so the API path goes straight to status 4 with no
                    // partial updates.
                    val text = contentObj.optString("text", "").ifEmpty { "[无有效内容]" }
                    
                    Blog.d(TAG, "audio2TextByAPI success: text=$text")
                    onSpeechToTextResult(true, text, requestId)
                } else {
                    val errorMsg = json.optString("errorMsg", "转文字失败")
                    Blog.e(TAG, "audio2TextByAPI: success=false, errorMsg=$errorMsg")
                    onSpeechToTextError(requestId, ApiException(-1, errorMsg))
                }
            } catch (e: JSONException) {
                Blog.e(TAG, "audio2TextByAPI JSONException: ${e.message}")
                // A body that is not valid JSON is reported through the same error path as a
                // network failure.
                onSpeechToTextError(requestId, ApiException(-1, e.message ?: "JSON解析失败"))
            } catch (e: Exception) {
                Blog.e(TAG, "audio2TextByAPI Exception: ${e.message}")
                onSpeechToTextError(requestId, ApiException(-1, e.message ?: "未知错误"))
            }
        }
    }

    /**
     * The file is saved as serverId.wav in the cache download dir, so converting the same message
     * again writes to the same path.
     */
    private fun downloadAudioFile(url: String, message: IMMessage, requestId: String) {
        val filename = "${message.serverId}.wav"
        val downloadDir = CacheUtils.getDownloadDir(AppConfig.getApplication())
        val downloadId: Int = PRDownloader.download(url, downloadDir, filename)
            .build()
            .setOnStartOrResumeListener {
                Blog.d(TAG, "downloadAudioFile onStartOrResume: $filename")
            }
            .setOnPauseListener {
                Blog.d(TAG, "downloadAudioFile onPause: $filename")
            }
            .setOnCancelListener {
                Blog.d(TAG, "downloadAudioFile onCancel: $filename")
            }
            .setOnProgressListener { progress ->
            }
            .start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    Blog.d(TAG, "downloadAudioFile onDownloadComplete: $filename}")
                    // If the activity is gone, recognition is skipped. The request stays in
                    // mRequestMap, and the message keeps its status 1.
                    if (msgAdapter.container.activity.isDestroyed) {
                        Blog.d(TAG, "downloadAudioFile onDownloadComplete: $filename isDestroyed")
                        return
                    }
                    executeStream("$downloadDir/$filename", requestId)
                }

                override fun onError(error: com.downloader.Error?) {
                    Blog.e(TAG, "downloadAudioFile onError: $filename ${error}")
                    // A null error gives code -1 and an empty message. Either way the request is
                    // removed and marked status 3.
                    onSpeechToTextError(requestId, ApiException(error?.responseCode ?: -1, error?.serverErrorMessage ?: ""))
                }
            })
    }

    /**
     * Writes status 5 and persists it directly without touching the text, so speechToText can
     * later restore the same content.
     */
    fun hideSpeechText(message: IMMessage) {
        Blog.d(TAG, "hideSpeechText :${message.serverId}")
        val localExtension = message.localExtension ?: mutableMapOf()
        // 标记为已隐藏
        localExtension[KEY_ASR_STATUS] = 5
        message.localExtension = localExtension
        NIMClient.getService(MsgService::class.java).updateIMMessage(message)
        updateUI(message)
    }

    /**
     * Partial results (isLast false) save status 2 and keep the request in the map. Only the final
     * result removes it and advances the queue.
     */
    private fun onSpeechToTextResult(isLast: Boolean, results: String, requestId: String) {
        val message = mRequestMap[requestId]
        if (message == null) {
            Blog.d(TAG, "onSpeechToTextResult: message = null requestId:$requestId")
            return
        }
        // Status 4 marks a finished conversion and is the only status saveSpeechToTextResult
        // writes to the database.
        val status = if (isLast) {
            4
        } else {
            2
        }
        val result = SpeechResult(status, results.ifEmpty {
            "[无有效内容]"
        })
        saveSpeechToTextResult(result, message)
        updateUI(message)
        if (isLast) {
            synchronized(mRequestMap) {
                mRequestMap.remove(requestId)
            }
            handleNextRequest(message, false)
        }
    }

    /**
     * The lookup and removal happen in one locked step. A second error for the same id, such as a
     * recognizer error after a start failure, finds nothing and only logs.
     */
    private fun onSpeechToTextError(requestId: String, t: Throwable) {
        Blog.d(TAG, "onSpeechToTextError: request = $requestId,t=${t.message}")
        val message = synchronized(mRequestMap) {
            mRequestMap.remove(requestId)
        }
        message?.let {
            // Status 3 marks failure. It is passed with isError = true, so queued requests still
            // run but no auto-conversion follows.
            val result = SpeechResult(3, "")
            saveSpeechToTextResult(result, message)
            updateUI(message)
            handleNextRequest(message, true)
        } ?: Blog.d(TAG, "onSpeechToTextError: message = null,${requestId}")
    }

    /**
     * mutableMapOf keeps insertion order, so the oldest pending request runs next. speechToText is
     * called again with the same id and re-puts the same key instead of adding a new one.
     */
    private fun handleNextRequest(curMessage: IMMessage, isError: Boolean) {
        Blog.d(TAG, "handleNextRequest: ${mRequestMap.size},${isError}")
        if (mRequestMap.isNotEmpty()) {
            val entry = mRequestMap.entries.iterator().next()
            val requestId = entry.key
            val message = entry.value
            speechToText(message, false, requestId)
        } else if (!isError) {
            // Auto-conversion happens only when nothing is queued and the last request succeeded.
            autoTransfer(curMessage)
        }
    }

    /**
     * The next message is looked up relative to the one just finished, so conversion walks forward
     * through unread audio messages.
     */
    private fun autoTransfer(message: IMMessage) {
        Blog.d(TAG, "autoTransfer: autoCount = $autoCount")
        if (autoCount == MAX_AUTO_COUNT) {
            return
        }
        val nextMessage = AudioMessageHelper.getNextUnreadAudioMessage(msgAdapter, message)
        nextMessage?.let {
            speechToText(nextMessage, true)
            autoCount++
        } ?: Blog.d(TAG, "autoTransfer: nextMessage=null")
    }

    private fun updateUI(message: IMMessage) {
        // Adapter changes must happen on the main thread. indexOf uses the message's equals, and a
        // message no longer in the list is skipped.
        AppExecutors.getInstance().mainThread().execute {
            val position = msgAdapter.data.indexOf(message)
            Blog.d(TAG, "updateUI: position = ${position}")
            if (position != -1) {
                msgAdapter.notifyDataItemChanged(position)
            }
        }
    }

    // 对本地音频文件进行听写识别
    internal fun executeStream(audioPath: String, requestId: String) {
        // The recognizer is created lazily with the activity as context and reused for later
        // requests.
        if (mIat == null) {
            mIat = SpeechRecognizer.createRecognizer(msgAdapter.container.activity) { code ->
                Blog.d(TAG, "onInit: ${code}")
            }
        }
        // Segment text from an earlier session is cleared only when idle, so a running session
        // keeps its accumulated text.
        if (mIat?.isListening != true) {
            mIatResults.clear()
        }
        //设置参数
        setParam()
        //开始写入音频
        processAudioFile(audioPath, requestId)
    }

    /**
     * Resetting "params" with null first clears earlier settings, so every session starts from the
     * same configuration.
     */
    private fun setParam() {
        // 清空参数
        mIat?.setParameter("params", null)
        // 设置听写引擎（云端引擎）
        mIat?.setParameter("engine_type", "cloud")
        // 设置结果返回格式，支持字符串和json
        mIat?.setParameter("result_type", "json")
        // 设置语言区域
        mIat?.setParameter("language", "zh_cn")
        // 前端点检测
        mIat?.setParameter("vad_bos", "65000")
        // 后端点检测
        mIat?.setParameter("vad_eos", "65000")
        // 标点符号
        mIat?.setParameter("asr_ptt", "1")
        // 音频格式，音频由外部写入
        mIat?.setParameter("audio_format", "wav")
        // An audio_source of -1 pairs with the writeAudio calls in processAudioFile, which push
        // the file's bytes in by hand.
        mIat?.setParameter("audio_source", "-1")
    }

    // 解析听写结果并拼接完整文本
    private fun printResult(results: RecognizerResult, isLast: Boolean) {
        // mIatResults holds one text piece per segment number sn. The full text is rebuilt from
        // all pieces on every callback.
        var text = JsonParser.parseIatResult(results.resultString)
        // 读取json结果中的sn字段
        var sn: String? = null
        var pgs: String? = null
        var rg: String? = null
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            try {
                pgs = resultJson.optString("pgs")
                rg = resultJson.optString("rg")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }


        // 动态修正：移除被替换区间内的结果
        if ("rpl" == pgs && null != rg) {
            val array = rg.replace("[", "").replace("]", "").split(",")
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            var start = Integer.parseInt(array[0])
            val end = Integer.parseInt(array[1])
            for (i in start..end) {
                mIatResults.remove("$i")
            }
        }

        sn?.let { mIatResults[it] = text }

        val resultBuffer = StringBuffer()
        // Iteration follows insertion order, so segments join in the order they first arrived.
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        Blog.d(TAG, "isLast:$isLast,resultBuffer:$resultBuffer")
        // Each callback passes the whole text so far, so the bubble shows growing text under
        // status 2 until isLast arrives.
        onSpeechToTextResult(isLast, resultBuffer.toString(), currentRequestId ?: "")
    }

    private fun processAudioFile(filePath: String, requestId: String) {
        if (mIat?.isListening == true) {
            Blog.d(TAG, "processAudioFile: mIat?.isListening = true")
            return
        }
        // Set before the async work so that recognizer callbacks from this session resolve to this
        // request.
        currentRequestId = requestId
        AppExecutors.getInstance().diskIO().execute {
            try {
                val startRet = mIat?.startListening(mRecognizerListener)
                Blog.e(TAG, "processAudioFile startListening ret: $startRet ${mIat?.isListening}")
                // A non-zero return from startListening is treated as failure, and no audio is
                // written.
                if (startRet != 0) {
                    Blog.e(
                        TAG,
                        "executeStream processAudioFile ErrorCode: $startRet ${mIat?.isListening}"
                    )
                    onSpeechToTextError(requestId, ApiException(startRet ?: -1, "startListening failed"))
                    return@execute
                }

                val file = File(filePath)
                val fis = FileInputStream(file)
                // The file is sent in 1280-byte chunks. Only the bytes actually read are passed,
                // so the last short chunk does not resend stale buffer data.
                val buffer = ByteArray(1280)
                try {
                    while (fis.available() > 0) {
                        val size: Int = fis.read(buffer)
                        if (size != -1) {
                            mIat?.writeAudio(buffer, 0, size)
                        }
                    }
                } finally {
                    fis.close()
                }
                // stopListening marks the end of the written audio, after which the recognizer
                // delivers its final result with isLast true.
                mIat?.stopListening()
                Blog.d(TAG, "processAudioFile stopListening ${mIat?.isListening}")
            } catch (e: IOException) {
                e.printStackTrace()
                // On a read failure the session is cancelled and only logged.
                mIat?.cancel()
                Blog.e(TAG, "processAudioFile: ${e.message}")
            }
        }
    }

    /**
     * Routes recognizer output into the shared result and error handlers using currentRequestId.
     */
    private val mRecognizerListener = object : RecognizerListener {
        override fun onBeginOfSpeech() {
            Blog.d(TAG, "onBeginOfSpeech: 开始说话")
        }

        override fun onError(error: SpeechError) {
            Blog.d(TAG, "onError:" + error.getPlainDescription(true))
            onSpeechToTextError(
                currentRequestId ?: "",
                ApiException(error.errorCode, error.errorDescription)
            )
        }

        override fun onEndOfSpeech() {
            Blog.d(TAG, "onEndOfSpeech: 结束说话")
        }

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            printResult(results, isLast)
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }
    }

    /**
     * Clears pending requests and segment text, resets the counter, cancels every PRDownloader
     * download (not only this helper's), and destroys the recognizer.
     */
    fun release() {
        synchronized(mRequestMap) {
            mRequestMap.clear()
        }
        autoCount = 0
        PRDownloader.cancelAll()
        mIat?.destroy()
        mIatResults.clear()
    }


}
