/*
 * Requests a seat by passing "seatIndex", "exclusive" and an optional "ext" to
 * NEVoiceRoomKit.submitSeatRequest, then settles the promise from its callback with a plain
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
 * 申请上麦，调用 [NEVoiceRoomKit.submitSeatRequest]。
 */
class SubmitSeatRequestAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // seatIndex is read as any Number and truncated by toInt, so a double such as 2.0 becomes
        // 2; seatIndex and exclusive are forced non-null and throw when absent, while ext may be
        // null.
        NEVoiceRoomKit.getInstance().submitSeatRequest(
            params["seatIndex"].cast<Number>()!!.toInt(),
            params["exclusive"].cast<Boolean>()!!,
            params["ext"].cast<String?>(),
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
