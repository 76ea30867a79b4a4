/*
 * Opens the app store rating page for the React Native caller when an activity is available.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.AppStoreUtils

/**
 * RN端打开应用商店评分Action
 */
class RequestAppReviewAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        activity?.let { AppStoreUtils.openAppStoreForRating(it) }
        // Resolves as success even when there is no activity to open from.
        success(promise)
    }


}
