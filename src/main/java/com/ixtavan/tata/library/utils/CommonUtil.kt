/*
 * Top-level UI helpers for converting units, picking and showing toasts, and suppressing repeated
 * clicks. The toast helpers each send their work to the main thread before showing anything. The
 * string-resource overloads resolve text through AppConfig's application and then reuse the string
 * versions. isFastClick keeps file-level state that every caller shares.
 */
package com.ixtavan.tata.library.utils

import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.Toast
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.widget.CustomNotReuseToast
import com.ixtavan.tata.library.widget.CustomResultToast
import com.ixtavan.tata.library.widget.CustomToast
import com.ixtavan.tata.library.widget.TRTCToast

/**
 * Uses system display metrics, so no Context is needed, and toInt truncates: 1.5 dp at density
 * 2.75 gives 4.125, which becomes 4.
 */
fun dp2px(dpValue: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().displayMetrics).toInt()
}

@JvmName("floatDp2px")
fun Float.dp2px(): Int = dp2px(this)

fun dp2pxFloat(dpValue: Float): Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().displayMetrics)
}

/**
 * Scales by the given context's metrics, which include the user's font scale, and then truncates
 * to Int.
 */
fun sp2px(context: Context, spValue: Float): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics).toInt()
}

fun getStatusBarHeight(context: Context): Int {
    // Looks up the platform's own status_bar_height dimension by name at runtime.
    val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return context.resources.getDimensionPixelSize(resId)
}

fun showToast(strId: Int) {
    val str = AppConfig.getApplication().getString(strId)
    showToast(str)
}

/**
 * Both plain showToast overloads show the exclamation-mark icon through showImageToast.
 */
fun showToast(content: String?, duration: Int) = showImageToast(content = content, iconImage = R.drawable.library_icon_exclamatory_mark, duration = duration)

fun showToast(content: String?) = showImageToast(content = content, iconImage = R.drawable.library_icon_exclamatory_mark)

fun showImageToast(content: String?, iconImage: Int) = showImageToast(content = content, iconImage = iconImage, duration = Toast.LENGTH_SHORT)

fun showTextToast(content: String?, longDuring: Boolean = false) {
    AppExecutors.getInstance().mainThread().execute {
        // A null content is shown as an empty string.
        TRTCToast.show(content ?: "", if (longDuring) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    }
}

fun showTextToast(strId: Int, longDuring: Boolean = false) {
    showTextToast(AppConfig.getApplication().getString(strId), longDuring)
}

@Suppress("JavaMethodsConventionResolve")
fun showImageToast(content: String? = "null", iconImage: Int, duration: Int) {
    // Content longer than five characters goes to CustomToast without an icon, while shorter text
    // or null uses the icon toast; "Saved" (5 chars) gets the icon, "Network error" does not.
    if (content != null && content.length > 5) {
        // Shows immediately on the main thread and otherwise posts through AppConfig.handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CustomToast.show(content, duration)
        } else {
            AppConfig.handler.post { CustomToast.show(content, duration) }
        }
    } else {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            CustomResultToast.show(content, iconImage, duration)
        } else {
            AppConfig.handler.post { CustomResultToast.show(content, iconImage, duration) }
        }
    }
}

fun showTextToastLxBottom(content: String?, longDuring: Boolean = false) {
    AppExecutors.getInstance().mainThread().execute {
        CustomNotReuseToast.show(content ?: "", if (longDuring) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
    }
}

/**
 * Same as the bottom variant except that the toast is centered on screen.
 */
fun showTextToastLxCenter(content: String?, longDuring: Boolean = false) {
    AppExecutors.getInstance().mainThread().execute {
        CustomNotReuseToast.show(content
                ?: "", if (longDuring) Toast.LENGTH_LONG else Toast.LENGTH_SHORT, Gravity.CENTER)
    }
}

//判断是否快速点击
private var lastClickTime: Long = 0

//最小点击时间
private val MIN_CLICK_DELAY_TIME = 500
/**
 * Returns true when called within 500 ms of the last accepted click. Only accepted clicks update
 * lastClickTime: after a click accepted at t=1000, a call at t=1300 returns true and t=1550
 * returns false and resets the mark to 1550.
 */
fun isFastClick(): Boolean {
    var flag = false
    val curTime = System.currentTimeMillis()
    if (curTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
        flag = true
    } else {
        lastClickTime = curTime
    }
    Log.d("FastClick", flag.toString())
    return flag
}
