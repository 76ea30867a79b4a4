/*
 * Clears notifications through NotificationHelper for the given activity and passes on the
 * stopService flag.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixratro.aigcstar.tata.utils.NotificationHelper
import com.ixratro.aigcstar.tata.utils.cast

internal object ClearNotificationHandler : Function2<Map<String, Any?>, Activity?, Any> {
    override fun invoke(params: Map<String, Any?>, act: Activity?): Any {
        try {
            // A missing or null stopService becomes false, and any Exception thrown here is
            // swallowed, so "" is returned in every case.
            act?.let { NotificationHelper.clearNotification(it,cast(params["stopService"]?:false)) }
        } catch (e: Exception) {
        }
        return ""
    }
}
