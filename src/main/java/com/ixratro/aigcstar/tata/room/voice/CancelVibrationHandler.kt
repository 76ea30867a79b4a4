/*
 * Stops vibration through VibrationUtil for the given activity, and ignores params.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixratro.aigcstar.tata.utils.VibrationUtil

internal object CancelVibrationHandler : Function2<Map<String, Any?>, Activity?, Any?> {

    override fun invoke(params: Map<String, Any?>, activity: Activity?): Any? {
        activity?.let {
            VibrationUtil.cancelVibration(it)
        }
        // The empty string comes back whether or not an activity was given.
        return ""
    }

}
