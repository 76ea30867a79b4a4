package com.ixratro.aigcstar.tata.rnmodule.message

import android.widget.FrameLayout
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewGroupManager

/**
 * Registers no native modules, only the three chat view managers. Each must keep a distinct
 * getName for React Native to register them.
 */
class InstantMessagePackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf<NativeModule>()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewGroupManager<FrameLayout>> {
        return listOf<ViewGroupManager<FrameLayout>>(
            InstantMessageManager(reactContext),
            InstantMessageManagerTeacher(reactContext),
            InstantMessageP2PManager(reactContext),
        )
    }
}
