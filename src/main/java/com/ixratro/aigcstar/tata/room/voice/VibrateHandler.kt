/*
 * Vibrates for the duration JS gives when an activity is present, so 300.0 becomes 300. With no
 * activity it skips, and it always returns an empty string.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixratro.aigcstar.tata.utils.VibrationUtil
import com.ixratro.aigcstar.tata.utils.cast

internal object VibrateHandler : Function2<Map<String, Any?>, Activity?, Any?> {

    override fun invoke(params: Map<String, Any?>, activity: Activity?): Any? {
        activity?.let {
            VibrationUtil.vibrate(it, params["duration"].cast<Number>().toInt())
        }
        return ""
    }

}
