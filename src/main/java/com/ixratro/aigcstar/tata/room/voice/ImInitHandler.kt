/*
 * Prepares and starts the IM SDK from JS params. It stores the app key, message business ids and
 * anti-spam sub-labels in shared globals, then starts SDK init on the main coroutine scope.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.nim.demo.NimSDKOptionConfig
import com.netease.nim.uikit.business.session.fragment.MessageSender
import com.netease.nim.uikit.business.session.helper.AntiSpamHelper
import kotlinx.coroutines.launch

internal object ImInitHandler : Function2<Map<String, Any?>, Promise, Unit> {

    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        // These assignments run synchronously before the launch below, so every global is already
        // set when the coroutine starts.
        NimSDKOptionConfig.yxAppKey= params["yxAppKey"].cast<String>()
        MessageSender.BID_TEXT = params["bidText"].cast()
        MessageSender.BID_IMG = params["bidImg"].cast()
        MessageSender.BID_AUDIO = params["bidAudio"].cast()
        MessageSender.BID_TEXT_USER = params["bidTextUser"].cast()
        MessageSender.BID_IMG_USER = params["bidImgUser"].cast()
        MessageSender.BID_AUDIO_USER = params["bidAudioUser"].cast()
        AntiSpamHelper.setAdvertisingSubLabels(params["antiSpamAdSubLabels"].cast())
        // Only the init completion callback resolves the promise. Nothing here rejects it, so if
        // that callback never runs, the JS call stays pending.
        GlobalCoroutineScope.mainScope.launch {
            NimInIt.initNimSDK(
                AppConfig.application,
                params["yxUserId"].cast<String>(),
                params["imToken"].cast<String>()
            ) {
                success(promise)
            }
        }
    }

}
