package com.ixratro.aigcstar.tata

import com.facebook.react.ReactActivityDelegate
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The JS app can't load on the test JVM (no bundle, no JS engine): a ReactActivity starts with no root view here. */
@Implements(ReactActivityDelegate::class)
class ShadowReactActivityDelegate {
    @Implementation
    protected fun loadApp(appKey: String?) {
    }
}
