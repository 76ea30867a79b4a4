/*
 * Posts the params' "content" string to the default EventBus as a CommonExpressionsEvent, so every
 * subscriber to that event type receives it.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.event.CommonExpressionsEvent
import com.ixratro.aigcstar.tata.utils.cast
import org.greenrobot.eventbus.EventBus

object CommonExpressionsPoster : ((Map<String, Any?>) -> Unit) {
    override fun invoke(it: Map<String, Any?>) {
        EventBus.getDefault().post(CommonExpressionsEvent(it["content"].cast<String>()))
    }
}
