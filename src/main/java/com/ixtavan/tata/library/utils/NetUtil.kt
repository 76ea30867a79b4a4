package com.ixtavan.tata.library.utils

import android.content.Context
import android.net.ConnectivityManager
import com.ixtavan.tata.library.config.AppConfig

/**
 * Whether the app's device has a connected network now.
 */
object NetUtil {
    fun isConnected(): Boolean {
        val cm = AppConfig.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
