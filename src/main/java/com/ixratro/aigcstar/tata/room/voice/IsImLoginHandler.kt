/*
 * Answers synchronously whether IM is logged in: true only for StatusCode.LOGINED and false for
 * every other status. The params are ignored.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode

internal object IsImLoginHandler : Function1<Map<String, Any?>, Boolean> {
    override fun invoke(it: Map<String, Any?>): Boolean {
        return NIMClient.getStatus() == StatusCode.LOGINED
    }
}
