/*
 * Records audio in pause-and-resume segments inside a bottom sheet, merges them into one WAV file
 * and uploads it. Each start or resume opens a new cache file, and the recorder's progress
 * callbacks write raw PCM bytes into it; pausing closes that file. A 100 ms timer, not the byte
 * count, advances recordingTime, which drives the time label, the progress view, the
 * maximum-length check and the minimum-length check. On completion the segments are merged off the
 * click path, a token is requested through the JS bridge web view, and the file is uploaded. The
 * host must call setWebView before an upload can be attempted and setResultCallBack to receive the
 * result.
 */
package com.ixtavan.tata.common.view

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.ixtavan.lib.audiorecorder.RecException
import com.ixtavan.lib.audiorecorder.RecorderConfig
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.vo.OssToken
import com.ixtavan.tata.common.databinding.FragmentRecordBinding
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.FileUploadUtil
import com.ixtavan.tata.common.utils.PcmRecorder
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.common.utils.WavUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.showTextToastLxCenter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 *  <p>Description: 录制音频Fragment
 */
class RecordingAudioFragment : BottomSheetDialogFragment(), RecorderListener,
    View.OnClickListener {
    /** 录制WAV文件配置 */
    private val recorderConfig = RecorderConfig()

    /**
     * Set in onCreateView and cleared in onDestroyView; the binding getter throws if it is read
     * outside that window.
     */
    private var _binding: FragmentRecordBinding? = null

    /** 实际录制时间（毫秒）（如果删除了片段，时间会被减掉已删除片段） */
    private var recordingTime = RECORD_INIT_TIME
    /**
     * Holds the interval subscription from startTimer; stopTimer disposes it and sets it to null.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Only used to call the JS token handler; while it is null, getTokenAndUpload sends no
     * request.
     */
    private var webView: JSBridgeWebView? = null
    /**
     * Held in milliseconds and replaced in onViewCreated by the fragment argument, which is given
     * in minutes.
     */
    private var maxDuration: Int = 30 * 60 * 1000 //最大录音时长，默认30分钟
    private val binding get() = _binding!!
    /**
     * Falls back to the internal cache when external storage gives no cache dir; segments, the
     * recorder's temp file and the merged WAV all live here.
     */
    private val audioCacheDir =
        (AppConfig.getApplication().externalCacheDir ?: AppConfig.getApplication().cacheDir)

    /**
     * 已录制片段列表
     */
    private val audioSegmentList = mutableListOf<File>()

    /**
     * 当前每一个pcm录制分段输出流
     */
    private var currentOutputStream: FileOutputStream? = null

    /**
     * 录音器
     */
    private var recorder: PcmRecorder? = null

    /**
     * 上传回调
     */
    var uploadResultCallBack: GenericCallback<String>? = null

    /**
     * Dropping the binding here means any later UI update through binding would throw, which is
     * why the write-error path checks _binding first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRecordBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getTheme(): Int {
        return R.style.RecorderBottomSheetDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivOperation.setOnClickListener(this)
        binding.ivRemove.setOnClickListener(this)
        binding.ivComplete.setOnClickListener(this)
        binding.ivClose.setOnClickListener(this)
        // 设置最大录音时间
        maxDuration = (arguments?.getInt(MAX_DURATION_KEY) ?: 30) * 60 * 1000;
        // For example, an argument of 10 becomes 10 * 60 * 1000 = 600000 ms, which caps both the
        // timer and the progress bar.
        binding.recordingProgressView.setMaxRecordTime(maxDuration);

        // Tapping outside the sheet is routed to dismissDialog, so it gets the same
        // confirm-before-discard check as the close button.
        dialog?.window?.decorView?.findViewById<View?>(R.id.touch_outside)?.let {
            it.setOnFastClickListener {
                Blog.d(TAG, "touch_outside: ")
                // 显示确认对话框
                dismissDialog()
            }
        }
    }

    /**
     * Leaving the screen pauses recording, which stops the timer and closes the open segment, so
     * no bytes are written while paused.
     */
    override fun onPause() {
        super.onPause()
        Blog.d(TAG, "onPause: ")
        if (recorder != null) {
            pauseRecord()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            binding.ivOperation.id -> {
                // The recording state lives only in this label's text, which initStatus,
                // recordingState and pauseRecordState set, so a tap starts, pauses or resumes
                // depending on which of those ran last.
                if (binding.tvOperation.text == getString(R.string.common_record)) {
                    // 开始录制
                    startRecord()
                } else if (binding.tvOperation.text == getString(R.string.common_pause)) {
                    //暂停录制
                    pauseRecord()
                } else if (binding.tvOperation.text == getString(R.string.common_continue_record)) {
                    // 继续录制
                    resumeRecord()
                }
            }

            binding.ivRemove.id -> {
                // 删除片段
                removeSegment()
            }

            binding.ivComplete.id -> {
                // recordingTime starts at -300, so 23 timer ticks are needed: -300 + 23 * 100 =
                // 2000 passes, while 22 ticks give 1900 and are rejected.
                if (recordingTime < AUDIO_LIMIT_DURATION) {
                    showTextToastLxCenter("音频过短，请继续录制")
                    return
                }
                // 完成录制
                finishRecord()
            }

            binding.ivClose.id -> {
                // 显示确认对话框
                dismissDialog()
            }
        }
    }

    /**
     * Asks for confirmation, then drops only the newest segment and subtracts its duration from
     * the shown time.
     */
    private fun removeSegment() {
        Blog.d(TAG, "removeSegment: ")
        val context = requireContext()
        val dialog = BlueAlertDialog(context)
        dialog.setMessage("是否删除上一段录音？")
        dialog.setPositiveButton("删除", onClick = {
            if (audioSegmentList.isNotEmpty()) {
                //删除最后一个片段文件
                val removed = audioSegmentList.removeLast()
                // The duration is computed from the removed file with the recording config, so the
                // time shown after removal follows the file rather than the timer ticks spent on
                // it.
                val calculateDuration = WavUtils.calculateDuration(removed, recorderConfig)
                Blog.d(TAG, "removeSegment: ${removed.name},duration=${calculateDuration}")
                removed.delete()
                // 更新录制时间
                recordingTime -= calculateDuration
                setRecordTime(recordingTime)
            }

            // 完全清空后状态置回到初始态
            if (audioSegmentList.isEmpty()) {
                // With no segments left, the UI and recordingTime return to the start state, so
                // the next tap begins a fresh recording.
                Blog.d(TAG, "removeSegment:audioSegmentList.isEmpty()")
                // 初始化状态
                initStatus()
                recorder?.stop(true)
            }
            dialog.dismiss()
        })
        dialog.setNegativeButton("保留",
            onClick = {
                dialog.dismiss()
            })
        dialog.show()
    }

    /**
     * 暂停录制状态
     */
    private fun pauseRecordState() {
        Blog.d(TAG, "pauseRecordState: ")
        // The timer stops first so no tick lands after the pause; the label becomes "continue", so
        // the next tap resumes, and the remove and complete buttons appear.
        stopTimer()
        binding.ivOperation.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.common_icon_record_start
            )
        )
        binding.tvOperation.text = getString(R.string.common_continue_record)
        binding.groupMoreOperation.visibility = View.VISIBLE
        binding.groupRecodingAnim.visibility = View.GONE
        setRecordingAnim(false)
    }

    /**
     * 录制状态
     */
    private fun recordingState() {
        Blog.d(TAG, "recordingState: ")
        // Each call starts a new interval; pauseRecordState or initStatus must run in between so
        // that only one timer is live.
        startTimer()
        binding.ivOperation.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.common_icon_record_stop
            )
        )
        binding.tvOperation.text = getString(R.string.common_pause)
        binding.groupMoreOperation.visibility = View.GONE
        binding.groupRecodingAnim.visibility = View.VISIBLE
        setRecordingAnim(true)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Blog.d(TAG, "onCancel: ")
    }

    /**
     * 初始化状态
     */
    @SuppressLint("SetTextI18n")
    private fun initStatus() {
        Blog.d(TAG, "initStatus: ")
        // Resets only the UI, the timer and recordingTime; the segment list and the recorder are
        // left to the callers.
        stopTimer()
        binding.ivOperation.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.common_icon_record_start
            )
        )
        binding.tvOperation.text = getString(R.string.common_record)
        binding.tvRecordTime.text = RECORD_DEFAULT_TIME
        recordingTime = RECORD_INIT_TIME
        binding.groupMoreOperation.visibility = View.GONE
        binding.groupRecodingAnim.visibility = View.GONE
        setRecordingAnim(false)
        binding.recordingProgressView.setCurrentTime(0)
    }

    private fun setRecordingAnim(animation: Boolean) {
        // Both image views must hold AnimationDrawable, or these casts throw.
        val ekgAnim = binding.ivRecordingAnimLeft.drawable as AnimationDrawable
        val dotAnim = binding.ivRecordingAnimRight.drawable as AnimationDrawable
        if (animation) {
            ekgAnim.start()
            dotAnim.start()
        } else {
            ekgAnim.stop()
            dotAnim.stop()
        }
    }

    /**
     * 更新录制时间，单位毫秒
     *
     * @param recordingTime 录制时间
     */
    private fun setRecordTime(recordingTime: Long) {
        // Updates the text label and the progress view together so they always show the same
        // value.
        binding.tvRecordTime.text = TimeUtil.getRecordAudioDuration(recordingTime)
        binding.recordingProgressView.setCurrentTime(recordingTime)
    }

    /**
     * 开启录音计时器
     */
    private fun startTimer() {
        // Each tick adds 100 ms. Once the value reaches maxDuration, pauseRecord stops the timer,
        // for example after 6003 ticks when maxDuration is 600000 (-300 + 600300).
        timerDisposable = Observable.interval(
            100L,
            TimeUnit.MILLISECONDS
        ).ioToMain().subscribe {
            if (recordingTime >= maxDuration) {
                showTextToastLxCenter("最多录制${maxDuration / 60 / 1000}分钟")
                pauseRecord()
            } else {
                recordingTime += 100
                setRecordTime(recordingTime)
            }
        }
    }

    /**
     * 停止录音计时器
     */
    private fun stopTimer() {
        Blog.d(TAG, "stopTimer: ")
        // Disposing ends the interval so no further ticks change recordingTime.
        timerDisposable?.dispose()
        timerDisposable = null
    }

    /**
     * 显示确认对话框，让用户确认是否删除未保存的所有段落
     */
    private fun dismissDialog() {
        Blog.d(TAG, "dismissDialog: ${recordingTime}")
        // A value still at the initial -300 means nothing has been timed, so the sheet closes
        // without asking; otherwise recording is paused before the confirm dialog appears.
        if (recordingTime <= RECORD_INIT_TIME) {
            dismissAllowingStateLoss()
        } else {
            pauseRecord()
            // 显示确认对话框，让用户确认是否删除未保存的所有段落
            val alertDialog = BlueAlertDialog(requireContext())
            alertDialog.setMessage("确定要放弃录音吗？")
            alertDialog.setPositiveButton("放弃", onClick = {
                alertDialog.dismiss()
                dismissAllowingStateLoss()
            })
            alertDialog.setNegativeButton("保留", onClick = {
                alertDialog.dismiss()
            })
            alertDialog.show()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Blog.d(TAG, "onDismiss: ${recordingTime}")
    }

    /**
     * 新增分段音频
     *
     */
    private fun createNewAudioSegment() {
        // Files are named by list index (seg0.pcm, seg1.pcm, ...), so after a removal the next
        // segment reuses the freed name, and the old file is deleted first.
        val newAudioSegment = File(audioCacheDir, "seg${audioSegmentList.size}.pcm")
        if (newAudioSegment.exists()) {
            newAudioSegment.delete()
        }
        audioSegmentList.add(newAudioSegment)
        //创建音频分段对应的输出流
        currentOutputStream = FileOutputStream(newAudioSegment)
    }

    /**
     * 录制错误，重新设置状态
     * @param e 录制异常
     */
    override fun onRecordError(e: Throwable?) {
        Blog.d(TAG, "onRecordError: $e")
        // Only the UI and the time are reset here; the segment files and the list are left as they
        // are.
        initStatus()
    }

    override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
        Log.v(TAG, "onRecordProgress $length=length,volume=${volume}")
        // Bytes go straight into the current segment; after a pause the stream is null, so late
        // callbacks are dropped.
        try {
            currentOutputStream?.write(data, 0, length)
        } catch (e: Exception) {
            e.printStackTrace()
            AppConfig.handler.post {
                // Runs on the handler, where the stream may already be closed or the view gone;
                // both checks keep pauseRecord from running twice or touching a cleared binding.
                if (currentOutputStream != null && _binding != null) {
                    pauseRecord()
                    showTextToastLxCenter("录音异常，请重试")
                }
            }
        }
    }

    override fun onRecordEnd(cancel: Boolean) {
        Blog.d(TAG, "onRecordEnd: ")
    }

    /**
     * Used for both the first start and every resume: each call opens a new segment and builds a
     * new PcmRecorder with the shared config.
     */
    private fun startRecord() {
        Blog.d(TAG, "startRecord: ")
        try {
            //创建片段文件
            createNewAudioSegment()
            recordingState()
            //创建录制文件
            val audioFile = File(audioCacheDir, AUDIO_FILE_NAME)
            recorder = PcmRecorder().apply {
                setRecorderConfig(recorderConfig)
            }
            recorder?.start(audioFile, true, this@RecordingAudioFragment)
        } catch (e: RecException) {
            // On a start failure, the segment just created is closed, removed and deleted, so the
            // list holds only files that received recording data.
            currentOutputStream?.close()
            currentOutputStream = null
            audioSegmentList.removeLastOrNull()?.delete()
            initStatus()
            showTextToastLxCenter("录音异常，请重试 code=${e.code}")
            Blog.e("wavRecorder start code=${e.code}")
        }
    }

    private fun resumeRecord() {
        Blog.d(TAG, "resumeRecord: $recordingTime")
        // Resuming is refused at the cap, so the timer never starts again above maxDuration.
        if (recordingTime >= maxDuration) {
            showTextToastLxCenter("最多录制${maxDuration / 60 / 1000}分钟")
            return
        }
        startRecord()
    }

    private fun pauseRecord() {
        Blog.d(TAG, "pauseRecord:")
        pauseRecordState()
        // After the recorder stops, the stream is flushed and closed, so the segment file is
        // complete on disk before any merge or removal.
        recorder?.stop(false)
        currentOutputStream?.flush()
        currentOutputStream?.close()
        currentOutputStream = null
    }


    /**
     *  停止录制并上传音频
     */
    private fun finishRecord() {
        Blog.d(TAG, "finishRecord: ")
        // Pausing first closes the last segment, so the merge reads finished files.
        pauseRecord()
        uploadRecord()
    }

    /**
     * 申请token上传
     * @param resultFile 合并后的wav文件
     * @param loading 加载view
     */
    private fun getTokenAndUpload(resultFile: File, loading: PromptDialog) {
        // The JS handler returns a JSON object that getOssToken parses; a missing or rejected
        // token ends in the failure message without uploading.
        webView?.let { webView ->
            webView.callHandler(GET_TOKEN_JS_FUNCTION_NAME, null) { data ->
                val ossToken = getOssToken(data);
                if (ossToken == null) {
                    loading.dismiss()
                    showUploadResult(false)
                    return@callHandler
                }
                // The key is the token's dir plus a random UUID joined directly to the file name,
                // e.g. "dir/<uuid>audio_merged.wav".
                val objectKey = "${ossToken.dir}/${UUID.randomUUID()}${resultFile.name}"
                FileUploadUtil.uploadToOSS(
                    objectKey,
                    ossToken,
                    resultFile,
                    "audio/x-wav",
                    object : GenericCallback<String> {
                        override fun onResult(result: String) {
                            Blog.d(TAG, "onResult: $result")
                            // Upload callbacks are posted to the handler before they touch the UI,
                            // the host callback or the dismissal.
                            AppConfig.handler.post {
                                uploadResultCallBack?.onResult(result)
                                loading.dismiss()
                                initStatus()
                                dismissAllowingStateLoss()
                                showUploadResult(true)
                            }
                        }

                        override fun onError(t: Throwable?) {
                            Blog.e(TAG, "uploadRecord failed $t")
                            AppConfig.handler.post {
                                loading.dismiss()
                                showUploadResult(false)
                            }
                        }
                    },
                )
            }
        }

    }

    private fun uploadRecord() {
        Blog.d(TAG, "uploadRecord: ")
        // The network check comes before the merge, so an offline tap shows a message and leaves
        // all segments in place.
        if (!NetUtil.isConnected()) {
            showTextToastLxCenter(AppConfig.getApplication().getString(R.string.contact_net_error))
            return
        }

        // 合并片段文件
        val loading = DialogUtils.createPromptDialog(
            requireActivity(), "", false,
            com.ixtavan.tata.library.R.drawable.library_toast_loading
        )
        loading.show()
        val resultFile = File(audioCacheDir, MERGED_AUDIO_FILE_NAME)
        // The merge runs inside fromCallable, so any exception it throws reaches the error
        // consumer, which closes the loading dialog.
        Observable.fromCallable {
            WavUtils.mergePcmFile(audioSegmentList, recorderConfig, resultFile)
        }.ioToMain().subscribe({
            getTokenAndUpload(resultFile, loading)
        }, {
            it.printStackTrace()
            loading.dismiss()
            showTextToastLxCenter("音频合成失败，请重试")
        })
    }

    /**
     * 根据上传结果显示提示文案
     */
    private fun showUploadResult(success: Boolean) {
        Blog.d(TAG, "showUploadResult() called with: success = [$success]")
        if (success) {
            showTextToastLxCenter("上传成功")
        } else {
            showTextToastLxCenter("上传失败，请重试~")
        }
    }

    /**
     * 解析获取OSS token
     */
    private fun getOssToken(obj: JSONObject?): OssToken? {
        // 不记录token内容，避免凭证写入日志
        Blog.i(TAG, "parseOssToken obj=${if (obj != null) "[present]" else null}")
        // A token is returned only when code is 0 and an ossToken object is present; a missing
        // field or a Gson failure is caught and yields null.
        obj ?: return null
        // 从JSONObject中提取所需的字段
        return try {
            if (obj.getInt("code") == 0) {
                val ossToken = obj.getJSONObject("ossToken").toString();
                Gson().fromJson(ossToken, OssToken::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "parseOssToken failed ${e.message}")
            null
        }
    }

    /**
     * Receives the upload result string from a successful upload.
     */
    fun setResultCallBack(callBack: GenericCallback<String>) {
        this.uploadResultCallBack = callBack
    }

    /**
     * Must be called before completing a recording, since the token request goes through this web
     * view.
     */
    fun setWebView(webView: JSBridgeWebView) {
        this.webView = webView
    }

    /**
     * Ends the session from the JS side: the UI resets, the recorder stops with true and the sheet
     * closes without asking for confirmation.
     */
    fun forceEndByJs() {
        initStatus()
        recorder?.stop(true)
        dismissAllowingStateLoss()
    }


    companion object {
        /** 日志标签 */
        const val TAG = "RecordingAudioFragment"

        /** 获取上传token JS函数名称 */
        const val GET_TOKEN_JS_FUNCTION_NAME = "getRecordingAudioUploadToken"

        /** 录音时间初始值，单位毫秒 */
        private const val RECORD_INIT_TIME = -300L

        /** 录制时间默认值 */
        private const val RECORD_DEFAULT_TIME = "00:00"

        /** 音频录制时长限制，小于这个值不允许上传，单位：毫秒*/
        private const val AUDIO_LIMIT_DURATION = 2000

        /** 音频文件名*/
        private const val AUDIO_FILE_NAME = "audio_temp.pcm"

        /** 合成后音频文件名*/
        private const val MERGED_AUDIO_FILE_NAME = "audio_merged.wav"

        /** 最大录音时长key*/
        private const val MAX_DURATION_KEY = "maxDuration"

        /**
         * 构建一个新的 [RecordingAudioFragment]
         */
        @JvmStatic
        fun newInstance(
            maxDuration: Int
        ) =
            RecordingAudioFragment().apply {
                // The value is stored in minutes under MAX_DURATION_KEY and converted to
                // milliseconds in onViewCreated.
                arguments = Bundle().apply {
                    putInt(MAX_DURATION_KEY, maxDuration)
                }
            }
    }
}
