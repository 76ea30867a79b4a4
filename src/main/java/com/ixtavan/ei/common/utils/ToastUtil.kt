package com.ixtavan.ei.common.utils

import android.view.Gravity
import android.widget.Toast
import com.ixtavan.ei.common.config.AppConfig

/**
 * A short toast near the top of the screen.
 */
fun showToastOnTop(content: String) {
    val toast = Toast.makeText(AppConfig.getApplication(), content, Toast.LENGTH_SHORT)
    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, 200)
    toast.show()
}
