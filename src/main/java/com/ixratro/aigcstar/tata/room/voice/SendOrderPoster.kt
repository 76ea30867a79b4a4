/*
 * Posts the params' "orderInfo" string as a SendOrderEvent on the default EventBus and returns
 * nothing to JS.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.event.SendOrderEvent
import com.ixratro.aigcstar.tata.utils.cast
import org.greenrobot.eventbus.EventBus

object SendOrderPoster : ((Map<String, Any?>) -> Unit) {
    override fun invoke(it: Map<String, Any?>) {
        EventBus.getDefault().post(SendOrderEvent(it["orderInfo"].cast<String>()))
    }
}
