/*
 * Carries a map payload from a native view to React Native as a topChange event addressed to the
 * view tag given at construction.
 */
package com.ixratro.aigcstar.tata.rnmodule

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.RCTEventEmitter

class LayoutChangeEvent(
    viewId: Int,
    private val eventData: WritableMap
) : Event<LayoutChangeEvent>(viewId) {

    companion object {
        const val EVENT_NAME = "topChange"
    }

    override fun getEventName(): String = EVENT_NAME

    override fun dispatch(rctEventEmitter: RCTEventEmitter) {
        // Sends the stored map unchanged, so JS receives exactly what the sender built.
        rctEventEmitter.receiveEvent(viewTag, EVENT_NAME, eventData)
    }
}
