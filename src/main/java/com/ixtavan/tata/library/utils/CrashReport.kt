/*
 * Crash-reporting entry points whose bodies report nothing. The shorter postCatchedException
 * overloads forward to the three-argument form, which only reads the current thread. The ANR and
 * user-data setters return at once.
 */
package com.ixtavan.tata.library.utils

import android.content.Context

object CrashReport {

    fun setAnrMonitorEnabled(isEnabled: Boolean) {
    }

    @JvmStatic
    fun postCatchedException(throwable: Throwable) {
        // Passes null for both the message and the extra data.
        postCatchedException(throwable, null, null)
    }

    @JvmStatic
    fun postCatchedException(throwable: Throwable, msg: String?) {
        postCatchedException(throwable, msg, null)
    }

    @JvmStatic
    fun postCatchedException(throwable: Throwable, extraMsg: String? = null, extraData: ByteArray? = null) {
        Thread.currentThread()
    }

    fun putUserData(context: Context, key: String, value: String) {}
    fun removeUserData(context: Context, key: String) {}
    fun setUserId(userId: String) {}


}
