/*
 * Posts a TextWarnEvent built from the params' "me" and "that" strings to the default EventBus.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.event.TextWarnEvent
import com.ixratro.aigcstar.tata.utils.cast
import org.greenrobot.eventbus.EventBus

object TextWarnPoster : ((Map<String, Any?>) -> Unit) {
    override fun invoke(it: Map<String, Any?>) {
        EventBus.getDefault()
            .post(TextWarnEvent(it["me"].cast<String>(), it["that"].cast<String>()))
    }
}
