package com.ixratro.aigcstar.tata.rnmodule.message

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers no native modules, only the chat and search view managers. Each must keep a distinct
 * getName for React Native to register them.
 */
class InstantMessagePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf<NativeModule>()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf<ViewManager<*, *>>(
            InstantMessageManager(reactContext),
            InstantMessageManagerTeacher(reactContext),
            InstantMessageP2PManager(reactContext),
            SearchComponentManager(),
            SearchSessionResultComponentManager(),
        )
    }
}
