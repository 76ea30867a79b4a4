/*
 * Shows one chat message's text full screen, with emoji drawn as images and links made clickable,
 * and lets the user resize it. The start() helper launches it with the text and an a-tag flag, but
 * declines while certain other activities are alive. initData binds views, styles the system bars,
 * reads the extras and renders at CommonManager's stored zoom level, which runs from 0 to 6. The
 * size button opens ZoomCopyDialogFragment, and the level that dialog passes back through
 * onDataPass is persisted and re-rendered. Each render converts emoji at a level-scaled size, sets
 * up linkification, then sets the text size.
 */
package com.netease.nim.uikit.business.zoom

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtavan.tata.common.jockey.JockeyWebViewActivity
import com.ixtavan.tata.common.sp.CommonManager
import com.ixtavan.tata.common.utils.TouchDelegateUtil
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.common.webbrowser.WebBrowserActivity
import com.ixtavan.tata.common.webbrowser.hybrid.NoahWebViewActivity
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.netease.nim.uikit.business.session.emoji.MoonUtil

class MessageZoomCopyActivity : BaseActivity(), View.OnClickListener, ZoomCopyDialogFragment.OnDataPass {
    /**
     * Message text from the KEY_TEXT extra. initData finishes the screen when it is empty.
     */
    private var text = ""
    /**
     * Set from the KEY_CHECK_A_TAG extra. It decides how links are set up in setText and is passed
     * to TextViewUtils.setLinkClick.
     */
    private var checkATag = false

    private lateinit var zoomCopyText: TextView
    private lateinit var zoomCopyChangeTextSize: ImageView
    private lateinit var zoomCopyBack: ImageView
    private lateinit var zoomCopyRootLayout: ConstraintLayout

    override fun isUseCustomFontZoom(): Boolean {
        return false
    }

    override fun getLayout(): Int {
        return R.layout.activity_message_zoom_copy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initListener()
    }

    private fun initData() {
        zoomCopyText = findViewById(R.id.zoomCopyText)
        zoomCopyChangeTextSize = findViewById(R.id.zoomCopyChangeTextSize)
        zoomCopyBack = findViewById(R.id.zoomCopyBack)
        zoomCopyRootLayout = findViewById(R.id.zoomCopyRootLayout)
        ImmersionBar.with(this)
            .statusBarView(R.id.iv_red_packet_status_bar)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(!SkinManager.getInstance().isDarkMode)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
        // A missing extra becomes "", so the emptiness check below also catches a null text.
        text = intent.getStringExtra(KEY_TEXT) ?: ""
        if (TextUtils.isEmpty(text)) {
            Blog.e(TAG, "initData text:$text")
            // The return skips only the rest of initData. onCreate still calls initListener, which
            // is fine because the views are already bound above.
            finish()
            return
        }
        checkATag = intent.getBooleanExtra(KEY_CHECK_A_TAG, false)

        val zoomLevel: Int = CommonManager.getInstance().getZoomLevel()
        setText(zoomLevel)
    }

    /**
     * Order matters here: emoji conversion fills the TextView first, then links are applied to
     * that content, then the size is set.
     */
    private fun setText(zoomLevel: Int) {
        changeTextToEmojiDrawable(zoomLevel, text)
        // For flagged text containing a closing a-tag, only the autoLinkMask is set, for email and
        // phone. Otherwise Linkify runs on the current content and LinkMovementMethod is installed
        // so the links respond to taps.
        if (checkATag && text.contains("</a>")) {
            zoomCopyText.autoLinkMask = Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
        } else {
            Linkify.addLinks(zoomCopyText, Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
            zoomCopyText.movementMethod = LinkMovementMethod.getInstance()
        }
        TextViewUtils.setLinkClick(zoomCopyText, checkATag)
        setZoomSize(zoomLevel)
    }

    private fun initListener() {
        // Grows the tap area of each small icon by 20dp.
        TouchDelegateUtil.setTouchDelegate(zoomCopyChangeTextSize, dp2px(20f))
        zoomCopyChangeTextSize.setOnFastClickListener(this)
        TouchDelegateUtil.setTouchDelegate(zoomCopyBack, dp2px(20f))
        zoomCopyBack.setOnFastClickListener(this)
        // The root layout is also a click target, so that tapping outside the text clears its
        // focus.
        zoomCopyRootLayout.setOnFastClickListener(this)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (v === zoomCopyChangeTextSize) {
            val fragment: ZoomCopyDialogFragment = ZoomCopyDialogFragment.newInstance()
            fragment.show(supportFragmentManager, "ZoomCopyDialogFragment")
        } else if (v === zoomCopyBack) {
            finish()
        } else if (v === zoomCopyRootLayout) {
            zoomCopyText.clearFocus()
        }
    }

    /**
     * Callback from ZoomCopyDialogFragment. It persists and re-renders only when the chosen level
     * differs from the stored one, so picking the current level does nothing.
     */
    override fun onDataPass(position: Int) {
        Blog.d(TAG, "onDataPass: position:$position")
        if (CommonManager.getInstance().getZoomLevel() != position) {
            CommonManager.getInstance().setZoomLevel(position)
            setText(position)
        }
    }

    /**
     * Maps levels 0..6 to sp sizes from 14f to 28f, for example level 3 gives 22f. Any other level
     * falls back to 17f, the same size as level 1.
     */
    private fun setZoomSize(position: Int) {
        var zoomSize = 17f
        when (position) {
            0 -> zoomSize = 14f
            1 -> zoomSize = 17f
            2 -> zoomSize = 20f
            3 -> zoomSize = 22f
            4 -> zoomSize = 24f
            5 -> zoomSize = 26f
            6 -> zoomSize = 28f
        }
        zoomCopyText.textSize = zoomSize
    }

    /**
     * The emoji scale rises by 0.05 per level from 0.40, for example level 4 gives .60.
     * Out-of-range levels fall back to .45, the level 1 value. If no text is passed, it reuses the
     * TextView's current text, trimmed.
     */
    private fun changeTextToEmojiDrawable(zoomLevel: Int, text: String? = null) {
        var expressionSize = .45f
        when (zoomLevel) {
            0 -> expressionSize = .40f
            1 -> expressionSize = .45f
            2 -> expressionSize = .50f
            3 -> expressionSize = .55f
            4 -> expressionSize = .60f
            5 -> expressionSize = .65f
            6 -> expressionSize = .70f
        }
        var textCopy = text
        if (TextUtils.isEmpty(textCopy)) {
            textCopy = zoomCopyText.text.trim().toString()
        }
        MoonUtil.identifyCenterFaceExpression(
            this, zoomCopyText,
            textCopy, expressionSize
        )
    }

    companion object {
        const val TAG: String = "MessageZoomCopyActivity"
        private const val KEY_TEXT = "KEY_TEXT"
        private const val KEY_CHECK_A_TAG = "KEY_CHECK_A_TAG"
        @JvmStatic
        fun start(context: Context, text: String?, checkATag: Boolean) {
            if (webViewUrlPageExits() || personalPageExits(context) || robotPageExits()) {
                Blog.d(TAG, "start: webViewPageExits return")
                return
            }
            val intent = Intent(context, MessageZoomCopyActivity::class.java)
            intent.putExtra(KEY_TEXT, text)
            intent.putExtra(KEY_CHECK_A_TAG, checkATag)
            context.startActivity(intent)
        }


        /**
         * True when any of JockeyWebViewActivity, WebBrowserActivity or NoahWebViewActivity
         * exists, checked by simple class name in that order.
         */
        private fun webViewUrlPageExits(): Boolean {
            if (!ActivityUtils.getInstance()
                    .activityExists(JockeyWebViewActivity::class.java.simpleName)
            ) {
                return if (!ActivityUtils.getInstance()
                        .activityExists(WebBrowserActivity::class.java.simpleName)
                ) {
                    ActivityUtils.getInstance()
                        .activityExists(NoahWebViewActivity::class.java.simpleName)
                } else {
                    true
                }
            } else {
                return true
            }
        }

        private fun robotPageExits(): Boolean {
            // This check uses a literal class name rather than a class reference.
            return ActivityUtils.getInstance().activityExists("RobotDetailsActivity")
        }

        private fun personalPageExits(context: Context): Boolean {
            return false
        }
    }
}
