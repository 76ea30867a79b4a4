/*
 * Posts the params' "orderInfo" string to the default EventBus as a SendOrderEvent, then resolves
 * the promise, so JS learns only that the event was posted.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.event.SendOrderEvent
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.ixratro.aigcstar.tata.utils.cast
import org.greenrobot.eventbus.EventBus

object SendOrderAndResolve : ((Map<String, Any?>, Promise) -> Unit) {
    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        EventBus.getDefault().post(SendOrderEvent(params["orderInfo"].cast<String>()))
        promise.success()
    }
}
