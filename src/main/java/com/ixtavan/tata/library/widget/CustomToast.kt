/*
 * Shows a centred toast with a custom text layout, like the result toast without the image, or a
 * plain system toast while the top activity is finishing.
 */
package com.ixtavan.tata.library.widget

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ActivityUtils
import java.lang.ref.WeakReference

object CustomToast {
    private var weakReference: WeakReference<Toast?>? = null

    fun show(message: String) {
        show(message, Toast.LENGTH_SHORT)
    }

    fun show(message: String, duration: Int) {
        if (ActivityUtils.getInstance().isTopActivityFinishing()) {
            Toast.makeText(AppConfig.getApplication(), message, duration).show()
            return
        }
        // Reuses the toast while the weak reference still holds it. Gravity is set only on
        // creation, so a reused toast keeps its centred position.
        var toast: Toast? = weakReference?.get()
        if (toast == null) {
            toast = Toast(AppConfig.getApplication()).apply {
                weakReference = WeakReference(this)
                setGravity(Gravity.CENTER, 0, 0)
            }
        }

        toast.setView(View.inflate(AppConfig.getApplication(), R.layout.toast_custom, null))
        toast.setDuration(duration)
        val tv = toast.view?.findViewById<TextView>(R.id.tv_prompt)
        tv?.text = message
        toast.show()
    }
}
