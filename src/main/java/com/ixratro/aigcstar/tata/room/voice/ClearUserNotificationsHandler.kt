/*
 * Replaces the value stored under "userBlockStatus" with an empty map through DefaultUtils, then
 * reports success to the promise.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success
import utils.DefaultUtils

internal object ClearUserNotificationsHandler : Function1<Promise, Unit>   {
    override fun invoke(it: Promise) {
        DefaultUtils.setDataByKey("userBlockStatus",emptyMap<String, Any>())
        success(it)
    }
}
