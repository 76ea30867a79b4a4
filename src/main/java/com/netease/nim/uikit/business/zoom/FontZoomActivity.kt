/*
 * Previews and saves the chat font zoom level as a choice among three levels, 0 to 2. initView
 * reads the stored level, clamps it into that range and places the FontSizeView slider there. Each
 * slider change goes through setZoomSize, which resizes three sample message texts and records the
 * position in fontZoomLevelSelected. Only the right title button writes that field back to
 * AppConfigManager and recreates the main screen. The left button just goes back, so nothing is
 * saved.
 */
package com.netease.nim.uikit.business.zoom

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.provider.RouterPath
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.MainActivityUtil
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.manager.AppConfigManager
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.common.ui.widget.FontSizeView

@Route(path = RouterPath.MESSAGE_FONT_ZOOM)
class FontZoomActivity : BaseActivity() {
    /**
     * Cancel button: it only calls onBackPressed, so a level picked on the slider is dropped and
     * the stored zoom level stays as it was.
     */
    override fun getLeftView(context: Context): View {
        val textView = TextView(context)
        textView.text = context.getString(R.string.cancel)
        TextViewCompat.setTextAppearance(textView, R.style.contact_TitleCloseText)
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.onClick(v)
                onBackPressed()
            }
        })
        return textView
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(resources.getString(R.string.common_tab_info_font), this)
    }

    /**
     * Complete button: it persists fontZoomLevelSelected, asks MainActivityUtil to return to and
     * recreate the main screen, then closes this screen.
     */
    override fun getRightView(context: Context): View {
        val textView = TextView(context)
        textView.text = context.getString(R.string.common_complete)
        TextViewCompat.setTextAppearance(textView, R.style.me_TitleSaveText)
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Tracker.onClick(v)
                // If the slider was never moved, this saves the clamped stored level, because
                // initView seeded the field with it.
                AppConfigManager.getInstance().setFontZoomLevel(fontZoomLevelSelected)
                MainActivityUtil.returnToMainAndRecreate(this@FontZoomActivity)
                onBackPressed()
            }
        })
        return textView
    }

    override fun getLayout(): Int {
        return R.layout.activity_font_zoom
    }

    /**
     * Returns false, so this screen does not opt in to custom font zoom.
     */
    override fun isUseCustomFontZoom(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private lateinit var fontZoomView: FontSizeView
    private lateinit var fontMyAvatar: RoundedImageView
    private lateinit var fontSenderMsgOneBg: ImageView
    private lateinit var fontSenderMsgTwoBg: ImageView
    private lateinit var fontMyMsg: TextView
    private lateinit var fontSenderMsgOne: TextView
    private lateinit var fontSenderMsgTwo: TextView

    /**
     * Binds the sample views, then seeds fontZoomLevelSelected before the slider callback is
     * attached and the slider's default position is set.
     */
    private fun initView() {
        fontZoomView = findViewById(R.id.fontZoomView)
        fontMyAvatar = findViewById(R.id.fontMyAvatar)
        fontSenderMsgOneBg = findViewById(R.id.fontSenderMsgOneBg)
        fontSenderMsgTwoBg = findViewById(R.id.fontSenderMsgTwoBg)
        fontMyMsg = findViewById(R.id.fontMyMsg)
        fontSenderMsgOne = findViewById(R.id.fontSenderMsgOne)
        fontSenderMsgTwo = findViewById(R.id.fontSenderMsgTwo)
        // Keep the stored level within the slider's range of 0..2
        var zoomLevel: Int = AppConfigManager.getInstance().getFontZoomLevel()
        // For example, a stored 5 becomes 2 and a stored -1 becomes 0.
        if (zoomLevel > 2) {
            zoomLevel = 2
        } else if (zoomLevel < 0) {
            zoomLevel = 0
        }
        fontZoomLevelSelected = zoomLevel

        fontZoomView.setChangeCallbackListener { position ->
            Blog.d(TAG, "position: $position")
            setZoomSize(position)
        }
        fontZoomView.setDefaultPosition(fontZoomLevelSelected)
        val avatarUrl: String? = AuthManager.getInstance().currentUserInfo.avatar
        // Shows the current user's avatar on the sample outgoing message.
        Glide.with(this).load(avatarUrl).into(fontMyAvatar)
        setMsgBackground()
    }

    /**
     * Last level chosen on the slider. Both initView and setZoomSize write it, and the Complete
     * button reads it.
     */
    private var fontZoomLevelSelected = 0

    /**
     * Both incoming sample bubbles share one background, picked by whether the skin is in dark
     * mode.
     */
    private fun setMsgBackground() {
        val id: Int = if (SkinManager.getInstance().isDarkMode()) {
            R.drawable.common_nim_message_left_bg_dark
        } else {
            R.drawable.nim_message_item_left_selector
        }
        fontSenderMsgOneBg.setBackgroundResource(id)
        fontSenderMsgTwoBg.setBackgroundResource(id)
    }

    /**
     * Maps the slider position to a text size in sp, for example position 1 gives 21f. A position
     * outside 0..2 keeps 17f but is still stored as the selected level.
     */
    private fun setZoomSize(position: Int) {
        var zoomSize = 17f
        when (position) {
            0 -> zoomSize = 17f
            1 -> zoomSize = 21f
            2 -> zoomSize = 25f
        }
        fontZoomLevelSelected = position
        fontMyMsg.textSize = zoomSize
        fontSenderMsgOne.textSize = zoomSize
        fontSenderMsgTwo.textSize = zoomSize
    }

    companion object {
        private const val TAG = "FontZoomActivity"
    }
}
