/*
 * Shows a centred toast that pairs a message with an image resource, or a plain system toast while
 * the top activity is finishing. The Toast object is held only through a weak reference and is
 * reused while it is still reachable, but its view is inflated again on every call.
 */
package com.ixtavan.tata.library.widget

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ActivityUtils
import java.lang.ref.WeakReference

object CustomResultToast {
    /**
     * Because the reference is weak, a toast held nowhere else may be collected, and the next call
     * then creates and centres a new one.
     */
    private var weakReference: WeakReference<Toast?>? = null

    fun show(message: String?, resultImage: Int) {
        show(message, resultImage, Toast.LENGTH_SHORT)
    }

    fun show(message: String?, resultImage: Int, duration: Int) {
        if (ActivityUtils.getInstance().isTopActivityFinishing()) {
            Toast.makeText(AppConfig.getApplication(), message, duration).show()
            return
        }
        var toast: Toast? = weakReference?.get()
        if (toast == null) {
            toast = Toast(AppConfig.getApplication()).apply {
                weakReference = WeakReference(this)
                setGravity(Gravity.CENTER, 0, 0)
            }
        }

        toast.setView(
            View.inflate(AppConfig.getApplication(), R.layout.toast_result_custom, null)
        )
        toast.setDuration(duration)
        val tv = toast.view?.findViewById<TextView>(R.id.tv_prompt)
        val image = toast.view?.findViewById<ImageView>(R.id.iv_image)
        tv?.text = message
        image?.setImageResource(resultImage)
        toast.show()
    }
}
