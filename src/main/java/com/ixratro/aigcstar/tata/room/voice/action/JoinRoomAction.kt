/*
 * Joins a voice room: it needs a non-null Activity, builds NEJoinVoiceRoomParams from the "params"
 * entry, and calls NEVoiceRoomKit.joinRoom with default options. Both callbacks log the thread and
 * the time since the call started. On success, a single file-level network listener is registered
 * with NetworkUtils before the promise resolves, and from then on it forwards connectivity changes
 * to proxyInstance.
 */
package com.ixratro.aigcstar.tata.room.voice.action

import android.app.Activity
import com.blankj.utilcode.util.NetworkUtils
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.room.voice.proxyInstance
import com.ixratro.aigcstar.tata.rnmodule.action.TaTaMethodAction
import com.ixratro.aigcstar.tata.rnmodule.action.fail404Activity
import com.ixratro.aigcstar.tata.rnmodule.action.failUnKnown
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.rnmodule.action.successRtc
import com.ixratro.aigcstar.tata.utils.gsonInstance
import com.ixratro.aigcstar.tata.utils.toJsonString
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

/**
 * 加入语聊房间，调用 [NEVoiceRoomKit.joinRoom]。
 *
 * 需要当前 [Activity]，为 null 时直接失败返回。
 */
class JoinRoomAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        // The Activity check runs before parameter parsing, so a call without an Activity is
        // rejected even when its parameters are valid.
        if (activity == null) {
            promise.fail404Activity("joinRoom")
            return
        }

        // The parameters are parsed as in room creation: a missing entry and a gson error both
        // give null.
        val roomParams = params["params"]?.let {
            val json = it.toJsonString()
            runCatching { gsonInstance.fromJson(json, NEJoinVoiceRoomParams::class.java) }.getOrNull()
        }
        if (roomParams == null) {
            promise.failUnKnown("请检查参数！")
            return
        }

        val options = NEJoinVoiceRoomOptions()
        // Taken before the call so each callback can log how long the join took; a callback 1.25
        // seconds later logs cost=1250ms.
        val startTs = System.currentTimeMillis()
        VoiceRoomLog.i(
            TAG,
            "joinRoom invoke, thread=${Thread.currentThread().name}, roomUuid=${roomParams.roomUuid}",
        )

        NEVoiceRoomKit.getInstance().joinRoom(
            roomParams,
            options,
            object : NEVoiceRoomCallback<Unit> {
                override fun onSuccess(data: Unit?) {
                    VoiceRoomLog.i(
                        TAG,
                        "joinRoom onSuccess, thread=${Thread.currentThread().name}, " +
                            "cost=${System.currentTimeMillis() - startTs}ms",
                    )
                    // The listener is registered before the promise resolves, so network events
                    // can reach proxyInstance as soon as the join is reported; a failed join never
                    // registers it.
                    NetworkUtils.registerNetworkStatusChangedListener(networkStateListener)
                    promise.successRtc()
                }

                override fun onFailure(code: Int, msg: String?) {
                    VoiceRoomLog.w(
                        TAG,
                        "joinRoom onFailure code=$code msg=$msg, thread=${Thread.currentThread().name}, " +
                            "cost=${System.currentTimeMillis() - startTs}ms",
                    )
                    promise.reject(code, msg)
                }
            },
        )
    }
}

private const val TAG = "JoinRoomAction"

/**
 * One shared listener object for the process, so every successful join hands the same instance to
 * NetworkUtils; the connected network type is reported by its enum name.
 */
private val networkStateListener = object : NetworkUtils.OnNetworkStatusChangedListener {
    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        proxyInstance.onConnected(networkType.name)
    }

    override fun onDisconnected() {
        proxyInstance.onDisconnected()
    }
}
