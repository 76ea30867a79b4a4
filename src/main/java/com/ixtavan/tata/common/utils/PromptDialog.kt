/*
 * Shows a centered, square prompt dialog with an icon and an optional message. The constructor
 * inflates the layout and fills the message and icon views. It then sizes and styles the window
 * before setting the content. setIcon and setMsg change those two views in place later. Cancelling
 * the dialog calls the supplied OnCancelCallback, and a focus change forces a layout pass when the
 * window was measured at zero size.
 */
package com.ixtavan.tata.common.utils

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.utils.dp2px

/**
 *【显示在屏幕中心】
 *【消息提示】
 */
class PromptDialog(context: Context, private var msg: String?, private var iconImage:Int, isCancel:Boolean = true,
                   callback: OnCancelCallback? = null) : Dialog(context, android.R.style.Theme) {

    private val inflater:LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val dialogView: View
    private val dialogTvMsg:TextView
    private val dialogImgIcon:ImageView

    init {
        dialogView = inflater.inflate(R.layout.common_prompt_dialog, null)
        dialogTvMsg = dialogView.findViewById(R.id.tv_msg)
        dialogImgIcon = dialogView.findViewById(R.id.iv_image)
        // A null or empty message leaves only the icon visible.
        if(TextUtils.isEmpty(msg)){
            dialogTvMsg.visibility = View.GONE
        }
        dialogTvMsg.text = msg
        dialogImgIcon.setImageResource(iconImage)
        
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(136f.dp2px(), 136f.dp2px())
        window?.setBackgroundDrawableResource(R.drawable.common_bg_prompt_dialog)
        window?.setGravity(Gravity.CENTER)
        // Outside touches never cancel; isCancel only decides whether cancelling, for example with
        // the back key, is allowed.
        setCanceledOnTouchOutside(false)
        setContentView(dialogView)
        setCancelable(isCancel)
        // Runs only on cancel, not on a plain dismiss() call, so closing the dialog from code does
        // not fire the callback.
        setOnCancelListener {
            // 监听取消回调
            callback?.dismiss()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val window = window
        if (hasFocus && window != null) {
            val decorView: View = window.decorView
            // If the decor view is still 0 wide or high after gaining focus, a fresh layout
            // request lets the dialog take its set size.
            if (decorView.height == 0 || decorView.width == 0) {
                decorView.requestLayout()
            }
        }
    }

    /**
     * 设置提示图标
     */
    fun setIcon(icon: Int) {
        dialogImgIcon.setImageResource(icon)
    }

    /**
     * 设置提示内容
     */
    fun setMsg(str: String) {
        dialogTvMsg.text = str
    }
}
