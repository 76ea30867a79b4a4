/*
 * Logging facade that writes each message to Android logcat and, for most levels, also to GTLog.
 * Every tagged overload has a single-argument twin that falls back to the shared default tag. The
 * i, d and w levels pass type 11 to logan, e passes type 1, and n passes type 12, so GTLog entries
 * can be told apart by level group. Only v stays logcat-only.
 */
package com.ixtavan.tata.library.utils

import android.util.Log
import com.callaria.gtlog.GTLog
import java.text.SimpleDateFormat
import java.util.Date

object Blog {
    private const val TAG = "lingxi-ei"

    @JvmStatic
    fun i(tag: String, content: String) {
        Log.i(tag, content)

        logan(tag = tag, content = content, type = 11)
    }

    @JvmStatic
    fun i(content: String) {
        i(tag = TAG, content = content)
    }

    @JvmStatic
    fun v(tag: String, content: String) {
        Log.v(tag, content)
    }

    @JvmStatic fun v(content: String) = v(tag = TAG, content = content)

    @JvmStatic
    fun d(tag: String, content: String) {
        Log.d(tag, content)

        logan(tag = tag, content = content, type = 11)
    }

    @JvmStatic fun d(content: String) = d(tag = TAG, content = content)

    @JvmStatic
    fun w(tag: String, content: String) {
        Log.w(tag, content)

        logan(tag = tag, content = content, type = 11)
    }

    @JvmStatic fun w(content: String) = w(tag = TAG, content = content)

    @JvmStatic
    fun e(tag: String, content: String) {
        Log.e(tag, content)

        // Errors use type 1 instead of the 11 shared by i, d and w.
        logan(tag = tag, content = content, type = 1)
    }

    @JvmStatic fun e(content: String) = e(tag = TAG, content = content)

    /**
     * Forwards to GTLog.flush so buffered entries are written out.
     */
    @JvmStatic fun flush() {
        GTLog.flush()
    }

    @JvmStatic fun n(content: String) {
        // n ignores any caller tag and always logs under "okhttp" with type 12.
        val tag = "okhttp"
        Log.d(tag, content)
        logan(tag, content = content, type = 12)
    }

    /**
     * Prefixes the tag with a millisecond timestamp taken at call time before handing it to
     * GTLog.w.
     */
    fun logan(tag: String, content: String, type: Int) {
        GTLog.w(
            type,
            "[${SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Date())}] $tag",
            content
        )
    }
}
