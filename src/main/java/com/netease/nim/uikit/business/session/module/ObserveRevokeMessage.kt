/*
 * Declares a one-method callback interface that receives an IMMessage to handle as revoked.
 */
package com.netease.nim.uikit.business.session.module

import com.netease.nimlib.sdk.msg.model.IMMessage

interface ObserveRevokeMessage {
    fun revokeMessage(message: IMMessage)
}
