/*
 * Exposes TaTaKeyboardAwareView to React Native under that name, creating a new view for each JS
 * instance with the themed context.
 */
package com.ixratro.aigcstar.tata.rnmodule

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

class TaTaKeyboardAwareViewManager: SimpleViewManager<TaTaKeyboardAwareView>() {
    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): TaTaKeyboardAwareView {
        return TaTaKeyboardAwareView(reactContext)
    }
    companion object {
        const val REACT_CLASS = "TaTaKeyboardAwareView"
    }
}
