/*
 * Shows a text toast in the normal layout, anchored to the bottom and raised by a fifth of the
 * screen height, or a plain system toast while the top activity is finishing. No reference is
 * kept, so these toasts are never cancelled or reused.
 */
package com.ixtavan.tata.library.widget

import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.ActivityUtils

object TRTCToast {

    fun show(message: String) {
		show(message, Toast.LENGTH_SHORT)
    }

	fun show(message: String, duration: Int) {
		if (ActivityUtils.getInstance().isTopActivityFinishing()) {
			Toast.makeText(AppConfig.getApplication(), message, duration).show()
			return
		}

		val toast = Toast(AppConfig.getApplication())
		val metrics = AppConfig.getApplication().resources.displayMetrics
		// On a display 2000 pixels tall, the toast sits 400 pixels above the bottom edge.
		toast.setGravity(Gravity.BOTTOM, 0, (metrics.heightPixels * 0.2).toInt())
		toast.setView(View.inflate(AppConfig.getApplication(), R.layout.toast_normal, null))
		toast.setDuration(duration)
		val tv = toast.view?.findViewById<TextView>(R.id.tv_prompt)
		tv?.text = message
		toast.show()
	}

}
