/*
 * Records microphone audio to a WAV file while streaming the same chunks into a SpeechRecognizer
 * that takes its audio through writeAudio. start sets the recognizer parameters, starts listening,
 * and only then starts the recorder with this object as its listener. Each recorded chunk is
 * queued in voiceList and written to the recognizer in order. printResult merges partial and
 * replacement results by their sn, restarts listening when a recognizer session ends unless paused
 * or stopped, and posts the text so far as a FinalRecognizerResult on EventBus. Recorder callbacks
 * are also passed on to an optional outer RecorderListener.
 */
package com.netease.nim.uikit.business.session.module.input

import android.os.Bundle
import com.ixtavan.lib.audiorecorder.Recorder
import com.ixtavan.lib.audiorecorder.RecorderConfig
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.audiorecorder.WavRecorder
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showTextToast
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import java.io.File
import java.io.FileInputStream
import java.util.LinkedList
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Records a WAV file while feeding the same audio to the speech recognizer in real time.
 */
class RealTimeSpeechForAudioMsgHelper : RecorderListener {
    /**
     * Read by printResult: while true, the end of a recognizer session does not restart listening.
     */
    var isPause = false
        private set

    private var mIat: SpeechRecognizer? = null
    private val recorder: Recorder = WavRecorder()
    private var recorderListener: RecorderListener? = null
    /**
     * Stays tmp.wav until start replaces it with a file named after the request id, in the same
     * cache directory.
     */
    var audioFile = File(AppConfig.getApplication().externalCacheDir, "tmp.wav")
        private set

    private val bufferTime = 0.1f
    /**
     * Starts true so that no result can restart listening before start runs; stop sets it again.
     */
    private var isStop = true
    /**
     * Text of the current recognizer session keyed by sn; LinkedHashMap keeps insertion order,
     * which is the order the text is concatenated in.
     */
    private val mIatResults: HashMap<String, String> = LinkedHashMap()
    /**
     * Text of each finished recognizer session, appended when a result arrives with isLast.
     */
    private val resultList = LinkedList<String>()
    /**
     * Recorded chunks not yet accepted by writeAudio, oldest first.
     */
    private val voiceList = LinkedList<VoiceCache>()

    fun setRecorderListener(recorderListener: RecorderListener) {
        this.recorderListener = recorderListener
    }

    init {
        val config = RecorderConfig()
        config.bufferTime = bufferTime
        recorder.setRecorderConfig(config)
    }

    /**
     * Returns false without starting the recorder if startListening reports a nonzero code, so no
     * file is written on that path.
     */
    fun start(requestId: String, speech: SpeechRecognizer): Boolean {
        mIat = speech
        audioFile = File(AppConfig.getApplication().externalCacheDir, "$requestId.wav")
        mIatResults.clear()
        resultList.clear()
        isPause = false
        isStop = false

        Blog.d(TAG, "audioFile absolutePath: ${audioFile.absolutePath}")
        // Parameters must be set before startListening, so that the session uses writeAudio input
        // and JSON results.
        setParam()
        val ret = mIat!!.startListening(mRecognizerListener)
        if (ret != 0) {
            showTextToast("识别失败，错误码：$ret")
            return false
        } else {
            recorder.start(audioFile, true, this)
            return true
        }
    }

    fun pause() {
        // Set before stopListening so a final result that arrives for the stopped session does not
        // restart listening in printResult.
        isPause = true
        mIat?.stopListening()
        recorder.pause()
    }

    fun resume() {
        // Listening restarts before isPause is cleared; printResult does not restart it on its own
        // while isPause is still true.
        mIat?.startListening(mRecognizerListener)
        recorder.resume()
        isPause = false
    }

    fun stop() {
        // Set before the recorder stops, so the last results after onRecordEnd's stopListening do
        // not start a new session.
        isStop = true
        recorder.stop(true)
    }

    /**
     * Joins only the current session's text; when a session ends, printResult moves its text to
     * resultList and clears this map.
     */
    val results: String
        get() {
            val resultBuffer = StringBuffer()

            for (key in mIatResults.keys) {
                resultBuffer.append(mIatResults[key])
            }
            return resultBuffer.toString()
        }

    val duration: Long
        get() = getWavFileDuration(audioFile)

    /**
     * Reads the byte rate from the WAV header, returns 0 if the file can't be read
     *
     * @return duration in ms
     */
    fun getWavFileDuration(file: File): Long {
        var duration = 0L
        try {
            // After the 44 header bytes are read, available() counts the bytes that remain, which
            // are taken as the audio data. Any exception, including a zero byte rate, leaves the
            // duration at 0.
            FileInputStream(file).use { fis ->
                val header = ByteArray(44)
                fis.read(header, 0, 44)
                // 第28~31字节组合起来就是byteRate，即每秒的字节数
                val byteRate = header[31].toInt() shl 24 or (header[30].toInt() and 255 shl 16) or (header[29].toInt() and 255 shl 8) or (header[28].toInt() and 255)

                // Scaling before dividing keeps millisecond precision. With 170000 bytes at 32000 bytes/s,
                // 170000 * 1000 / 32000 gives 5312 ms.
                duration = fis.available() * 1000L / byteRate
            }
        } catch (e: Exception) {
        }

        return duration
    }

    private val mRecognizerListener = object : RecognizerListener {
        override fun onVolumeChanged(i: Int, bytes: ByteArray?) {}

        override fun onBeginOfSpeech() {
            Blog.d("VoiceDialogFragment", "onBeginOfSpeech: 开始说话")
        }

        override fun onEndOfSpeech() {
            Blog.d("VoiceDialogFragment", "onEndOfSpeech: 结束说话")
        }

        override fun onResult(results: RecognizerResult, isLast: Boolean) {
            printResult(results, isLast)
        }

        override fun onError(speechError: SpeechError) {
            Blog.d("VoiceDialogFragment", "onError:${speechError.getPlainDescription(true)}")
        }

        override fun onEvent(i: Int, i1: Int, i2: Int, bundle: Bundle?) {}
    }

    override fun onRecordError(t: Throwable) {
        t.printStackTrace()
        showTextToast("录音出错")
        recorderListener?.onRecordError(t)
    }

    override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
        // The chunk is queued before work runs, so a chunk that writeAudio refuses is retried on
        // the next progress callback, ahead of any newer chunk.
        voiceList.add(VoiceCache(data, length))
        work()
        recorderListener?.onRecordProgress(data, length, volume)
    }

    private fun work() {
        // Iterates over a copy because elements are removed from voiceList inside the loop.
        val copyList = LinkedList(voiceList)
        for (voiceCache in copyList) {
            // Stops at the first chunk that is not accepted, or at once when mIat is null, so
            // chunks are never written out of order.
            if (mIat?.writeAudio(voiceCache.data, 0, voiceCache.length) == 0) {
                // remove matches by content through VoiceCache.equals; the loop runs from the
                // head, so the chunk removed is the one just written or one with identical bytes.
                voiceList.remove(voiceCache)
            } else {
                break
            }
        }
    }

    override fun onRecordEnd(isCancel: Boolean) {
        Blog.d(TAG, "onRecordEnd: $isCancel")
        mIat?.stopListening()
        recorderListener?.onRecordEnd(isCancel)
    }

    private var mEngineType: String? = "cloud"
    /**
     * JSON output is needed because printResult reads the sn, pgs and rg fields from each result.
     */
    private var resultType = "json"

    private fun setParam() {
        // 清空参数
        mIat?.setParameter("params", null)

        // 设置听写引擎
        mIat?.setParameter("engine_type", mEngineType)
        // 设置返回结果格式
        mIat?.setParameter("result_type", resultType)

        //设置语言
        mIat?.setParameter("language", "zh_cn")

        mIat?.apply {

            /**
             * 设置最长开始静音间隔
             */
            setParameter("vad_bos", "10000")	/** 设置最长后端点静音，如果输入音频超过这个阈值则引擎会等待产生后端点并认为是说话结束 */
            setParameter("vad_eos", "10000")

            setParameter("asr_ptt", "1")	// 是否需要标点预测， asr_ptt=0/1 默认返回结果的文本中无标点（asr_ptt=0）

            setParameter("audio_format", "wav") // 音频格式
            setParameter("audio_source", "-1")	// 音频由 writeAudio 写入
            setParameter("dwa", "wpgs")//使用动态修正功能
        }
    }

    private fun printResult(results: RecognizerResult, isLast: Boolean) {
        // The recognizer ends a session on its own, for example after the vad timeouts; restarting
        // it on the last result keeps transcription running for the whole recording.
        if (!isStop && !isPause && isLast) {
            mIat?.startListening(mRecognizerListener)
        }
        val text = JsonParser.parseIatResult(results.resultString)

        var sn: String? = null
        // 读取json结果中的sn字段
        var pgs: String? = null
        var rg: String? = null
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            pgs = resultJson.optString("pgs")
            rg = resultJson.optString("rg")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A replacement result: for rg "[3,5]" the brackets are stripped and the string is split,
        // giving start 3 and end 5, so the entries with sn "3", "4" and "5" are removed before
        // this result is stored.
        if (pgs == "rpl") {
            // 服务端所返回的“rg”标签,是由两个数字组成的，分别表示所返回结果要替换的上屏结果中的起始和终止序号，
            // 通过听写结果verbose_param中的“sn”字段与之对应，
            // 将上屏结果中的“sn”字段序号在该范围之间的结果删除掉，
            // 并把该条结果中的内容显示到该范围中的起始位置。

            val replaceNum = rg!!.replace("[", "").replace("]", "").split(",")
            val start = replaceNum[0].toInt()
            val end = replaceNum[1].toInt()

            for (i in start..end) {
                mIatResults.remove(i.toString())
            }
        }

        if (sn != null) {
            mIatResults[sn] = text
        }

        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        Blog.d("VoiceDialogFragment", "isLast:$isLast,resultBuffer:$resultBuffer")
        // Joined before this session is added to resultList, so a last result is not counted twice
        // in the posted text.
        val current = resultList.joinToString("")
        val sessionText = resultBuffer.toString()
        if (isLast) {
            resultList.add(sessionText)
            mIatResults.clear()
        }
        EventBus.getDefault().post(FinalRecognizerResult(isLast, current + sessionText))
    }

    companion object {
        private const val TAG = "RealTimeSpeechForAudioMsgHelper"
    }
}
