/*
 * Stops vibration through NotificationHelper for the given activity; params are never read.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixratro.aigcstar.tata.utils.NotificationHelper

internal object StopVibrationHandler : Function2<Map<String, Any?>, Activity?, Any> {
    override fun invoke(it: Map<String, Any?>, act: Activity?): Any {
        // Does nothing when the activity is null.
        act?.let { NotificationHelper.stopVibration(it) }
        // An empty string comes back in every case.
        return ""
    }
}
