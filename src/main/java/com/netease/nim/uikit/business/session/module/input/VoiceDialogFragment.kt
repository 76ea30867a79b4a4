/*
 * Runs a full-screen voice-input dialog in which a finger that stays pressed decides what happens
 * to a live recording. The host forwards touches to handleTouchEvent, and the finger's screen
 * position is matched against three measured areas: record, cancel and to-text. Releasing over one
 * of them sends the audio file, discards it, or opens an editable transcript panel. Recognizer
 * text arrives on the main thread as FinalRecognizerResult events and is shown with animated dots.
 * Flags such as hasHandleActionUp, recordEnd, hasVoiceChangeTextFinished and
 * waitTransferTextTimeout decide which updates still apply, and results leave through
 * OnVoiceDialogListener.
 */
package com.netease.nim.uikit.business.session.module.input

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.audiorecorder.WaveView
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.SoftKeyBroadManager
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.common.view.AllowingStateLossDialogFragment
import com.ixtavan.tata.library.manager.AppConfigManager
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.VibratorUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.showTextToast
import com.ixtavan.tata.message.R
import com.blankj.utilcode.util.KeyboardUtils
import com.iflytek.cloud.SpeechRecognizer

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lifecycle order: onCreate registers for EventBus, onViewCreated binds the views and posts the
 * first startRecord, and onDestroy cancels timers and handler work and unregisters.
 * handleTouchEvent reads lateinit views, so the host must only call it after onViewCreated.
 */
class VoiceDialogFragment : AllowingStateLossDialogFragment() {

    private lateinit var voiceBubbleArrow: ImageView

    private lateinit var voiceBubbleRoot: LinearLayout

    private lateinit var voiceDialogBg: ImageView

    private lateinit var voiceDialogShadowBg: ImageView

    private lateinit var voiceDialogClose: ImageView

    private lateinit var voiceText: ImageView

    private lateinit var voiceCancel: ImageView

    private lateinit var voiceDialogCloseTip: TextView

    private lateinit var voiceCancelTip: TextView

    private lateinit var voiceDialogSendOriginalVoice: ImageView

    private lateinit var voiceDialogSendTip: TextView

    private lateinit var voiceDialogCl: ConstraintLayout

    private lateinit var voiceCancelCl: ConstraintLayout

    private lateinit var voiceTextCl: ConstraintLayout

    private lateinit var voiceDialogSendTextCl: ConstraintLayout

    private lateinit var voiceTextTip: TextView

    private lateinit var voiceBubbleText: EditText

    private lateinit var voiceDialogSendTextGroup: Group

    private lateinit var voiceDialogRecordChangeGroup: Group

    private lateinit var voiceDialogSendOriginalVoiceTip: TextView

    private lateinit var voiceBubbleCl: ConstraintLayout

    private lateinit var voiceBubbleNoDataTips: TextView

    private lateinit var voiceBubbleScrollView: ScrollView

    private lateinit var voiceDialogSendTextLoading: ProgressBar

    private lateinit var voiceBubbleBottomCountdownTime: TextView

    private lateinit var voiceBubbleMiddleCountdownTime: TextView

    private lateinit var voiceWaveView: WaveView

    private lateinit var voiceBottomWaveView: WaveView

    private lateinit var voiceProgressBar: ProgressBar

    private lateinit var speechHelper: RealTimeSpeechForAudioMsgHelper

    private lateinit var softKeyBroadManager: SoftKeyBroadManager

    /**
     * Screen-space bounds of the record area, captured in view.post after layout. It stays null
     * until then, and while any of the three rects is null handleTouchEvent takes its not-ready
     * branch.
     */
    private var voiceDialogBgRect: Rect? = null

    /**
     * Screen-space bounds of the cancel area, filled in the same post as the record-area rect.
     */
    private var voiceCancelClRect: Rect? = null

    /**
     * Screen-space bounds of the to-text area, filled in the same post as the other two rects.
     */
    private var voiceTextClRect: Rect? = null

    /**
     * Id of the area the finger last entered: voiceDialogBg for record, voiceCancelCl or
     * voiceTextCl. It is null before the first event and again after release, and countdown
     * placement, scrolling and the release action all branch on it.
     */
    private var lastTouchedViewId: Int? = null

    /**
     * Set only when release happens outside the cancel and text areas. startRecord's end callback
     * reads this field and passes it to afterRecordEnd, so the recording is sent as audio.
     */
    private var recordEndAndSendVoice = false

    /**
     * Collapsed bubble width used when the record area is selected.
     */
    private val minWidth = 167f.dp2px()

    /**
     * Collapsed bubble height; the cancel state also uses it as the bubble's width, which makes a
     * square.
     */
    private val minHeight = 86f.dp2px()

    /**
     * Random UUID that serves as both the audio file name and the recognition request id; each
     * startRecord replaces it.
     */
    private var requestId = ""

    /**
     * Latest recognized text. It is replaced by each non-final result, and whether it is empty
     * decides between a sendable transcript and the no-data tips.
     */
    private var result = ""

    /**
     * Main-thread handler used to defer size reads until after layout and to schedule timeouts;
     * onDestroy removes everything posted to it.
     */
    private val voiceHandler = android.os.Handler(android.os.Looper.getMainLooper())

    /**
     * Set on the first UP or CANCEL. From then on handleTouchEvent ignores all events, and edits
     * in the text box start updating the send button.
     */
    private var hasHandleActionUp = false

    /**
     * Lets the first entry into the record area, which comes from the initial ACTION_DOWN, pass
     * without vibrating.
     */
    private var firstEnterDialog = true

    /**
     * Milliseconds left on countDownTimer. It starts at 60000, so before the first tick the "more
     * than 10 s left" display branches apply.
     */
    private var countDownLeftTime = 60_000L

    private var mIat: SpeechRecognizer? = null

    /**
     * Set by transferTextTimeoutRunnable. Once true, later recognizer results are stored but
     * otherwise ignored, and an empty transcript shows the connect-failed tips.
     */
    private var waitTransferTextTimeout = false

    /**
     * Becomes true when a result with isLast arrives; together with recordEnd it allows the
     * no-data state to be shown.
     */
    private var hasVoiceChangeTextFinished = false

    /**
     * Last result received from EventBus, or null right after startRecord. It is marked Volatile,
     * so a read on any thread sees the latest write.
     */
    @Volatile
    internal var recognizerResult: FinalRecognizerResult? = null

    /**
     * True once the finger was released in the text area.
     */
    private var recordEnd = false

    /**
     * Enforces a 60 s limit with 1 s ticks. In the last 10 s the remaining seconds replace the
     * wave display, and onFinish stops recording.
     */
    private val countDownTimer = object : CountDownTimer(60_000L, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            countDownLeftTime = millisUntilFinished
            // Ticks come about one second apart, so the (9000, 10000] window usually catches one
            // tick and the vibration marks the start of the countdown. For example, 9987 ms left
            // vibrates and shows 9987 / 1000 = 9.
            if (millisUntilFinished <= 10_000L) {
                if (millisUntilFinished > 9000L) {
                    VibratorUtil.vibrate(requireContext())
                }
                voiceBottomWaveView.visibility = View.INVISIBLE
                // The countdown goes to the bottom slot in text mode and the middle slot in record
                // mode.
                when (lastTouchedViewId) {
                    R.id.voiceTextCl -> {
                        voiceWaveView.visibility = View.GONE
                        voiceBubbleBottomCountdownTime.visibility = View.VISIBLE
                        voiceBubbleMiddleCountdownTime.visibility = View.INVISIBLE
                        voiceBubbleBottomCountdownTime.text =
                            getString(
                                R.string.voice_countdown_time_tip,
                                millisUntilFinished / 1000
                            )
                    }

                    R.id.voiceDialogBg -> {
                        voiceWaveView.visibility = View.GONE
                        voiceBubbleBottomCountdownTime.visibility = View.GONE
                        voiceBubbleMiddleCountdownTime.visibility = View.VISIBLE
                        voiceBubbleMiddleCountdownTime.text =
                            getString(
                                R.string.voice_countdown_time_tip,
                                millisUntilFinished / 1000
                            )
                    }

                    else -> {
                        // Reached in the cancel area or before any area was entered; no countdown
                        // is shown there.
                        voiceBubbleBottomCountdownTime.visibility = View.GONE
                        voiceBubbleMiddleCountdownTime.visibility = View.GONE
                    }
                }
            }
        }

        override fun onFinish() {
            // The time limit ends the segment. stopRecord leads to onRecordEnd and then
            // afterRecordEnd, which may start a new segment if the finger is still down on the
            // record area.
            if (lastTouchedViewId == R.id.voiceTextCl) {
                scrollToBottom()
            }
            voiceBubbleBottomCountdownTime.visibility = View.GONE
            voiceBubbleMiddleCountdownTime.visibility = View.GONE
            stopRecord()
        }

    }

    /**
     * Index into the dot cycle; the modulo step at the end of each tick keeps it in 0..2.
     */
    private var dotCount = 0

    /**
     * Suffix appended to the live transcript in scrollToBottom; it is cleared whenever recognition
     * ends.
     */
    private var dots = ""

    /**
     * A Long.MAX_VALUE duration makes this effectively run until cancelled, changing the dot
     * suffix every 500 ms: one, two, three, then back to one.
     */
    private val dotsCountDownTimer = object : CountDownTimer(Long.MAX_VALUE, 500L) {

        override fun onTick(millisUntilFinished: Long) {
            dots = when (dotCount) {
                0 -> "·"
                1 -> "··"
                2 -> "···"
                else -> ""
            }
            // The bubble is redrawn with new dots only while the finger is over the text area or
            // has been released, and only if the text box is visible.
            if (lastTouchedViewId == R.id.voiceTextCl || hasHandleActionUp) {
                if (voiceBubbleText.visibility == View.VISIBLE) {
                    scrollToBottom()
                }
            }
            dotCount = (dotCount + 1) % 3
        }

        override fun onFinish() {
            dots = ""
        }

    }

    /**
     * Posted 300 ms after a touch that arrives before the area rects are measured. A later touch
     * with rects ready removes it; if none comes, it hides the spinner, shows the recording tip
     * and dismisses.
     */
    private val runnable = Runnable {
        voiceProgressBar.visibility = View.GONE
        Blog.d(TAG, "recording_tips  22222")
        showTextToast(getString(R.string.recording_tips))
        dismissDialog()
    }

    /**
     * Posted 5 s after a real release in the text area. If no final result arrives first, it marks
     * the timeout, makes the text editable and shows the finish state with the connect-failed
     * tips; handleVoiceChangeTextFinishState removes it.
     */
    private val transferTextTimeoutRunnable = Runnable {
        Blog.d(TAG, "transferTextTimeoutRunnable")
        waitTransferTextTimeout = true
        setVoiceTextFocusable(true)
        showVoiceChangeTextFinishState()
    }

    /**
     * Tallest bubble height seen by scrollToBottom, starting at minHeight. Expansion into text
     * mode uses it as the target height so the bubble returns to its earlier size.
     */
    private var voiceBubbleClHeight = minHeight

    /**
     * Resizes the dialog background and moves the bubble when the keyboard opens or closes.
     */
    private val softKeyboardStateListener = object :
        SoftKeyBroadManager.SoftKeyboardStateListener {
        override fun onSoftKeyboardOpened(keyboardHeightInPx: Int) {
            Blog.d(TAG, "onSoftKeyboard Opened.keyboardHeightInPx:$keyboardHeightInPx")
            // Opening sets the background height to the keyboard height and the bubble's bottom
            // margin to 139 dp.
            startAnimations(keyboardHeightInPx, 139f.dp2px())
        }

        override fun onSoftKeyboardClosed() {
            Blog.d(TAG, "onSoftKeyboard Closed.")
            // Closing restores a 136 dp background height and a 209 dp bottom margin.
            startAnimations(136f.dp2px(), 209f.dp2px())
        }

    }

    override fun getTheme(): Int {
        return R.style.CustomDialog_FullScreen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.voice_dialog_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because initListener attaches to the views it binds.
        initView(view)
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending runnables and animation posts are dropped first, so none of them runs after the
        // fragment is gone.
        voiceHandler.removeCallbacksAndMessages(null)
        // stopRecord also cancels countDownTimer; dotsCountDownTimer is cancelled separately on
        // the next line.
        stopRecord()
        dotsCountDownTimer.cancel()
        countDownTimer.cancel()
        softKeyBroadManager.removeSoftKeyboardStateListener(softKeyboardStateListener)
        EventBus.getDefault().unregister(this)
    }

    private fun initView(view: View) {
        // If creation yields null, startRecord returns early and no recording or timers start.
        mIat = SpeechRecognizer.createRecognizer(activity) {
            Blog.d(TAG, "onInit: $it")
        }
        voiceDialogBg = view.findViewById(R.id.voiceDialogBg)
        voiceDialogShadowBg = view.findViewById(R.id.voiceDialogShadowBg)
        voiceDialogClose = view.findViewById(R.id.voiceDialogClose)
        voiceText = view.findViewById(R.id.voiceText)
        voiceCancel = view.findViewById(R.id.voiceCancel)
        voiceDialogSendOriginalVoice = view.findViewById(R.id.voiceDialogSendOriginalVoice)
        voiceDialogSendTip = view.findViewById(R.id.voiceDialogSendTip)
        voiceDialogCl = view.findViewById(R.id.voiceDialogCl)
        voiceCancelCl = view.findViewById(R.id.voiceCancelCl)
        voiceTextCl = view.findViewById(R.id.voiceTextCl)
        voiceDialogSendTextCl = view.findViewById(R.id.voiceDialogSendTextCl)
        voiceTextTip = view.findViewById(R.id.voiceTextTip)
        voiceDialogSendOriginalVoiceTip = view.findViewById(R.id.voiceDialogSendOriginalVoiceTip)
        voiceDialogCloseTip = view.findViewById(R.id.voiceDialogCloseTip)
        voiceCancelTip = view.findViewById(R.id.voiceCancelTip)
        voiceBubbleText = view.findViewById(R.id.voiceBubbleText)
        voiceDialogSendTextGroup = view.findViewById(R.id.voiceDialogSendTextGroup)
        voiceBubbleRoot = view.findViewById(R.id.voiceBubbleRoot)
        voiceDialogSendTextLoading = view.findViewById(R.id.voiceDialogSendTextLoading)
        voiceWaveView = view.findViewById(R.id.voiceWaveView)
        voiceBottomWaveView = view.findViewById(R.id.voiceBottomWaveView)
        voiceProgressBar = view.findViewById(R.id.voiceProgressBar)
        voiceBubbleBottomCountdownTime = view.findViewById(R.id.voiceBubbleBottomCountdownTime)
        voiceBubbleMiddleCountdownTime = view.findViewById(R.id.voiceBubbleMiddleCountdownTime)
        voiceBubbleNoDataTips = view.findViewById(R.id.voiceBubbleNoDataTips)
        voiceBubbleCl = view.findViewById(R.id.voiceBubbleCl)
        voiceBubbleScrollView = view.findViewById(R.id.voiceBubbleScrollView)
        voiceDialogRecordChangeGroup = view.findViewById(R.id.voiceDialogRecordChangeGroup)
        voiceBubbleArrow = view.findViewById(R.id.voiceBubbleArrow)
        // Keyboard detection watches the dialog window's content view and falls back to the
        // fragment root when there is no window.
        val decorView = dialog?.window?.decorView?.findViewById<View>(android.R.id.content) ?: view
        softKeyBroadManager = SoftKeyBroadManager(decorView).apply {
            addSoftKeyboardStateListener(softKeyboardStateListener)
        }
        // No dim and a transparent background, so only the layout's own translucent panel darkens
        // the screen.
        dialog?.window?.let {
            it.setDimAmount(0f)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.navigationBarColor = getNavigationBarColor(true)
            it.statusBarColor = getVoiceStatusBarColor()
        }
        // Starts with the record area selected, matching a finger that begins on it.
        voiceDialogBg.isSelected = true
        voiceDialogSendTip.visibility = View.VISIBLE
        // Both theme branches style the same set of views, differing only in drawables and colors.
        if (SkinManager.getInstance().isDarkMode) {
            voiceDialogShadowBg.setBackgroundResource(R.drawable.voice_dialog_bg_dark)
            voiceDialogBg
                .setBackgroundResource(R.drawable.voice_input_bg_selector_dark)
            voiceDialogCl.setBackgroundColor(getColorCompat(R.color.color_151413_CC))
            voiceCancelTip.setTextColor(getColorCompat(R.color.color_E0E0E0))
            voiceTextTip.setTextColor(getColorCompat(R.color.color_E0E0E0))
            voiceDialogCloseTip.setTextColor(getColorCompat(R.color.color_E0E0E0))
            voiceDialogSendOriginalVoiceTip.setTextColor(getColorCompat(R.color.color_E0E0E0))
            voiceDialogSendTip.setTextColor(getColorCompat(R.color.color_E0E0E0))
            voiceDialogClose.setImageResource(R.drawable.voice_input_bg_close_dark)
            voiceDialogSendOriginalVoice
                .setImageResource(R.drawable.voice_input_bg_send_original_voice_dark)
            voiceCancel.setImageResource(R.drawable.voice_input_cancel_btn_selector_dark)
            voiceText.setImageResource(R.drawable.voice_input_text_btn_selector_dark)
            voiceDialogSendTextCl
                .setBackgroundResource(R.drawable.voice_input_send_text_selector_dark)
        } else {
            voiceDialogShadowBg.setBackgroundResource(R.drawable.voice_dialog_bg)
            voiceDialogBg.setBackgroundResource(R.drawable.voice_input_bg_selector)
            voiceDialogCl.setBackgroundColor(getColorCompat(R.color.color_202237_CC))
            voiceCancelTip.setTextColor(getColorCompat(R.color.white))
            voiceTextTip.setTextColor(getColorCompat(R.color.white))
            voiceDialogCloseTip.setTextColor(getColorCompat(R.color.white))
            voiceDialogSendOriginalVoiceTip.setTextColor(getColorCompat(R.color.white))
            voiceDialogSendTip.setTextColor(getColorCompat(R.color.white))
            voiceDialogClose.setImageResource(R.drawable.voice_input_bg_close)
            voiceDialogSendOriginalVoice.setImageResource(R.drawable.voice_input_bg_send_original_voice)
            voiceCancel.setImageResource(R.drawable.voice_input_cancel_btn_selector)
            voiceText.setImageResource(R.drawable.voice_input_text_btn_selector)
            voiceDialogSendTextCl.setBackgroundResource(R.drawable.voice_input_send_text_selector)
        }
        // Must exist before the posted startRecord below runs.
        speechHelper = RealTimeSpeechForAudioMsgHelper()
        setVoiceTextMaxLines()
        // The post waits for layout so getViewBounds returns real screen positions. Recording
        // starts only after that, under a fresh UUID.
        view.post {
            voiceDialogBgRect = voiceDialogBg.getViewBounds()
            voiceCancelClRect = voiceCancelCl.getViewBounds()
            voiceTextClRect = voiceTextCl.getViewBounds()
            val audioFileName = UUID.randomUUID().toString()
            startRecord(audioFileName)
        }
    }

    private fun initListener() {
        voiceDialogClose.setOnFastClickListener {
            dismissDialog()
        }
        voiceDialogSendOriginalVoice.setOnFastClickListener {
            sendOriginalAudioMsg()
        }
        voiceDialogSendTextCl.setOnFastClickListener {
            sendVoiceTextMessage()
        }
        // Consuming the long press stops the EditText's default long-press handling, such as text
        // selection.
        voiceBubbleText.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        voiceBubbleText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Every change, including the setText calls made by scrollToBottom, goes through this
            // handler.
            override fun afterTextChanged(editable: Editable?) {
                handleUpdateVoiceTextResult(editable)
            }
        })
    }

    //语音输入框内容有变化
    private fun handleUpdateVoiceTextResult(editable: Editable?) {
        // While the finger is down the text is written by the code itself, so it must not change
        // the send button.
        if (!hasHandleActionUp) {
            return
        }
        // The button is updated only once recognition has ended or timed out, the send panel is
        // shown and loading is hidden.
        if (hasVoiceChangeTextFinished || waitTransferTextTimeout) {
            if (voiceDialogSendTextGroup.visibility == View.VISIBLE) {
                if (voiceDialogSendTextLoading.visibility != View.VISIBLE) {
                    // A null editable counts as sendable; whitespace-only text counts as empty.
                    if (editable == null || editable.trim().isNotEmpty()) {
                        voiceDialogSendTextCl.isSelected = true
                        voiceDialogSendTextCl.setBackgroundResource(getSendTextSelector())
                    } else {
                        voiceDialogSendTextCl.isSelected = false
                        voiceDialogSendTextCl.setBackgroundResource(R.drawable.voice_input_send_text_empty)
                    }
                }
            }
        }
    }

    private fun sendVoiceTextMessage() {
        // The selected state acts as the enable flag, because a click must not send while loading
        // or with empty text.
        if (!voiceDialogSendTextCl.isSelected || voiceDialogSendTextLoading.visibility == View.VISIBLE) {
            Blog.d(TAG, "voiceDialogSendTextCl not selected")
            return
        }
        val text = voiceBubbleText.text.trim().toString()
        // Whitespace-only text sends nothing and leaves the dialog open.
        if (text.isNotEmpty()) {
            listener?.onSendVoiceTextMsg(text)
            dismissDialog()
        }
    }

    private fun startRecord(audioFileName: String) {
        // The UUID serves as both the file name and the request id handed to speechHelper.
        requestId = audioFileName
        // A new listener is installed for each segment. Its end callback reads
        // recordEndAndSendVoice at call time, not at setup time.
        speechHelper.setRecorderListener(object : RecorderListener {

            override fun onRecordError(throwable: Throwable) {
                val showing = dialogShowing()
                Blog.e(TAG, "onRecordError: ${throwable.message} showing:$showing")
                // An error after the dialog has already closed is only logged.
                if (showing) {
                    dismissDialog()
                }
            }

            override fun onRecordProgress(data: ByteArray, length: Int, volume: Int) {
                if (dialogShowing()) {
                    // The volume goes only to the wave views that are currently shown.
                    if (voiceWaveView.visibility == View.VISIBLE) {
                        voiceWaveView.addData(volume)
                    }
                    if (voiceBottomWaveView.visibility == View.VISIBLE) {
                        voiceBottomWaveView.addData(volume)
                    }
                }
            }

            override fun onRecordEnd(cancel: Boolean) {
                afterRecordEnd(recordEndAndSendVoice)
            }
        })
        // Resets the UI for a new segment: the wave is visible and the text is read-only until
        // recognition ends.
        voiceProgressBar.visibility = View.GONE
        voiceWaveView.visibility = View.VISIBLE
        setVoiceTextFocusable(false)
        Blog.d(TAG, "startRecord requestId: $requestId mIat:${mIat == null}")
        // Without a recognizer nothing records and no timers run, though requestId has already
        // been updated.
        mIat ?: return
        // Cleared so that a result from the previous segment is not mistaken for this one.
        recognizerResult = null
        speechHelper.start(requestId, mIat!!)
        countDownTimer.start()
        dotsCountDownTimer.start()

    }

    private fun dialogShowing() = dialog?.isShowing == true

    /**
     * Called from the recorder's end callback and does nothing once the dialog is closed. The
     * duration is read on the IO dispatcher and the decision is made on the main thread.
     */
    private fun afterRecordEnd(recordEndAndSendVoice: Boolean = false) {
        val showing = dialogShowing()
        Blog.d(
            TAG,
            "onRecordEnd recordEndAndSendVoice:$recordEndAndSendVoice showing:$showing"
        )
        if (!showing) {
            return
        }
        // Anything other than the cancel area keeps the recording; the cancel area only dismisses.
        if (lastTouchedViewId == null || lastTouchedViewId != R.id.voiceCancelCl) {
            val audioFile = speechHelper.audioFile
            getAudioDurationAsync(audioFile) {
                // This branch covers the to-text area, or no area, without a release-to-send. A
                // clip under 1000 ms is rejected with a toast; a longer one triggers a synthetic
                // ACTION_UP.
                if (lastTouchedViewId != R.id.voiceDialogBg && !recordEndAndSendVoice) {
                    if (it < 1000) {
                        Blog.d(TAG, "recording_tips  11111")
                        showTextToast(getString(R.string.recording_tips))
                        dismissDialog()
                    } else {
                        val event =
                            android.view.MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0f, 0f, 0)
                        handleRecordEnd(event, true)
                    }
                } else {
                    // This branch covers the record area or a release-to-send. A clip under 1000
                    // ms only shows a toast.
                    if (it < 1000) {
                        Blog.d(TAG, "recording_tips  00000")
                        showTextToast(getString(R.string.recording_tips))
                    } else {
                        // A prompt dialog stays up until the file is handed to the listener; its
                        // dismissal clears TaTaRNUtils' request map.
                        val dialog = DialogUtils.createPromptDialog(
                            requireActivity(),
                            "",
                            isCancel = true
                        )
                        dialog.show()
                        dialog.setOnDismissListener {
                            Blog.d("InputPanel", "promptDialog dismiss")
                            TaTaRNUtils.clearRequestMap()
                        }
                        withContext(Dispatchers.IO) {
                            withContext(Dispatchers.Main) {
                                dialog.dismiss()
                                listener?.onSendVoiceFileMsg(audioFile, it)
                            }
                        }
                    }
                    // After a release the dialog closes. With the finger still down, which only
                    // the 60 s limit causes here, the next segment gets its own file and is sent
                    // separately.
                    if (hasHandleActionUp) {
                        dismissDialog()
                    } else {
                        //手指仍处于按下状态时，自动再录制一段
                        countDownTimer.cancel()
                        dotsCountDownTimer.cancel()
                        val audioFileName = UUID.randomUUID().toString()
                        startRecord(audioFileName)
                    }
                }
            }
        } else {
            dismissDialog()
        }
    }

    private fun stopRecord() {
        Blog.d(TAG, "stopRecord requestId: $requestId")
        // The dots timer keeps running; it stops only on the final result, at the finish state or
        // on a restart.
        speechHelper.stop()
        countDownTimer.cancel()
    }

    /**
     * Delivered on the main thread. Every result is stored, even after a timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinalRecognizerResult(response: FinalRecognizerResult) {
        recognizerResult = response
        Blog.d(TAG, "onLiveAudioTranscribe:finish=${response.isLast} waitTransferTextTimeout:$waitTransferTextTimeout")
        if (waitTransferTextTimeout) {
            return
        }
        // The final result does not touch result, so the text from the last non-final result is
        // what stays in the bubble.
        if (response.isLast) {
            dotsCountDownTimer.cancel()
            dots = ""
            hasVoiceChangeTextFinished = true
            showVoiceChangeTextFinishState()
            setVoiceTextFocusable(true)
        } else {
            // Each partial result replaces the text instead of appending to it.
            result = response.finalText
            Blog.d(TAG, "currentResult: $result")
            // The text is redrawn only while the finger is over the text area or after release
            // with the dialog still shown.
            if (lastTouchedViewId == R.id.voiceTextCl || (hasHandleActionUp && dialogShowing())) {
                scrollToBottom()
            }
        }
    }

    private fun scrollToBottom() {
        // Skipped while the wave or the no-data tips are showing, so the text does not cover them.
        if (voiceWaveView.visibility == View.VISIBLE || voiceBubbleNoDataTips.visibility == View.VISIBLE) {
            Blog.d(TAG, "scrollToBottom intercept.")
            return
        }
        voiceBubbleText.visibility = View.VISIBLE
        voiceBubbleText.setText(result + dots)
        // The cursor goes to the end of the recognized text, before the dots.
        voiceBubbleText.setSelection(result.length)
        // Posted so that the heights are read after setText has been laid out; the running maximum
        // feeds later expansions.
        voiceHandler.post {
            if (voiceBubbleCl.height > voiceBubbleClHeight) {
                voiceBubbleClHeight = voiceBubbleCl.height
            }
            voiceBubbleScrollView.fullScroll(View.FOCUS_DOWN)
        }
    }

    private fun getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(
        requireContext(), colorRes
    )

    /**
     * Returns screen coordinates to match MotionEvent.rawX and rawY. For example, a location of
     * (40, 1200) and a size of 300x200 give Rect(40, 1200, 340, 1400).
     */
    private fun View.getViewBounds(): Rect {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left = location[0]
        return Rect(
            left,
            location[1],
            left + width,
            location[1] + height
        )
    }

    /**
     * A missing rect never matches.
     */
    private fun isInViewBounds(event: MotionEvent, rect: Rect?): Boolean {
        rect ?: return false
        return rect.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * The host forwards every touch here. Once release has been handled, everything is ignored.
     */
    fun handleTouchEvent(event: MotionEvent) {
        if (hasHandleActionUp) {
            Blog.d(TAG, "handleTouchEvent: hasHandleActionUp")
            return
        }
        Blog.d(TAG, "handleTouchEvent: $event")
        if (voiceDialogBgRect != null && voiceCancelClRect != null && voiceTextClRect != null) {
            // Any touch with measured rects cancels the pending not-ready dismissal.
            voiceHandler.removeCallbacks(runnable)
            var currentTouchedViewId: Int? = null
            when {
                // The record area is checked first, so it wins where bounds overlap; a point
                // outside all three areas gives null.
                isInViewBounds(event, voiceDialogBgRect) -> {
                    currentTouchedViewId = R.id.voiceDialogBg
                }

                isInViewBounds(event, voiceCancelClRect) -> {
                    currentTouchedViewId = R.id.voiceCancelCl
                }

                isInViewBounds(event, voiceTextClRect) -> {
                    currentTouchedViewId = R.id.voiceTextCl
                }

                else -> {}
            }
            // Because && binds tighter than ||, this runs on ACTION_DOWN (even outside every area)
            // or on entering a different area. Moving into empty space keeps the previous area.
            if (event.action == MotionEvent.ACTION_DOWN || currentTouchedViewId != null && currentTouchedViewId != lastTouchedViewId) {
                handleRecordSelectedOrNot(currentTouchedViewId)
                val voiceCancelClSelected = currentTouchedViewId == R.id.voiceCancelCl
                handleCancelSelectedOrNot(voiceCancelClSelected)
                val voiceTextClSelected = currentTouchedViewId == R.id.voiceTextCl
                handleTextSelectedOrNot(voiceTextClSelected)

                if (voiceTextClSelected) {
                    scrollToBottom()
                    voiceWaveView.visibility = View.GONE
                    // For example, with 7400 ms left the bottom slot shows 7400 / 1000 = 7 in
                    // place of the wave.
                    if (countDownLeftTime > 10_000L) {
                        voiceBottomWaveView.visibility = View.VISIBLE
                        voiceBubbleBottomCountdownTime.visibility = View.GONE
                    } else {
                        voiceBottomWaveView.visibility = View.INVISIBLE
                        voiceBubbleBottomCountdownTime.visibility = View.VISIBLE
                        voiceBubbleBottomCountdownTime.text =
                            getString(
                                R.string.voice_countdown_time_tip,
                                countDownLeftTime / 1000
                            )
                    }
                    voiceBubbleMiddleCountdownTime.visibility = View.GONE
                    VibratorUtil.vibrateForFlower(requireContext())
                    // The animation depends on where the finger came from, because the cancel
                    // state has moved the bubble root sideways.
                    if (lastTouchedViewId == null || lastTouchedViewId != R.id.voiceCancelCl) {
                        //从录音区域到语音转文字区域
                        fromRecordToText()
                    } else {
                        //从取消区域到语音转文字区域
                        fromCancelToText()
                    }
                } else if (voiceCancelClSelected) {
                    //选中取消区域
                    voiceBubbleText.setText("")
                    // Text is cleared and hidden so the white wave shows the cancel state.
                    voiceBubbleText.visibility = View.INVISIBLE
                    voiceWaveView.visibility = View.VISIBLE
                    voiceWaveView.setmWaveColor(getColorCompat(R.color.white))
                    voiceBubbleMiddleCountdownTime.visibility = View.GONE
                    voiceBottomWaveView.visibility = View.INVISIBLE
                    voiceBubbleBottomCountdownTime.visibility = View.INVISIBLE
                    VibratorUtil.vibrateForFlower(requireContext())
                    handleVoiceCancelRectSelected()
                } else {
                    //选中录音区域
                    voiceBubbleText.setText("")
                    // Also reached on ACTION_DOWN outside every area, when currentTouchedViewId is
                    // null.
                    voiceBubbleText.visibility = View.INVISIBLE
                    if (countDownLeftTime > 10_000L) {
                        voiceWaveView.visibility = View.VISIBLE
                        voiceWaveView.setmWaveColor(getColorCompat(R.color.color_7642EB))
                        voiceBubbleMiddleCountdownTime.visibility = View.GONE
                    } else {
                        voiceWaveView.visibility = View.GONE
                        voiceBubbleMiddleCountdownTime.visibility = View.VISIBLE
                        voiceBubbleMiddleCountdownTime.text =
                            getString(
                                R.string.voice_countdown_time_tip,
                                countDownLeftTime / 1000
                            )
                    }
                    voiceBottomWaveView.visibility = View.INVISIBLE
                    voiceBubbleBottomCountdownTime.visibility = View.INVISIBLE
                    Blog.d(
                        TAG,
                        "firstEnterDialog: $firstEnterDialog"
                    )
                    if (!firstEnterDialog) {
                        VibratorUtil.vibrateForFlower(requireContext())
                    } else {
                        firstEnterDialog = false
                    }
                    // Only the cancel state moves the bubble root, so only leaving it needs the
                    // move back.
                    val needMove = lastTouchedViewId == R.id.voiceCancelCl
                    handleVoiceRecordRectSelected(needMove)
                }
                // Updated only when an area change was handled, so it keeps the last real area.
                lastTouchedViewId = currentTouchedViewId
            }
            //当手指划出屏幕的时候 event.action 不是 MotionEvent.ACTION_UP 而是 MotionEvent.ACTION_CANCEL
            handleRecordEnd(event, true)

        } else {
            Blog.d(
                TAG,
                "handleRect: ${voiceDialogBgRect == null}" +
                        " ${voiceCancelClRect == null}" +
                        " ${voiceTextClRect == null}"
            )
            // The rects are not measured yet: show a spinner, record a release without choosing an
            // action, and restart the 300 ms dismissal.
            voiceProgressBar.visibility = View.VISIBLE
            handleRecordEnd(event)
            voiceHandler.removeCallbacks(runnable)
            voiceHandler.postDelayed(runnable, 300L)
        }
    }

    /**
     * With normal set, the action depends on the last area. Without it, only the flags change and
     * recording is not stopped here.
     */
    private fun handleRecordEnd(event: MotionEvent, normal: Boolean = false) {
        if (event.action == MotionEvent.ACTION_UP ||
            event.action == MotionEvent.ACTION_CANCEL
        ) {
            Blog.d(TAG, "$normal handleRecordEnd: $event ")
            countDownTimer.cancel()
            voiceBubbleBottomCountdownTime.visibility = View.GONE
            if (normal) {
                when (lastTouchedViewId) {
                    // Discard: stop and close without sending.
                    R.id.voiceCancelCl -> {
                        stopRecord()
                        dismissDialog()
                    }

                    R.id.voiceTextCl -> {
                        // Switches to the send-text panel. recordEnd lets the finish state appear
                        // once the final result arrives.
                        stopRecord()
                        recordEnd = true
                        voiceDialogRecordChangeGroup.visibility = View.INVISIBLE
                        voiceDialogSendTextGroup.visibility = View.VISIBLE
                        voiceBottomWaveView.visibility = View.INVISIBLE
                        handleNavigationBarColor()
                        showVoiceChangeTextFinishState()
                        // Only real events start the 5 s wait; synthetic ones with zero times skip
                        // it.
                        if (event.downTime != 0L && event.eventTime != 0L) {
                            voiceHandler.postDelayed(transferTextTimeoutRunnable, 5000L)
                        }
                    }

                    else -> {
                        // The flag must be set before stopRecord, because the end callback reads
                        // it to choose sending the file.
                        recordEndAndSendVoice = true
                        stopRecord()
                    }

                }
            }
            // Both fields are reset after the branches, so a later afterRecordEnd sees a null
            // area.
            hasHandleActionUp = true
            lastTouchedViewId = null
        }
    }

    /**
     * A timeout takes priority. Otherwise both release in the text area and a final result are
     * needed; in any other case nothing changes.
     */
    private fun showVoiceChangeTextFinishState() {
        Blog.d(
            TAG,
            "showVoiceChangeTextFinishState: $hasVoiceChangeTextFinished " +
                    "recordEnd:$recordEnd waitTransferTextTimeout:$waitTransferTextTimeout"
        )
        if (waitTransferTextTimeout) {
            val tips = getString(R.string.voice_bubble_connect_failed)
            handleVoiceChangeTextFinishState(tips)
        } else if (recordEnd && hasVoiceChangeTextFinished) {
            val tips = getString(R.string.voice_bubble_no_data_tips)
            handleVoiceChangeTextFinishState(tips)
        }
    }

    /**
     * Ends the waiting state: stops the dots, drops the timeout and hides loading. A non-empty
     * result becomes sendable; an empty one shows the given tips and stays read-only.
     */
    private fun handleVoiceChangeTextFinishState(tips: String) {
        dotsCountDownTimer.cancel()
        dots = ""
        voiceHandler.removeCallbacks(transferTextTimeoutRunnable)
        voiceDialogSendTextLoading.visibility = View.GONE
        if (result.isNotEmpty()) {
            voiceDialogSendTextCl.isSelected = true
            voiceDialogSendTextCl.setBackgroundResource(getSendTextSelector())
            voiceBubbleCl.isSelected = false
            voiceBubbleArrow.isSelected = false
            voiceBubbleNoDataTips.visibility = View.INVISIBLE
            voiceBottomWaveView.visibility = View.GONE
            voiceBubbleBottomCountdownTime.visibility = View.GONE
            scrollToBottom()
        } else {
            voiceBubbleText.setText("")
            voiceBubbleText.visibility = View.INVISIBLE
            voiceDialogSendTextCl.isSelected = false
            voiceDialogSendTextCl.setBackgroundResource(R.drawable.voice_input_send_text_empty)
            voiceBubbleCl.isSelected = true
            voiceBubbleArrow.isSelected = true
            voiceBubbleNoDataTips.visibility = View.VISIBLE
            voiceBubbleNoDataTips.text = tips
            setVoiceTextFocusable(false)
        }
    }

    /**
     * A null id deselects the record area and hides its send tip.
     */
    private fun handleRecordSelectedOrNot(currentTouchedViewId: Int? = null) {
        voiceDialogBg.isSelected = currentTouchedViewId == R.id.voiceDialogBg
        voiceDialogSendTip.visibility = if (voiceDialogBg.isSelected) View.VISIBLE else View.GONE
        dialog?.window?.navigationBarColor = getNavigationBarColor(voiceDialogBg.isSelected)
    }

    /**
     * Sets the navigation bar color for the send-text panel, which replaces the record controls.
     */
    private fun handleNavigationBarColor() {
        val nightMode = SkinManager.getInstance().isDarkMode
        if (nightMode) {
            dialog?.window?.navigationBarColor = getColorCompat(R.color.color_151412)
        } else {
            dialog?.window?.navigationBarColor = getColorCompat(R.color.color_4D4E60)
        }
    }

    /**
     * Picks the navigation bar color from the theme and from whether the record area is selected.
     */
    private fun getNavigationBarColor(voiceDialogBgSelected: Boolean): Int {
        val isDarkMode = SkinManager.getInstance().isDarkMode
        return if (isDarkMode) {
            if (voiceDialogBgSelected) {
                getColorCompat(R.color.white)
            } else {
                getColorCompat(R.color.color_31302F)
            }
        } else {
            if (voiceDialogBgSelected) {
                getColorCompat(R.color.color_EBECEE)
            } else {
                getColorCompat(R.color.color_6D6E7B)
            }
        }
    }

    /**
     * Send button background for non-empty text in the current theme.
     */
    private fun getSendTextSelector(): Int {
        return if (SkinManager.getInstance().isDarkMode) {
            R.drawable.voice_input_send_text_selector_dark
        } else {
            R.drawable.voice_input_send_text_selector
        }
    }

    /**
     * Status bar color, matching the panel tint that initView sets.
     */
    private fun getVoiceStatusBarColor(): Int {
        val isDarkMode = SkinManager.getInstance().isDarkMode
        return if (isDarkMode) {
            getColorCompat(R.color.color_151413_CC)
        } else {
            getColorCompat(R.color.color_202237_CC)
        }
    }

    /**
     * Selects the cancel icon and scales it to 1.27x in 150 ms, or returns it to 1x.
     */
    private fun handleCancelSelectedOrNot(voiceCancelClSelected: Boolean) {
        voiceCancel.isSelected = voiceCancelClSelected
        if (voiceCancelClSelected) {
            enlargeAnimation(voiceCancel)
            voiceCancelTip.visibility = View.VISIBLE
        } else {
            shrinkAnimation(voiceCancel)
            voiceCancelTip.visibility = View.GONE
        }
    }

    /**
     * Does the same for the to-text icon and its tip.
     */
    private fun handleTextSelectedOrNot(voiceTextClSelected: Boolean) {
        voiceText.isSelected = voiceTextClSelected
        if (voiceTextClSelected) {
            enlargeAnimation(voiceText)
            voiceTextTip.visibility = View.VISIBLE
        } else {
            shrinkAnimation(voiceText)
            voiceTextTip.visibility = View.GONE
        }
    }

    /**
     * Animates from the view's current scale, so repeated calls do not compound.
     */
    private fun enlargeAnimation(view: View) {
        view.animate().scaleX(1.27f).scaleY(1.27f).setDuration(150L).start()
    }

    private fun shrinkAnimation(view: View) {
        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
    }

    /**
     * 从录音区域到语音转文字区域的动画
     */
    private fun fromRecordToText() {
        // Posted so the current size is read after layout. The bubble widens to the screen width
        // minus 40 dp and the arrow shifts right to stay near the text icon.
        voiceHandler.post {
            voiceBubbleCl.isSelected = false
            voiceBubbleArrow.isSelected = false
            //voiceBubbleText的可用宽度可以占据屏幕宽度减去40dp
            val startWidth = voiceBubbleCl.width
            val endWidth = resources.displayMetrics.widthPixels - 40f.dp2px()
            // For example, on a 1080 px screen, if 40f.dp2px() were 120 and 48f.dp2px() were 144,
            // endWidth is 960 and the arrow moves to 960 / 2 - 144 = 336.
            val arrowMarginLeft = endWidth / 2 - 48f.dp2px()
            val widthAnimator = createSizeAnimator(voiceBubbleCl, "width", startWidth, endWidth)
            // The target height is never below minHeight and otherwise restores the tallest
            // measured transcript height.
            val endHeight = voiceBubbleClHeight.let {
                if (it < minHeight) {
                    minHeight
                } else {
                    it
                }
            }
            val heightAnimator =
                createSizeAnimator(voiceBubbleCl, "height", voiceBubbleCl.height, endHeight)
            val arrowAnimator = ObjectAnimator.ofFloat(
                voiceBubbleArrow,
                "translationX",
                voiceBubbleArrow.translationX,
                arrowMarginLeft.toFloat()
            )

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(widthAnimator, heightAnimator, arrowAnimator)
            animatorSet.duration = ANIMATION_DURATION
            animatorSet.start()
            // Adding the listener after start still delivers the end event. It then fixes the
            // width and lets the height wrap the text.
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setBubbleLayoutParams(endWidth)
                }
            })
            Blog.d(TAG, "从录音到语音转文字: $startWidth, $endWidth")
        }
    }

    /**
     * 选中录音区域时的动画
     */
    private fun handleVoiceRecordRectSelected(needMove: Boolean = false) {
        // Collapses the bubble to minWidth by minHeight and returns the arrow to 0. It also moves
        // the root back to 0 when coming from the cancel state.
        voiceHandler.post {
            voiceBubbleCl.isSelected = false
            voiceBubbleArrow.isSelected = false

            val widthAnimator =
                createSizeAnimator(voiceBubbleCl, "width", voiceBubbleCl.width, minWidth)
            val heightAnimator =
                createSizeAnimator(voiceBubbleCl, "height", voiceBubbleCl.height, minHeight)

            var voiceBubbleAnimator: ObjectAnimator? = null
            if (needMove) {
                val startTranslationX = voiceBubbleRoot.translationX
                val endTranslationX = 0f
                voiceBubbleAnimator = ObjectAnimator.ofFloat(
                    voiceBubbleRoot,
                    "translationX",
                    startTranslationX,
                    endTranslationX
                )
                voiceBubbleAnimator.duration = ANIMATION_DURATION

                Blog.d(
                    TAG,
                    "选中语音录制区域: 气泡位置从" +
                            "${voiceBubbleRoot.translationX} 移动了 $startTranslationX"
                )
            }

            val startTranslationX = voiceBubbleArrow.translationX
            val endTranslationX = 0f
            val arrowAnimator = ObjectAnimator.ofFloat(
                voiceBubbleArrow,
                "translationX",
                startTranslationX,
                endTranslationX
            )
            arrowAnimator.duration = ANIMATION_DURATION

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(widthAnimator, arrowAnimator, heightAnimator)
            if (voiceBubbleAnimator != null) {
                // A second playTogether adds the root animator to the same set, so it starts
                // together with the others.
                animatorSet.playTogether(voiceBubbleAnimator)
            }
            animatorSet.start()
            Blog.d(TAG, "选中语音录制区域: 文本宽度从${voiceBubbleCl.width}变为$minWidth")
        }
    }

    /**
     * 选中取消区域时的动画
     */
    private fun handleVoiceCancelRectSelected() {
        // Shrinks the bubble to a minHeight square and slides the whole bubble root left, with the
        // arrow centered on it.
        voiceHandler.post {
            voiceBubbleCl.isSelected = true
            voiceBubbleArrow.isSelected = true

            // For example, on a 1080 px screen, if minHeight were 258 and 25f.dp2px() were 75, the
            // offset is 75 - (1080 - 258) / 2 = 75 - 411 = -336 px, a shift to the left.
            val arrowMarginLeft =
                (25f.dp2px() - (resources.displayMetrics.widthPixels - minHeight) / 2).toFloat()
            val widthAnimator =
                createSizeAnimator(voiceBubbleCl, "width", voiceBubbleCl.width, minHeight)
            val heightAnimator =
                createSizeAnimator(voiceBubbleCl, "height", voiceBubbleCl.height, minHeight)

            val voiceBubbleAnimator = ObjectAnimator.ofFloat(
                voiceBubbleRoot,
                "translationX",
                voiceBubbleRoot.translationX,
                arrowMarginLeft
            )
            val arrowAnimator = ObjectAnimator.ofFloat(
                voiceBubbleArrow,
                "translationX",
                voiceBubbleArrow.translationX,
                0f
            )

            voiceBubbleCl.pivotX = 0f
            voiceBubbleCl.pivotY = voiceBubbleCl.height.toFloat()

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(widthAnimator, heightAnimator, voiceBubbleAnimator, arrowAnimator)
            animatorSet.duration = ANIMATION_DURATION
            animatorSet.start()
            Blog.d(
                TAG,
                "选中语音取消区域: 文本宽度和高度从${voiceBubbleCl.width}," +
                        "变为$minHeight, 气泡位置从${voiceBubbleRoot.translationX} 移动了 $arrowMarginLeft"
            )
        }
    }

    /**
     * Returns an unstarted int animator that writes the layout params on every frame. Unknown
     * property names change nothing, and "margin" needs MarginLayoutParams or the cast fails.
     */
    private fun createSizeAnimator(
        view: View,
        propertyName: String,
        startSize: Int,
        endSize: Int
    ): ValueAnimator {
        val animator = ValueAnimator.ofInt(startSize, endSize)
        animator.duration = ANIMATION_DURATION
        animator.addUpdateListener { animation ->
            if (!dialogShowing()) {
                return@addUpdateListener
            }
            when (propertyName) {
                "width" -> {
                    val layoutParams = view.layoutParams
                    layoutParams.width = animation.animatedValue as Int
                    view.layoutParams = layoutParams
                }

                "height" -> {
                    val layoutParams = view.layoutParams
                    layoutParams.height = animation.animatedValue as Int
                    view.layoutParams = layoutParams
                }

                "margin" -> {
                    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.bottomMargin = animation.animatedValue as Int
                    view.layoutParams = layoutParams
                }
            }

        }
        return animator
    }

    /**
     * Like fromRecordToText, but it also slides the bubble root from its cancel-state offset back
     * to 0.
     */
    private fun fromCancelToText() {
        voiceHandler.post {
            voiceBubbleCl.isSelected = false
            voiceBubbleArrow.isSelected = false
            //voiceBubbleText的可用宽度可以占据屏幕宽度减去40dp
            val endWidth = resources.displayMetrics.widthPixels - 40f.dp2px()
            val arrowMarginLeft = (endWidth / 2 - 48f.dp2px()).toFloat()
            //从取消区域到语音转文字区域
            val widthAnimator =
                createSizeAnimator(voiceBubbleCl, "width", voiceBubbleCl.width, endWidth)
            val endHeight = voiceBubbleClHeight.let {
                if (it < minHeight) {
                    minHeight
                } else {
                    it
                }
            }
            val heightAnimator =
                createSizeAnimator(voiceBubbleCl, "height", voiceBubbleCl.height, endHeight)
            val translationXAnimator = ObjectAnimator.ofFloat(
                voiceBubbleRoot,
                "translationX",
                voiceBubbleRoot.translationX,
                0f
            )
            val arrowAnimator = ObjectAnimator.ofFloat(
                voiceBubbleArrow,
                "translationX",
                voiceBubbleArrow.translationX,
                arrowMarginLeft
            )

            voiceBubbleCl.pivotX = 0f
            voiceBubbleCl.pivotY = 0f

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(
                widthAnimator,
                heightAnimator,
                translationXAnimator,
                arrowAnimator
            )
            animatorSet.duration = ANIMATION_DURATION
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    setBubbleLayoutParams(endWidth)
                }
            })
            animatorSet.start()
            Blog.d(
                TAG,
                "选中语音转文字区域: 文本宽度从${voiceBubbleCl.width}变为$endWidth, " +
                        "高度从${voiceBubbleCl.height}变为$minHeight, 气泡位置平移到目标位置，箭头平移到 $arrowMarginLeft"
            )
        }
    }

    /**
     * Editable only when the transcript is final or has timed out; startRecord and the no-data
     * state lock it.
     */
    private fun setVoiceTextFocusable(isFocusable: Boolean) {
        if (isFocusable) {
            voiceBubbleText.isFocusable = true
            voiceBubbleText.isFocusableInTouchMode = true
        } else {
            voiceBubbleText.isFocusable = false
            voiceBubbleText.isFocusableInTouchMode = false
        }
    }

    /**
     * Fewer lines fit at higher zoom levels: level 1 allows 7, level 2 allows 6, and any other
     * value allows 8.
     */
    private fun setVoiceTextMaxLines() {
        val fontZoomLevel = AppConfigManager.getInstance().getFontZoomLevel()
        val maxLines: Int = when (fontZoomLevel) {
            1 -> {
                7
            }

            2 -> {
                6
            }

            else -> {
                8
            }
        }
        voiceBubbleText.maxLines = maxLines
    }

    /**
     * After an expansion the bubble keeps a fixed width and wraps its height so it can grow with
     * the text. The new layout is followed by a scroll to the bottom while the finger is over the
     * text area.
     */
    internal fun setBubbleLayoutParams(maxWidth: Int) {
        if (!dialogShowing()) {
            return
        }
        val layoutParams = voiceBubbleCl.layoutParams
        layoutParams.width = maxWidth
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        voiceBubbleCl.layoutParams = layoutParams
        if (lastTouchedViewId == R.id.voiceTextCl) {
            scrollToBottom()
        }
    }

    /**
     * Blocking call run on the IO dispatcher. A null path or any failure returns 0, which callers
     * treat as too short.
     */
    private fun getAudioDuration(filePath: String?): Int {
        if (filePath == null) {
            Blog.e(TAG, "getAudioDuration error: filePath is null")
            return 0
        }
        var mediaPlayer: MediaPlayer? = null
        return try {
            mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(filePath)
            mediaPlayer.prepare()
            val duration = mediaPlayer.duration
            Blog.e(TAG, "getAudioDuration duration: $duration")
            duration
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "getAudioDuration error: ${e.message}")
            0
        } finally {
            // The player is released in every case, including after a failed prepare.
            mediaPlayer?.release()
        }
    }

    /**
     * The send-original-voice button in the text panel; the dialog closes whether or not the clip
     * was long enough.
     */
    private fun sendOriginalAudioMsg() {
        val audioFile = speechHelper.audioFile
        getAudioDurationAsync(audioFile) {
            if (it < 1000) {
                Blog.d(TAG, "recording_tips  33333")
                showTextToast(getString(R.string.recording_tips))
            } else {
                listener?.onSendVoiceFileMsg(audioFile, it)
            }
            dismissDialog()
        }
    }

    /**
     * Runs in lifecycleScope, so the callback is dropped if the fragment's lifecycle is destroyed
     * before the read finishes. The suspend callback runs on the main dispatcher.
     */
    private fun getAudioDurationAsync(audioFile: File, callback: suspend (Int) -> Unit): Job {
        return lifecycleScope.launch(Dispatchers.IO) {
            val audioDuration = getAudioDuration(audioFile.absolutePath)
            withContext(Dispatchers.Main) {
                callback(audioDuration)
            }
        }
    }

    /**
     * Hides the keyboard through both the EditText and the activity window, after clearing focus.
     */
    private fun hideSoftInput() {
        voiceBubbleText.clearFocus()
        KeyboardUtils.hideSoftInput(voiceBubbleText)
        activity?.let {
            KeyboardUtils.hideSoftInput(it)
        }
    }

    /**
     * Every exit path goes through here so the keyboard is hidden before the dialog closes.
     */
    private fun dismissDialog() {
        hideSoftInput()
        dismissAllowingStateLoss()
    }

    /**
     * Posted so the current height is read after layout; each child animator carries its own 300
     * ms duration.
     */
    private fun startAnimations(voiceDialogBgEndHeight: Int, bottomMargin: Int) {
        voiceHandler.post {
            val dialogHeightAnimator =
                createSizeAnimator(
                    voiceDialogBg,
                    "height",
                    voiceDialogBg.height,
                    voiceDialogBgEndHeight
                )
            val layoutParams =
                voiceBubbleRoot.layoutParams as ViewGroup.MarginLayoutParams
            val bubbleRootAnimator =
                createSizeAnimator(
                    voiceBubbleRoot,
                    "margin",
                    layoutParams.bottomMargin,
                    bottomMargin
                )
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(dialogHeightAnimator, bubbleRootAnimator)
            animatorSet.start()
        }

    }

    /**
     * Set by the host before results occur; while no listener is set, any send is dropped without
     * notice.
     */
    fun setOnVoiceDialogListener(listener: OnVoiceDialogListener) {
        this.listener = listener
    }

    internal var listener: OnVoiceDialogListener? = null

    /**
     * Callbacks through which the recorded audio or the confirmed text leaves the dialog.
     */
    interface OnVoiceDialogListener {

        /**
         * This fragment passes a duration measured in milliseconds and sends only clips of at
         * least 1000 ms.
         */
        fun onSendVoiceFileMsg(audioFile: File, duration: Int = 0)

        /**
         * Receives the trimmed transcript, which is never empty.
         */
        fun onSendVoiceTextMsg(text: String)

    }

    companion object {

        const val TAG = "VoiceDialogFragment"

        /**
         * 动画持续时间
         */
        private const val ANIMATION_DURATION = 300L

        /**
         * Takes no arguments; the listener must be set separately.
         */
        @JvmStatic
        fun newInstance() = VoiceDialogFragment()

    }

}
