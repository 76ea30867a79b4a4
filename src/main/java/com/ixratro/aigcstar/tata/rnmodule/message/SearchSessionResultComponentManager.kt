/*
 * Exposes SearchSessionResultComponent to React Native with three string props. Each setter passes
 * its new value to configure together with the other two, as read from the view, so every call
 * gives configure a full set.
 */
package com.ixratro.aigcstar.tata.rnmodule.message

import com.ixtavan.tata.message.search.SearchSessionResultComponent
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class SearchSessionResultComponentManager : SimpleViewManager<SearchSessionResultComponent>() {
    override fun getName() = "SearchSessionResultComponent"

    override fun createViewInstance(reactContext: ThemedReactContext): SearchSessionResultComponent {
        return SearchSessionResultComponent(reactContext)
    }

    /**
     * React calls a separate setter for each changed prop, so one update that sets all three can
     * call configure three times, each with the values the view reports at that moment.
     */
    @ReactProp(name = "sessionId")
    fun setSessionId(view: SearchSessionResultComponent, sessionId: String) {
        view.configure(sessionId, view.messageId, view.anchorTime)
    }

    @ReactProp(name = "messageId")
    fun setMessageId(view: SearchSessionResultComponent, messageId: String) {
        view.configure(view.sessionId, messageId, view.anchorTime)
    }

    @ReactProp(name = "anchorTime")
    fun setAnchorTime(view: SearchSessionResultComponent, anchorTime: String) {
        view.configure(view.sessionId, view.messageId, anchorTime)
    }
}
