/*
 * Saves chat messages to the server-side collection. The public addCollection decides what to
 * save. Service-number messages are first turned into link messages, either from the first entry
 * only or from every entry; other messages are saved as they are. Each message then goes through
 * addSingleCollection, which works out a type code, a server id and a JSON payload, and the
 * private addCollection posts these through CollectionRepository. A link message carries its id in
 * the local extension key "MessageServiceIdForCollection", which createLinkMessage writes and
 * getMessageIdServer reads, so conversion must happen before the id lookup. The caller owns the
 * returned Disposable; a single request gives null when nothing is sent.
 */
package com.netease.nim.uikit.business.session.helper

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.ixtavan.tata.common.data.repo.CollectionRepository
import com.ixtavan.tata.common.data.vo.CollectionAddRequest
import com.ixtavan.tata.common.data.vo.CollectionIMMessage
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionAllTypeEnum
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.netease.nim.demo.session.extension.CustomAttachment
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.ServiceNumAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

object CollectionHelper {
    const val TAG = "CollectionHelper"
    @JvmStatic
    fun addCollection(selectedItem: IMMessage, needCollectAllMessage: Boolean = false): Disposable? {
        // Service-number messages are never posted directly; they are first turned into one or
        // more link messages that carry a per-entry id.
        return if (MessageHelper.isServiceNumIMMessage(selectedItem)) {
            if (needCollectAllMessage) {
                val linkMessageList = serviceNumberMessageChangeToLinkMessageList(selectedItem)
                val disposable = CompositeDisposable()
                // Only the first request (i == 0) shows the success toast, so saving a whole batch
                // produces a single toast. If the list is empty, the composite stays empty and
                // nothing is sent.
                for (i in linkMessageList.indices) {
                    val message = linkMessageList[i]
                    // A null result means that request was skipped, for example because the device
                    // is offline, so it is simply left out of the composite.
                    addSingleCollection(message, i == 0)?.let { disposable.add(it) }
                }
                disposable
            } else {
                val linkMessage = serviceNumberMessageChangeToLinkMessage(selectedItem)
                addSingleCollection(linkMessage)
            }
        } else {
            addSingleCollection(selectedItem)
        }
    }

    /**
     * Builds the request for one message. For custom messages, the type code sent to the server is
     * the integer sum of the message-type value and the attachment type, so an attachment of type
     * 5 gives custom's value plus 5. This is different from the payload built below, which stores
     * the attachment type alone.
     */
    private fun addSingleCollection(imMessage: IMMessage, needShowToast: Boolean = true): Disposable? {
        val messageIdServer = getMessageIdServer(imMessage)
        var messageType = imMessage.msgType.value.toString()
        if (imMessage.msgType == MsgTypeEnum.custom) {
            // The cast assumes every custom message here carries a CustomAttachment; any other
            // attachment class throws ClassCastException.
            val attachment = imMessage.attachment as CustomAttachment
            messageType = (imMessage.msgType.value + attachment.type).toString()
        }

        return addCollection(messageType, createCollectionIMMessage(imMessage, messageIdServer), messageIdServer, needShowToast)
    }

    /**
     * Produces the JSON string stored as the collection content. It holds the session kind, sender
     * and role, direction, digest, ids, and the remote extension.
     */
    private fun createCollectionIMMessage(selectedItem: IMMessage, messageIdServer: String): String {
        val gson = Gson()
        var messageId = ""
        try {
            // The SDK's JSON form of the message is read only to pull out the field under key
            // "10". messageId stays empty if that field is missing or JSON null, or if conversion
            // or parsing throws.
            val converJson = MessageBuilder.convertMessageToJson(selectedItem)
            Blog.v(TAG, "messageContent convertMessageToJson:$converJson")
            val jsonObject = gson.fromJson(converJson, JsonObject::class.java)
            val jsonElement = jsonObject.get("10")

            if (jsonElement != null && !jsonElement.isJsonNull) {
                messageId = jsonElement.asString
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val sessionType: String
        val senderName: String
        val sessionRole: String
        if (SessionTypeEnum.P2P == selectedItem.sessionType) {
            sessionType = "p2p"
            val user = NimUIKit.getUserInfoProvider().getUserInfo(selectedItem.sessionId)
            if (user != null) {
                // In P2P sessions the cast assumes the user-info provider returns SessionListBean.
                // The role is chosen in the order person, service, then system, and falls back to
                // an empty string.
                val info = user as SessionListBean
                senderName = info.name
                when {
                    info.isPerson -> sessionRole = SessionAllTypeEnum.PERSON.type
                    info.isServiceNum -> sessionRole = SessionAllTypeEnum.SERVICE.type
                    info.isSystemNum -> sessionRole = SessionAllTypeEnum.SYSTEM.type
                    else -> sessionRole = ""
                }
            } else {
                senderName = ""
                sessionRole = ""
            }
        } else {
            sessionType = "team"
            val team = NimUIKit.getTeamProvider().getTeamById(selectedItem.sessionId)
            if (team != null) {
                senderName = team.name
                sessionRole = SessionAllTypeEnum.TEAM.type
            } else {
                senderName = ""
                sessionRole = ""
            }
        }
        val sessionDirectionType = if (MsgDirectionEnum.In == selectedItem.direct) "in" else "out"
        val digest = if (TextUtils.isEmpty(selectedItem.content)) "" else selectedItem.content
        var messageContent = ""
        val remoteExtension = selectedItem.remoteExtension
        if (remoteExtension != null) {
            // The extension map is serialized with fastjson and wrapped in a JsonPrimitive, so it
            // is embedded in the Gson output as an escaped JSON string, not as a nested object.
            messageContent = JSON.toJSONString(remoteExtension)
            Blog.v(TAG, "messageContent custom:$messageContent")
        }
        val messageType = if (selectedItem.msgType == MsgTypeEnum.custom) {
            val attachment = selectedItem.attachment as CustomAttachment
            attachment.type
        } else {
            selectedItem.msgType.value
        }
        val collectionIMMessage = CollectionIMMessage(sessionType, selectedItem.fromAccount, selectedItem.time, messageType
                , selectedItem.sessionId, senderName, sessionRole, sessionDirectionType, digest!!, "", messageId
                , selectedItem.uuid, messageIdServer, JsonPrimitive(messageContent), "")
        return gson.toJson(collectionIMMessage)
    }

    /**
     * Link messages prefer the id stored in their local extension by createLinkMessage. If that
     * key is absent or the cast fails, the plain serverId is used. Every other message uses
     * serverId as a string.
     */
    private fun getMessageIdServer(selectedItem: IMMessage): String {
        var messageIdServer: String
        if (MessageHelper.isLinkMessage(selectedItem)) {
            val extension = selectedItem.localExtension
            try {
                if (extension != null && extension["MessageServiceIdForCollection"] != null) {
                    messageIdServer = extension["MessageServiceIdForCollection"] as String
                } else {
                    messageIdServer = selectedItem.serverId.toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                messageIdServer = selectedItem.serverId.toString()
            }

        } else if (MessageHelper.isServiceNumIMMessage(selectedItem)) {
            messageIdServer = selectedItem.serverId.toString()
        } else {
            messageIdServer = selectedItem.serverId.toString()
        }
        return messageIdServer
    }

    /**
     * Returns the original message unchanged when the bean is null, when the entry list is null or
     * empty, or when its first entry is null. Otherwise it returns a link message for entry 0,
     * created with index -1 so that its collection id is the plain serverId.
     */
    private fun serviceNumberMessageChangeToLinkMessage(message: IMMessage): IMMessage {
        var imMessage = message
        val attachment = message.attachment as ServiceNumAttachment
        val serviceNumMessageBean = attachment.serviceNumMessageBean
        if (serviceNumMessageBean != null) {
            val messageBeans = serviceNumMessageBean.entryList
            if (messageBeans != null) {
                if (messageBeans.size > 0) {
                    val messageBean = messageBeans[0]
                    if (messageBean != null) {
                        imMessage = createLinkMessage(message, messageBean)
                    }
                } else {
                    Blog.e(TAG, "messageBeans size == 0")
                }
            }
        } else {
            Blog.e(TAG, "serviceNumMessageBean is null")
        }
        return imMessage
    }

    /**
     * Creates one link message for each non-null entry, passing the entry's original position as
     * the index. With serverId 12345 and three entries, the ids become "12345_0", "12345_1" and
     * "12345_2". A null entry leaves a gap in the numbering, and the result may be empty.
     */
    private fun serviceNumberMessageChangeToLinkMessageList(message: IMMessage): ArrayList<IMMessage> {
        val linkMessageList = ArrayList<IMMessage>()
        val attachment = message.attachment as ServiceNumAttachment
        val serviceNumMessageBean = attachment.serviceNumMessageBean
        if (serviceNumMessageBean != null) {
            val messageBeans = serviceNumMessageBean.entryList
            if (messageBeans != null) {
                for (index in messageBeans.indices) {
                    if (messageBeans[index] != null) {
                        val messageBean = messageBeans[index]
                        linkMessageList.add(createLinkMessage(message, messageBean, index))
                    }
                }
            }
        } else {
            Blog.e(TAG, "serviceNumMessageBean is null")
        }

        Blog.e(TAG, "linkMessageList $linkMessageList")
        return linkMessageList
    }

    private fun createLinkMessage(message: IMMessage, messageBean: ServiceNumMessageBean.PicturesMessageBean,
                                  index: Int = -1): IMMessage {
        val linkAttachment = LinkAttachment(messageBean)
        // The link message is a P2P custom message in the service number's session. fromAccount is
        // set to the session id, and status and direction are copied from the source message.
        val linkMessage = MessageBuilder.createCustomMessage(message.sessionId, SessionTypeEnum.P2P, linkAttachment)
        linkMessage.fromAccount = message.sessionId
        linkMessage.status = message.status
        linkMessage.direct = message.direct
        var messageServiceIdForCollection: String
        // Index -1 marks the single-entry case, which keeps serverId as it is; any other index is
        // appended after an underscore so that entries of one message get distinct collection ids.
        if (index != -1) {
            messageServiceIdForCollection = "${message.serverId}_$index"
        } else {
            messageServiceIdForCollection = message.serverId.toString()
        }
        var localExtension = linkMessage.localExtension
        if (localExtension == null) {
            localExtension = HashMap()
        }
        localExtension["MessageServiceIdForCollection"] = messageServiceIdForCollection
        linkMessage.localExtension = localExtension
        return linkMessage
    }

    private fun addCollection(messageType: String, content: String, messageId: String, needShowToast: Boolean = true): Disposable? {
        Blog.d(TAG, "addCollection messageType:$messageType content:$content messageId:$messageId")
        // If messageType, content or messageId is empty, nothing is sent and null is returned.
        if (TextUtils.isEmpty(messageType) || TextUtils.isEmpty(content) || TextUtils.isEmpty(messageId)) {
            return null
        }

        // When the device is offline, a connection-failure toast is shown and null is returned
        // without a request.
        if (NetUtil.isConnected()) {
            return CollectionRepository.instance
                    .addCollection(CollectionAddRequest("1", messageType, content.trim(), "", messageId,
                            "Android"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        if (needShowToast) {
                            val string = NimUIKit.getContext().getResources().getString(R.string.message_collection_success)
                            ToastUtils.showSuccessImageToast(string)
                        }
                        Blog.d(TAG, "addCollection success")
                    }, { throwable ->
                        Blog.e(TAG, "addCollection failed: ${throwable.message}")
                    })

        } else {
            Blog.d(TAG, "showToast(R.string.common_connect_fail)")
            ToastUtils.showToast(R.string.common_connect_fail)
            return null
        }
    }

    /**
     * Single-argument entry point that saves only one message (for service numbers, just the first
     * entry). A call with one argument resolves here, not to the overload with a default value.
     */
    @JvmStatic
    fun addCollection(selectedItem: IMMessage): Disposable? {
        return addCollection(selectedItem, false)
    }
}
