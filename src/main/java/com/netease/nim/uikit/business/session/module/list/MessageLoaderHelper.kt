/*
 * Loads pages of messages from the NIM SDK, either from local storage (queryMessageListEx) or from
 * cloud history (the three pull methods). Each round drops messages that
 * MessageHelper.shouldIgnore flags. If too few messages are kept, it asks again from a new anchor
 * with a page size that doubles each round. It stops when enough messages are kept, when the SDK
 * returns an empty batch, or when the retry cap is reached. The local query passes its accumulated
 * list along as a new immutable list, while the cloud pulls share one mutable list through
 * makeRequestCallbackWrapper. Every successful path ends in onMessageLoadSuccess, which drops
 * messages already in the panel; a failure hands back whatever earlier rounds gathered. Quick
 * comments and thread reply counts are fetched, saved into local extensions through MessageHelper,
 * and then the panel is refreshed.
 */
package com.netease.nim.uikit.business.session.module.list

import android.text.TextUtils
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.TimeUtil
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsRequest
import com.netease.nim.uikit.business.session.quickcomment.data.MessageId
import com.netease.nim.uikit.business.session.quickcomment.data.repo.QuickCommentsRepository
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper
import java.util.ArrayList
import java.util.HashSet
import kotlin.math.min
import kotlin.math.pow

/**
 * The panel is read for its current items when removing duplicates and for its container's
 * activity. Its refreshMessageList is called after quick-comment and reply-count updates.
 */
class MessageLoaderHelper(private val messageListPanelExBase: MessageListPanelExBase) {
    companion object {
        private const val TAG = "MessageLoaderHelper"
        /**
         * Serves both as the cap on retry rounds and as the cap on the page size of the cloud
         * pulls; the local query's page size is not capped by it.
         */
        private const val MAX_COUNT = 100
        /**
         * Quick comments are requested in chunks of at most this many messages.
         */
        private const val QUERY_QUICK_COMMENT_MAX_COUNT = 20
    }

    // region QueryMessageListEx
    @JvmOverloads
    fun queryMessageListEx(
        anchor: IMMessage,
        direction: QueryDirectionEnum,
        loadMsgCount: Int,
        callback: RequestCallbackWrapper<List<IMMessage>>,
        retry: Int = 0,
        preResult: List<IMMessage> = mutableListOf(),
    ) {
        Blog.d(
            TAG, "queryMessageListEx() called with: anchor = ["
                    + TimeUtil.getTimeFullString(anchor.time) + "], direction = [" + direction
                    + "], loadMsgCount = [" + loadMsgCount + "], retry = [" + retry + "], preSize"
                    + " = [" + preResult.size + "]"
        )
        // The page size doubles each round: with loadMsgCount 20, rounds 0, 1 and 2 ask for 20, 40
        // and 80 messages.
        NIMClient.getService(MsgService::class.java)
            .queryMessageListEx(
                anchor,
                direction,
                loadMsgCount * 2.0.pow(retry).toInt(),
                true
            )
            .setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(
                    code: Int,
                    messages: List<IMMessage>?,
                    exception: Throwable?,
                ) {
                    // On failure the callback gets the messages kept in earlier rounds unchanged,
                    // without the removal of duplicates against the panel.
                    if (code != 200 || exception != null || messages == null) {
                        callback.onResult(code, preResult, exception)
                        return
                    }

                    val filteredResult =
                        messages.filter { !MessageHelper.shouldIgnore(it) }

                    // When querying older messages the new batch is placed ahead of what was
                    // already collected, and when querying newer ones it goes after, so that
                    // rounds join on the side facing away from the original anchor.
                    val totalResult = if (direction == QueryDirectionEnum.QUERY_OLD) {
                        listOf(filteredResult, preResult).flatten()
                    } else {
                        listOf(preResult, filteredResult).flatten()
                    }

                    Blog.d(
                        TAG,
                        "queryMessageListEx: messages=${messages.size}, filteredResult=${filteredResult.size},totalResult=${totalResult.size}"
                    )

                    // An empty raw batch means there is nothing further in that direction, so the
                    // loop stops even when short.
                    if (totalResult.size < loadMsgCount && retry < MAX_COUNT && messages.isNotEmpty()) {
                        // 有效的消息不够条数，继续多加载
                        val next =
                            if (direction == QueryDirectionEnum.QUERY_OLD) messages.first() else messages.last()
                        // Each round passes the combined list along as preResult. The final
                        // callback therefore sees every kept message from all rounds in order.
                        queryMessageListEx(
                            next,
                            direction,
                            loadMsgCount,
                            callback,
                            retry + 1,
                            totalResult
                        )
                        return
                    }

                    // Only reached with a code of 200 and at least one attempt made, and the
                    // merged list is then checked against the panel.
                    onMessageLoadSuccess(callback, code, totalResult, exception)
                }
            })
    }
    // endregion

    // region PullMessageHistory
    @JvmOverloads
    fun pullMessageHistory(
        anchor: IMMessage,
        loadMsgCount: Int,
        callback: RequestCallbackWrapper<List<IMMessage>>,
        retry: Int = 0,
        result: MutableList<IMMessage> = mutableListOf(),
    ) {
        Blog.d(
            TAG, "pullMessageHistory() called with: anchor = [" + TimeUtil.getTimeFullString(
                anchor.time
            ) + "], loadMsgCount = [" + loadMsgCount + "], retry = [" + retry + "], result = [" + result.size + "]"
        )

        // The loadMore lambda re-enters pullMessageHistory with retry plus one and the same result
        // list, so later rounds append to what earlier rounds kept.
        val requestCallback = makeRequestCallbackWrapper(
            loadMsgCount,
            callback,
            retry,
            result
        ) { nextAnchor ->
            pullMessageHistory(
                nextAnchor,
                loadMsgCount,
                callback,
                retry + 1,
                result
            )
        }

        // The page size is capped at MAX_COUNT: with loadMsgCount 20, rounds ask for 20, 40, 80,
        // then 100 for every later round.
        NIMClient.getService(MsgService::class.java)
            .pullMessageHistory(
                anchor,
                min(MAX_COUNT, loadMsgCount * 2.0.pow(retry).toInt()),
                true
            )
            .setCallback(requestCallback)
    }
    // endregion

    // region PullMessageHistoryEx
    @JvmOverloads
    fun pullMessageHistoryEx(
        anchor: IMMessage,
        toTime: Long,
        loadMsgCount: Int,
        callback: RequestCallbackWrapper<List<IMMessage>>,
        retry: Int = 0,
        result: MutableList<IMMessage> = mutableListOf(),
    ) {
        Blog.d(
            TAG, "pullMessageHistoryEx() called with: anchor = ["
                    + TimeUtil.getTimeFullString(anchor.time) + "], toTime = [" + toTime +
                    "], loadMsgCount = [" + loadMsgCount + "], retry = [" + retry + "], preSize = [" + result.size + "]"
        )

        // Same pattern as pullMessageHistory, except that toTime is carried through every round so
        // each pull stays bounded by it.
        val requestCallback = makeRequestCallbackWrapper(
            loadMsgCount,
            callback,
            retry,
            result
        ) { nextAnchor ->
            pullMessageHistoryEx(
                nextAnchor,
                toTime,
                loadMsgCount,
                callback,
                retry + 1,
                result
            )
        }

        // Always pulls in the QUERY_OLD direction, which matches makeRequestCallbackWrapper taking
        // the last message of the batch as the next anchor.
        NIMClient.getService(MsgService::class.java)
            .pullMessageHistoryEx(
                anchor,
                toTime,
                min(MAX_COUNT, 2.0.pow(retry).toInt() * loadMsgCount),
                QueryDirectionEnum.QUERY_OLD,
                true
            )
            .setCallback(requestCallback)
    }
    // endregion

    // region pullMessageHistoryExType
    @JvmOverloads
    fun pullMessageHistoryExType(
        anchor: IMMessage,
        toTime: Long,
        loadMsgCount: Int,
        types: Array<MsgTypeEnum>,
        callback: RequestCallbackWrapper<List<IMMessage>>,
        retry: Int = 0,
        result: MutableList<IMMessage> = mutableListOf(),
    ) {
        Blog.d(
            TAG, "pullMessageHistoryExType() called with: anchor = ["
                    + TimeUtil.getTimeFullString(anchor.time) + "], toTime = [" + toTime + "], "
                    + "loadMsgCount = [" + loadMsgCount + "], types = [" + types + "], retry = ["
                    + retry + "], preSize = [" + result.size + "]"
        )

        // The types array is passed unchanged to every round, so only messages of those types are
        // pulled and counted.
        val requestCallback = makeRequestCallbackWrapper(
            loadMsgCount,
            callback,
            retry,
            result
        ) { nextAnchor ->
            pullMessageHistoryExType(
                nextAnchor,
                toTime,
                loadMsgCount,
                types,
                callback,
                retry + 1,
                result
            )
        }

        // Same capped page size as pullMessageHistoryEx, with the pull limited to the given
        // message types.
        NIMClient.getService(MsgService::class.java)
            .pullMessageHistoryExType(
                anchor,
                toTime,
                min(MAX_COUNT, 2.0.pow(retry).toInt() * loadMsgCount),
                QueryDirectionEnum.QUERY_OLD,
                types,
                true
            )
            .setCallback(requestCallback)
    }
    // endregion

    /**
     * 收到查询跟拉取云端历史的回调时，过滤掉已经在列表中的数据。
     */
    private fun onMessageLoadSuccess(
        callback: RequestCallbackWrapper<List<IMMessage>>,
        code: Int,
        filteredResult: List<IMMessage>,
        exception: Throwable?,
    ) {
        // Builds a set of the uuids the panel already shows, so that each lookup below is a hash
        // check rather than a scan of the list.
        val ids = HashSet<String>()
        messageListPanelExBase.items.forEach {
            ids.add(it.uuid)
        }

        val newList = mutableListOf<IMMessage>()
        // Only messages already present in the panel are removed; two messages in filteredResult
        // with the same uuid would both pass.
        filteredResult.forEach {
            if (!ids.contains(it.uuid)) {
                newList.add(it)
            }
        }
        Blog.d(TAG, "onMessageLoadSuccess: ${newList.size}")
        // The code and exception from the last round are passed on unchanged.
        callback.onResult(code, newList, exception)
    }

    private fun makeRequestCallbackWrapper(
        loadMsgCount: Int,
        callback: RequestCallbackWrapper<List<IMMessage>>,
        retry: Int = 0,
        result: MutableList<IMMessage> = mutableListOf(),
        loadMore: (IMMessage) -> Unit,
    ): RequestCallbackWrapper<List<IMMessage>> {
        // Shared by all three cloud pulls. The result list is the same instance across rounds and
        // is mutated in place.
        return object : RequestCallbackWrapper<List<IMMessage>>() {
            override fun onResult(
                code: Int,
                messages: List<IMMessage>?,
                exception: Throwable?,
            ) {
                // On failure the callback receives the list collected so far, without the removal
                // of duplicates.
                if (code != 200 || exception != null || messages == null) {
                    callback.onResult(code, result, exception)
                    return
                }

                val filteredResult =
                    messages.filter { !MessageHelper.shouldIgnore(it) }.toMutableList()
                // Kept messages are appended in the order they arrive, so older batches end up
                // after newer ones when pulling with QUERY_OLD.
                result.addAll(filteredResult)

                Blog.d(
                    TAG,
                    "pullMessageHistory: messages=${messages.size}, filteredResult=${filteredResult.size},result=${result.size}"
                )

                // The stop rules match queryMessageListEx: enough kept messages, the retry cap, or
                // an empty raw batch.
                if (result.size < loadMsgCount && retry < MAX_COUNT && messages.isNotEmpty()) {
                    // 有效的消息不够条数，继续多加载
                    loadMore(messages.last())
                    return
                }

                onMessageLoadSuccess(callback, code, result, exception)
            }
        }
    }

    // region QuickComment
    fun queryQuickComment(messages: List<IMMessage>) {
        // Only the first message's session is checked, so the whole list is treated as belonging
        // to one session. Lists from teams that include all members go through the repository
        // request instead of the SDK.
        if (messages.size > 0 && MessageHelper.isAllMembersTeam(messages[0].sessionId)) {
            val teamId = messages[0].sessionId
            queryAllMemberQuickComment(teamId, messages)
            return
        }

        val filteredMessages = mutableListOf<IMMessage>()
        // Maps each uuid to its message so that every returned option can be matched back to the
        // message it belongs to.
        val messageMap = sortedMapOf<String, IMMessage>()
        messages.forEach {
            if (it.msgType != MsgTypeEnum.tip &&
                !it.isDeleted &&
                !MessageHelper.isRedPacketOpenMessage(it)
            ) {
                filteredMessages.add(it)
                messageMap[it.uuid] = it
            }
        }
        // Nothing is sent when every message was filtered out.
        if (filteredMessages.isEmpty()) return

        // 每次最多查询 20 条消息的快捷评论
        filteredMessages.chunked(QUERY_QUICK_COMMENT_MAX_COUNT).forEach { messages ->
            NIMClient.getService(MsgService::class.java).queryQuickComment(messages)
                .setCallback(object : RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
                    // Each chunk has its own callback, so the panel may refresh once for every
                    // chunk that returns options.
                    override fun onResult(
                        code: Int,
                        result: List<QuickCommentOptionWrapper>?,
                        exception: Throwable?,
                    ) {

                        Blog.i(TAG, "queryQuickComment->code:$code")
                        // An empty or missing result leaves the messages untouched and skips the
                        // refresh.
                        if (result == null || result.isEmpty()) {
                            return
                        }
                        for (option in result) {
                            if (option == null) {
                                continue
                            }
                            // The message is looked up by the option key's uuid in the map built
                            // above.
                            MessageHelper.saveQuickCommentToLocalExtension(
                                messageMap[option.key.uuid],
                                option
                            )
                        }
                        messageListPanelExBase.refreshMessageList()
                    }
                })
        }
    }

    private fun queryAllMemberQuickComment(teamId: String, messages: List<IMMessage>) {
        val msgIds = ArrayList<MessageId>()
        // Keyed by client id, because the statistics returned by the repository refer to messages
        // by messageClientId.
        val messageMap = linkedMapOf<String, IMMessage>()
        messages.forEach {
            if (it.msgType != MsgTypeEnum.tip &&
                !it.isDeleted &&
                !MessageHelper.isRedPacketOpenMessage(it)
            ) {
                val serverId = it.serverId.toString()
                val clientId = it.uuid
                // A message is only included when both its server id text and its uuid are
                // non-empty, because both go into MessageId.
                if (!TextUtils.isEmpty(serverId) && !TextUtils.isEmpty(clientId)) {
                    msgIds.add(MessageId(serverId, clientId!!))
                    messageMap[clientId] = it
                }
            }
        }
        Blog.d(
            "QUICK_COMMENT",
            "queryAllMemberQuickComment teamId:$teamId msgSize:${messages.size} msgIdSize:${msgIds.size}"
        )
        if (msgIds.isEmpty()) {
            return
        }
        // One request covers all the collected ids; unlike the SDK path, there is no chunking
        // here.
        val request = GetAllMemberQuickCommentsRequest(teamId, msgIds)
        // ioToMain makes the repository call run off the main thread and delivers the results on
        // the main thread, where the list refresh happens.
        QuickCommentsRepository.getInstance().getAllMemberTeamMessagesQuickComments(request)
            .ioToMain().subscribe(
                { result ->
                    result.statisticsInfo.forEach {
                        Blog.d(TAG, "${it.messageClientId} ${it.emojiList}")
                        // Saving into the message's local extension happens before the activity
                        // check, so the data is stored even if the screen is already gone.
                        MessageHelper.saveAllMemberQuickCommentToLocalExtension(
                            messageMap[it.messageClientId],
                            it.emojiList
                        )
                    }
                    // The refresh is skipped once the hosting activity has been destroyed.
                    if (messageListPanelExBase.container.activity.isDestroyed) {
                        Blog.d("QUICK_COMMENT", "queryAllMemberQuickComment.activity is destroyed")
                        return@subscribe
                    }
                    messageListPanelExBase.refreshMessageList()
                },
                {
                    // Errors are only printed; the messages and the panel are left as they were.
                    it.printStackTrace()
                }
            )
    }
    // endregion

    fun queryMsgReplyCountInThreadTalk(messages: List<IMMessage>) {
        MessageHelper.queryAndSaveMsgReplyInThreadTalk(messages)
            .ioToMain()
            .subscribe(
                {
                    // The emitted boolean decides whether anything changed; the panel refreshes
                    // only when it is true.
                    if (it) {
                        messageListPanelExBase.refreshMessageList()
                    }
                },
                {
                    it.printStackTrace()
                    Blog.e(TAG, "queryReplyCountInThreadTalk: $it")
                }
            )
    }
}
