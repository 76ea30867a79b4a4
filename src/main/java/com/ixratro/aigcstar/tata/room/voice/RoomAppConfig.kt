package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeArray
import com.ixratro.aigcstar.tata.utils.toMap
import com.ixratro.aigcstar.tata.utils.toWritableMap
import com.netease.nimlib.sdk.NIMSDK
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * Sends a team read receipt for every converted message; a null list yields an empty array.
 */
fun transformMessage(list: List<IMMessage>?): WritableArray {
    val imArray: WritableArray = WritableNativeArray()
    list?.forEach {
        val map = it.attachStr.toMap().toWritableMap()
        map.putString("serverId", it.serverId.toString())
        // Milliseconds to whole seconds, truncated: 1999 ms becomes 1.0.
        map.putDouble("time", (it.time / 1000).toDouble())
        NIMSDK.getTeamService().sendTeamMessageReceipt(it)
        imArray.pushMap(map)
    }
    return imArray
}
