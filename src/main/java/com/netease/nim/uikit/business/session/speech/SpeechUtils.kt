/*
 * Transcribes an audio file with the iFlytek SpeechRecognizer. The first call creates the SDK
 * utility and one recognizer; every call then resets the recognizer's parameters for cloud, JSON,
 * zh_cn file input, and a disk-IO task streams the file into it in 1280-byte chunks before
 * stopping. Partial results arrive through the listener and are merged by parseResult into a
 * shared ordered map keyed by the sn field. Only the merged text of the last result reaches
 * onResult, while start failures, SDK errors and IO errors go to onError.
 */
package com.netease.nim.uikit.business.session.speech

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.utils.Blog
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.iflytek.cloud.SpeechUtility
import com.netease.nim.uikit.business.session.module.input.JsonParser

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.LinkedHashMap

import org.json.JSONException
import org.json.JSONObject

object SpeechUtils {

    private val TAG = "SpeechUtils"

    // 语音识别相关变量
    private var mIat: SpeechRecognizer? = null
    /**
     * Once set, createUtility is never called again, even with another context.
     */
    private var isInit = false
    /**
     * Insertion order fixes the text order; the map is shared by all calls and cleared at the
     * start of each run.
     */
    private val mIatResults = LinkedHashMap<String, String>() // 用HashMap存储听写结果

    fun processAudioFile(
        context: Context,
        filePath: String,
        audioFormat: String = "mp3" ,
        onResult: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        // 初始化SpeechUtility
        if (!isInit) {
            SpeechUtility.createUtility(context, "appid=" + "YOUR_IFLYTEK_APP_ID")
            isInit = true
        }

        // 初始化语音识别
        if (mIat == null) {
            // Built once with the first call's context and reused by later calls.
            mIat = SpeechRecognizer.createRecognizer(context) { code ->
                Log.d(TAG, "onInit: $code")
            }
        }

        // 设置识别参数
        mIat?.setParameter("params", null)
        mIat?.setParameter("engine_type", "cloud")
        mIat?.setParameter("result_type", "json")
        mIat?.setParameter("language", "zh_cn")

        // 设置静音检测时间，音频文件可能需要更长的静音检测时间
        mIat?.setParameter("vad_bos", "65000") // 设置较大的值，因为是文件识别
        mIat?.setParameter("vad_eos", "65000") // 设置较大的值，因为是文件识别
        mIat?.setParameter("asr_ptt", "1") // 设置标点符号，0=无标点，1=有标点

        // 设置音频源为文件路径
        mIat?.setParameter("audio_format", audioFormat)
        mIat?.setParameter("audio_source", "-1") // -1表示使用文件输入

        // Everything from clearing old results to stopListening runs as one task on the disk IO
        // executor, so onError may be called from that task's thread.
        AppExecutors.getInstance().diskIO().execute {
            try {
                // 清除上一次识别留下的结果
                mIatResults.clear()

                // 开始识别
                val ret = mIat?.startListening(object : RecognizerListener {
                    override fun onVolumeChanged(volume: Int, data: ByteArray) {
                        // 文件识别不需要处理音量变化
                    }

                    override fun onBeginOfSpeech() {
                        Blog.d(TAG, "开始说话")
                    }

                    override fun onError(error: SpeechError) {
                        val errorMsg = error.getPlainDescription(true)
                        Blog.e(TAG, "识别错误：$errorMsg")
                        onError(errorMsg)
                    }

                    override fun onEndOfSpeech() {
                        Blog.d(TAG, "结束说话")
                    }

                    // text is the whole merged transcript so far, not only this piece.
                    override fun onResult(results: RecognizerResult, isLast: Boolean) {
                        val text = parseResult(results)

                        Blog.d(TAG, "识别结果：$text")

                        // Only the result flagged isLast triggers onResult, carrying the merged
                        // text.
                        if (isLast) {
                            // 调用回调
                            onResult(text)
                        }
                    }

                    override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
                        // 文件识别不需要处理事件
                    }
                })

                // ret is nullable: with no recognizer it is null, which also fails this check, so
                // the run reports an error without reading the file.
                if (ret != 0) {
                    val errorMsg = "启动识别失败，错误码：$ret"
                    Blog.e(TAG, errorMsg)
                    onError(errorMsg)
                    return@execute
                }

                // 读取音频文件并写入识别器
                val file = File(filePath)
                // A missing file throws FileNotFoundException, an IOException, which the outer
                // catch reports.
                val fis = FileInputStream(file)
                val buffer = ByteArray(1280) // 设置适当的buffer大小
                var len = 0

                try {
                    // available() is the loop's end test; the -1 check skips writing when read
                    // reports end of stream.
                    while (fis.available() > 0) {
                        len = fis.read(buffer)
                        if (len != -1) {
                            mIat?.writeAudio(buffer, 0, len)
                        }
                    }
                } finally {
                    fis.close()
                }

                // 通知识别器音频数据已写入完毕
                mIat?.stopListening()
                Blog.d(TAG, "processAudioFile stopListening ${mIat?.isListening}")
            } catch (e: IOException) {
                e.printStackTrace()
                mIat?.cancel()
                val errorMsg = "处理音频文件出错：${e.message}"
                Blog.e(TAG, errorMsg)
                onError(errorMsg)
            }
        }
    }

    /**
     * Merges one result into mIatResults and returns all stored pieces joined in map order. The
     * text comes from JsonParser, while the raw JSON is parsed again for sn, pgs and rg; if that
     * parse fails they stay null, the map is unchanged and the earlier text is returned.
     */
    private fun parseResult(results: RecognizerResult): String {
        val text = JsonParser.parseIatResult(results.resultString)

        var sn: String? = null
        var pgs: String? = null
        var rg: String? = null
        // 读取json结果中的sn、pgs、rg字段
        try {
            val resultJson = JSONObject(results.resultString)
            sn = resultJson.optString("sn")
            pgs = resultJson.optString("pgs")
            rg = resultJson.optString("rg")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 动态修正时移除被替换区间内的结果
        if (pgs == "rpl" && rg != null) {
            // Example: pgs "rpl" with rg "[2,3]" is stripped to "2,3", split into 2 and 3, and
            // keys "2" and "3" are removed.
            val cleanedRg = rg.replace(Regex("[\\[\\]]"), "")
            val array: Array<String> = cleanedRg.split(",").dropLastWhile {
                it.isEmpty()
            }.toTypedArray()
            // Requires rg to hold at least two comma-separated integers; otherwise toInt or the
            // index throws, and nothing here catches it.
            val rangeStart = array[0].toInt()
            val rangeEnd = array[1].toInt()
            for (i in rangeStart .. rangeEnd){
                mIatResults.remove("$i")
            }
        }
        // 设置最新的结果
        if (sn != null) {
            mIatResults.put(sn, text)
        }

        val resultBuffer = StringBuffer()
        for (key in mIatResults.keys) {
            resultBuffer.append(mIatResults[key])
        }
        return resultBuffer.toString()
    }

}
