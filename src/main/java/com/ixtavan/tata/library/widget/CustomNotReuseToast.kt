/*
 * Shows a toast with a custom layout, or a plain system toast while the top activity is finishing.
 * Each call cancels the previous custom toast and builds a new one, so only the latest message
 * stays on screen.
 */
package com.ixtavan.tata.library.widget

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ActivityUtils

object CustomNotReuseToast {
    /**
     * Keeps a strong reference to the last custom toast so that the next call can cancel it.
     */
    private var toast: Toast? = null

    fun show(message: String) {
        show(message, Toast.LENGTH_SHORT)
    }

    fun show(message: String, duration: Int, gravity: Int = Gravity.BOTTOM) {
        if (ActivityUtils.getInstance().isTopActivityFinishing()) {
            Toast.makeText(AppConfig.getApplication(), message, duration).show()
            return
        }
        toast?.cancel()
        toast = Toast(AppConfig.getApplication()).apply {
            setGravity(gravity, 0, 0)
            setView(View.inflate(AppConfig.getApplication(), R.layout.toast_custom, null))
            setDuration(duration)
            val titleTv: TextView? = view?.findViewById(R.id.tv_prompt)
            titleTv?.text = message
        }
        toast?.show()
    }
}
