/*
 * Rejects a pending seat request from the user named in the "account" entry by calling
 * NEVoiceRoomKit.rejectSeatRequest, then settles the promise from its callback with a plain
 * success or with the kit's code and message.
 */
package com.ixratro.aigcstar.tata.room.voice.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.TaTaMethodAction
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

/**
 * 拒绝上麦申请，调用 [NEVoiceRoomKit.rejectSeatRequest]。
 */
class RejectSeatRequestAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // The account is cast to String and forced non-null, so a missing entry throws here before
        // the kit is called.
        NEVoiceRoomKit.getInstance().rejectSeatRequest(
            params["account"].cast<String>()!!,
            object : NEVoiceRoomCallback<Unit> {
                override fun onSuccess(data: Unit?) {
                    promise.success()
                }

                override fun onFailure(code: Int, msg: String?) {
                    promise.reject(code, msg)
                }
            },
        )
    }
}
