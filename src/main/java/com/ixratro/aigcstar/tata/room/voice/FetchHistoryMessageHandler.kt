/*
 * Fetches up to 20 messages older than a given message in a one-to-one chat. They come from the
 * local store, or from the server when the local page is empty or the local query throws. invoke
 * only launches a coroutine on the IO scope, so it returns before the promise is settled. Each
 * path clears the session's unread count when it succeeds.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeMap
import kotlinx.coroutines.launch

internal object FetchHistoryMessageHandler : Function2<Map<String, Any?>, Promise, Unit> {

    override fun invoke(params: Map<String, Any?>, promise: Promise) {
        GlobalCoroutineScope.ioScope.launch {
            val sessionId = params["sessionId"].cast<String>()
            val lastId = params["lastId"].cast<String>()
            val lastTime = params["lastTime"].cast<Number>().toDouble()
            val lastMessageList =
                NIMClient.getService(MsgService::class.java).queryMessageListByServerIdBlock(listOf(lastId))
            // If no local message has the server id lastId, an empty P2P message for sessionId
            // with time 0 serves as the query anchor.
            val lastMessage = lastMessageList.firstOrNull() ?: MessageBuilder.createEmptyMessage(
                sessionId,
                SessionTypeEnum.P2P,
                0L
            )
            // A throwing local query is caught here and sends the request to the server instead.
            val queryResult = kotlin.runCatching {
                NIMClient.getService(MsgService::class.java).queryMessageListExBlock(
                    lastMessage,
                    QueryDirectionEnum.QUERY_OLD, 20, false
                )
            }
            queryResult.onSuccess {
                val messages: WritableArray = transformMessage(it)
                NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
                if (messages.size() == 0) {
                    // An empty local page goes to the server with count 3, which allows four
                    // attempts.
                    pullMessageHistoryEx(lastMessage, lastTime, sessionId, promise, 3)
                } else {
                    promise.resolve(WritableNativeMap().also {
                        it.putMap("params", WritableNativeMap().also {
                            it.putBoolean("success", true)
                            it.putArray("datas", messages)
                        })
                    })
                }
            }.exceptionOrNull()?.let {
                // exceptionOrNull is null after a success, so this runs only when the local query
                // threw, and never together with the branch above.
                pullMessageHistoryEx(lastMessage, lastTime, sessionId, promise, 3)
                it.printStackTrace()
            }
        }
    }

    // Pulls older history from the server; on failure retries while count is above zero, then rejects.
    private fun pullMessageHistoryEx(lastMessage: IMMessage, time: Double, sessionId: String, promise: Promise, count: Int) {
        // Across retries the count runs 3, 2, 1, 0, and only a failure at 0 rejects the promise.
        // time is cut to a whole number, so 1234.9 becomes 1234.
        NIMClient.getService<MsgService>(MsgService::class.java)
            .pullMessageHistoryEx(
                lastMessage,
                time.toLong(),
                20,
                QueryDirectionEnum.QUERY_OLD,
                true
            ).setCallback(RequestCallbackWrapperSimple(
                { arr, map ->
                    NIMClient.getService(MsgService::class.java).clearUnreadCount(sessionId, SessionTypeEnum.P2P)
                    promise.resolve(map)
                },
                { code, msg ->
                    if (count > 0) {
                        pullMessageHistoryEx(lastMessage, time, sessionId, promise, count - 1)
                    } else {
                        reject(promise, code, msg)
                    }
                }))
    }

}
