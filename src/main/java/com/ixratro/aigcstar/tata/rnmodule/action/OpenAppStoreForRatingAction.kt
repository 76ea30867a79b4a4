/*
 * Opens the app's store page, using the application context when no activity is passed, and
 * resolves the promise right after the call returns without waiting on the store.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.config.AppConfig
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.AppStoreUtils

class OpenAppStoreForRatingAction : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        AppStoreUtils.openAppInStore(activity ?: AppConfig.application)
        promise.success()
    }
}
