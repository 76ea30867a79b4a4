/*
 * Gives React Native three native modules and one view manager. Each is built fresh from the
 * context that React Native passes when it asks for this package's contents.
 */
package com.ixratro.aigcstar.tata.rnmodule

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.velvolor.actionsdk.GDTActionSDKModule

/** The app's native modules and view managers that InstantMessagePackage does not hold. */
class AppPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> = listOf(
        TaTaNativeModule(reactContext),
        TataCustomerGreetingModule(reactContext),
        GDTActionSDKModule(reactContext),
    )

    /**
     * The view manager is created without the context, unlike the modules.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
        listOf(TaTaKeyboardAwareViewManager())
}
