/*
 * Creates a voice room: the "params" entry is turned into JSON and parsed into
 * NECreateVoiceRoomParams, then passed with default options to NEVoiceRoomKit.createRoom, whose
 * callback settles the promise with the room info as JSON or with the kit's error code and
 * message.
 */
package com.ixratro.aigcstar.tata.room.voice.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.TaTaMethodAction
import com.ixratro.aigcstar.tata.rnmodule.action.failUnKnown
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.rnmodule.action.successRtc
import com.ixratro.aigcstar.tata.utils.gsonInstance
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo

/**
 * 创建语聊房间，调用 [NEVoiceRoomKit.createRoom]。
 */
class CreateRoomAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // A missing "params" entry and a gson parse error both end as null here, because
        // runCatching swallows the exception, so the single check below covers both cases.
        val roomParams = params["params"]?.let {
            val json = it.toJsonString()
            runCatching { gsonInstance.fromJson(json, NECreateVoiceRoomParams::class.java) }.getOrNull()
        }
        if (roomParams == null) {
            promise.failUnKnown("请检查参数！")
            return
        }

        NEVoiceRoomKit.getInstance().createRoom(
            roomParams,
            NECreateVoiceRoomOptions(),
            object : NEVoiceRoomCallback<NEVoiceRoomInfo> {
                override fun onSuccess(data: NEVoiceRoomInfo?) {
                    // A null room info on success is passed on as null rather than as a JSON
                    // string.
                    promise.successRtc(data?.toJsonString())
                }

                override fun onFailure(code: Int, msg: String?) {
                    promise.reject(code, msg)
                }
            },
        )
    }
}
