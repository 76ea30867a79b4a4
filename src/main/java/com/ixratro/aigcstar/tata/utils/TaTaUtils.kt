/*
 * Two UI helpers: copying plain text to the system clipboard through the application context, and
 * showing a toast with a custom layout. showToast keeps the last toast in a field and cancels it
 * first, so quick repeated calls replace the toast instead of queueing. All toast work is launched
 * on mainScope.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.ei.common.config.AppConfig
import com.ixratro.aigcstar.tata.R
import kotlinx.coroutines.launch

object TaTaUtils {

    /**
     * Read and written only inside mainScope launches in showToast.
     */
    private var toast: Toast? = null

    // 复制文本到剪贴板的函数
    fun copyTextToClipboard(text: String) {
        // 获取系统服务 ClipboardManager
        val clipboard = AppConfig.application.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建一个ClipData，内容为要复制的文本
        val clip = ClipData.newPlainText("label", text)
        // 设置为主剪贴项
        clipboard.setPrimaryClip(clip)
    }

    /**
     * position 0 shows the toast at the top, 1 in the center, and any other value at the bottom;
     * duration goes straight to setDuration. Failures while setting up or showing are swallowed,
     * and the field still holds that unshown toast.
     */
    fun showToast(context: Context, message: String, duration: Int, position: Int) {
        GlobalCoroutineScope.mainScope.launch {
            toast?.cancel()
            // 获取LayoutInflater
            val inflater = LayoutInflater.from(context)
            // Inflate the custom layout
            val layout: View = inflater.inflate(R.layout.custom_toast, null)
            layout.findViewById<TextView>(R.id.toast_text)!!.text = message
            // The Toast is created with the application context, while the layout is inflated from
            // the given context.
            toast = Toast(context.applicationContext).apply {
                try {
                    setDuration(duration)
                    val gravity = when (position) {
                        0 -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        1 -> Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                        else -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                    }
                    setGravity(gravity, 0, 0)
                    setView(layout)
                    show()
                }catch (e: Exception) {}
            }
        }
    }
}
