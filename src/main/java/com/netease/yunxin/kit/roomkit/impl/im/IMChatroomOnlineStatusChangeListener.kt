/*
 * Receives the IM SDK's chatroom status-change data when online status changes.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData

interface IMChatroomOnlineStatusChangeListener {
    fun onIMChatroomOnlineStatusChanged(chatRoomStatusChangeData: ChatRoomStatusChangeData)
}
