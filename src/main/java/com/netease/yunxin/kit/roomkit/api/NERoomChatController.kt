package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType
import com.netease.yunxin.kit.roomkit.impl.model.NERoomHistoryMessageSearchOption

/**
 * 聊天控制器
 */
interface NERoomChatController : NEBaseController {
    /**
     * 发送文本消息，默认发送IM消息设置
     *
     * @param message         发送的消息
     */
    fun sendBroadcastTextMessage(
        message: String,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送文本消息，默认发送IM消息设置
     *
     * @param message         发送的消息
     * @param chatroomType         发送的聊天室类型
     */

    fun sendBroadcastTextMessage(
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送文本消息，默认发送IM消息设置
     *
     * @param message         发送的消息
     * @param chatroomType         发送的聊天室类型
     * @param senderExt         自定义发送的消息的扩展信息
     */
    fun sendBroadcastTextMessage(
        message: String,
        chatroomType: NEChatroomType,
        senderExt: Map<String, Any>,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送自定义消息，默认发送IM消息设置
     *
     * @param message        消息文本
     * @param callback         返回聊天信息
     */

    fun sendBroadcastCustomMessage(
        message: String,
        callback: NECallback<NERoomChatMessage?>
    )

    /**
     * 发送自定义消息，默认发送IM消息设置
     *
     * @param message          消息文本
     * @param  chatroomType         发送的聊天室类型
     * @param callback         返回聊天信息
     */
    fun sendBroadcastCustomMessage(
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>
    )



    /**
     * 给成员发送文本消息，默认发送IM消息设置
     *
     * @param userUuid        信息接收者
     * @param message         发送的消息
     * @param callback         结果回调，成功后返回聊天消息
     */
    fun sendDirectTextMessage(
        userUuid: String,
        message: String,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 给成员发送文本消息，默认发送IM消息设置
     *
     * @param userUuid        信息接收者
     * @param message         发送的消息
     * @param chatroomType         发送的聊天室类型
     * @param callback         结果回调，成功后返回聊天消息
     */
    fun sendDirectTextMessage(
        userUuid: String,
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 给成员发送文本消息，默认发送IM消息设置
     *
     * @param userUuid        信息接收者
     * @param message         发送的消息
     * @param chatroomType         发送的聊天室类型
     * @param senderExt         自定义发送的消息的扩展信息
     */
    fun sendDirectTextMessage(
        userUuid: String,
        message: String,
        chatroomType: NEChatroomType,
        senderExt: Map<String, Any>,
        callback: NECallback<NERoomChatMessage?>? = null
    )


    /**
     * 设置成员聊天的禁言状态
     *
     * @param userUuid         成员userId
     * @param duration     禁言时长,单位:秒，值为0取消禁言，值大于0禁言
     * @param notifyExt             通知扩展字段，用于扩展禁言通知信息的扩展字段
     */
    fun banMemberChat(
        userUuid: String,
        duration: Long,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 解除成员聊天禁言状态
     *
     *
     * @param userUuid         成员userId
     * @param notifyExt             通知扩展字段，用于扩展禁言通知信息的扩展字段
     */
    fun unbanMemberChat(
        userUuid: String,
        notifyExt: String,
        callback: NECallback<Unit>? = null
    )

    /**
     * 获取成员聊天禁言列表
     *
     */
    fun getChatBannedMembers(callback: NECallback<List<NERoomMember>>)

    /**
     * 给群组成员发送文本消息
     *
     * @param userUuids         成员userId列表
     * @param message               发送的消息
     * @param callback         结果回调，成功后返回聊天消息
     */
    fun sendGroupTextMessage(
        userUuids: List<String>,
        message: String,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 给群组成员发送文本消息
     *
     * @param userUuids         成员userId列表
     * @param message               发送的消息
     * @param chatroomType         发送的聊天室类型
     * @param callback         结果回调，成功后返回聊天消息
     */
    fun sendGroupTextMessage(
        userUuids: List<String>,
        message: String,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 给群组成员发送文本消息
     *
     * @param userUuids         成员userId列表
     * @param message               发送的消息
     * @param chatroomType         发送的聊天室类型
     * @param senderExt         自定义发送的消息的扩展信息
     * @param callback         结果回调，成功后返回聊天消息
     */
    fun sendGroupTextMessage(
        userUuids: List<String>,
        message: String,
        chatroomType: NEChatroomType,
        senderExt: Map<String, Any>,
        callback: NECallback<NERoomChatMessage?>
    )

    /**
     * 离开聊天室
     */
    fun leaveChatroom(callback: NECallback<Unit>? = null)

    /**
     * Leaves the chatroom of the given type. The callback defaults to null, so callers may ignore
     * the result.
     */
    fun leaveChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>? = null)

    /**
     * 加入聊天室
     */
    fun joinChatroom(callback: NECallback<Unit>? = null)

    /**
     * 加入聊天室
     */
    fun joinChatroom(chatroomType: NEChatroomType, callback: NECallback<Unit>? = null)

    /**
     * 发送图片消息
     *
     * @param messageUuid      消息标识
     * @param imagePath        图片本地或网络路径
     * @param userUuids        成员userId列表
     */
    fun sendImageMessage(
        messageUuid: String,
        imagePath: String,
        userUuids: List<String>,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送图片消息
     *
     * @param messageUuid      消息标识
     * @param imagePath        图片本地或网络路径
     * @param userUuids        成员userId列表
     * @param chatroomType         发送的聊天室类型
     */
    fun sendImageMessage(
        messageUuid: String,
        imagePath: String,
        userUuids: List<String>,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送文件消息
     *
     * @param messageUuid      消息标识
     * @param filePath          文件本地或网络路径
     * @param userUuids        成员userId列表
     */
    fun sendFileMessage(
        messageUuid: String,
        filePath: String,
        userUuids: List<String>,
        callback: NECallback<NERoomChatMessage?>? = null
    )

    /**
     * 发送文件消息
     *
     * @param messageUuid      消息标识
     * @param filePath          文件本地或网络路径
     * @param userUuids        成员userId列表
     * @param chatroomType         发送的聊天室类型
     */
    fun sendFileMessage(
        messageUuid: String,
        filePath: String,
        userUuids: List<String>,
        chatroomType: NEChatroomType,
        callback: NECallback<NERoomChatMessage?>? = null
    )


    /**
     * 下载聊天消息图片或者文件。
     * @param messageUuid 消息标识
     */
    fun downloadAttachment(messageUuid: String, callback: NECallback<Unit>? = null)

    /**
     * 中断下载聊天消息图片或者文件。
     * @param messageUuid 消息标识
     */
    fun cancelDownloadAttachment(messageUuid: String, callback: NECallback<Unit>? = null)


    /**
     * 撤回聊天室消息
     */
    @Deprecated("use recallChatroomMessage")
    fun recallChatroomMessage(messageUuid: String, messageTime: Long, callback: NECallback<Unit>)

    /**
     * 撤回聊天室消息
     * @param chatroomType 发送的聊天室类型
     */
    fun recallChatroomMessage(messageUuid: String, messageTime: Long, chatroomType: NEChatroomType, callback: NECallback<Unit>)

    /**
     * Search criteria travel in options. Unlike most methods here, callback has no null default
     * and must be supplied; matches arrive as one list.
     */
    fun fetchChatroomHistoryMessages(options: NERoomHistoryMessageSearchOption, callback: NECallback<List<com.netease.yunxin.kit.roomkit.api.NERoomChatMessage>>)

    /**
     * 获取聊天室成员
     *
     * @param type 成员查询类型
     * @param limit 每次查询数量
     * @param callback 结果回调，成功后返回成员信息
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        callback: NECallback<List<NEChatroomMember>>
    )

    /**
     * 获取聊天室成员
     *
     * @param type 成员查询类型
     * @param limit 每次查询数量
     * @param chatroomType         发送的聊天室类型
     * @param callback 结果回调，成功后返回成员信息
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        chatroomType: NEChatroomType,
        callback: NECallback<List<NEChatroomMember>>
    )

    /**
     * 获取聊天室成员
     *
     * @param type 成员查询类型
     * @param limit 每次查询数量
     * @param chatroomType         发送的聊天室类型
     * @param lastMember 上次查询的最后一个成员的成员帐号（如要查询的是第一页的成员，此处请传空）。此成员（们）不会在结果中列出
     * @param callback 结果回调，成功后返回成员信息
     */
    fun fetchChatroomMembers(
        type: NEChatroomMemberQueryType,
        limit: Int,
        chatroomType: NEChatroomType,
        lastMember: String,
        callback: NECallback<List<NEChatroomMember>>
    )

}
