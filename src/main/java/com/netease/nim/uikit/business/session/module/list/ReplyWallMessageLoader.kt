/*
 * Pages the replies of one message thread into a list adapter in both directions through the NIM
 * SDK's thread history query. The constructor picks the start. If the anchor is the thread message
 * itself, only newer replies load. Otherwise the page of older replies ending at the anchor loads,
 * the anchor is appended, then newer replies load and the list scrolls to them. Pull-to-refresh
 * extends the list backward and load-more extends it forward, each querying from the first or last
 * entry of items through anchor(). mIsInitFetchingLocal blocks both paged loads while the two-step
 * initial load runs, firstLoad keeps the thread message from being inserted twice, and every page
 * triggers a quick-comment query whose results are stored on the messages before the adapter
 * redraws.
 */
package com.netease.nim.uikit.business.session.module.list

import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.msg.model.QuickCommentOptionWrapper
import com.netease.nimlib.sdk.msg.model.ThreadTalkHistory
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.TreeMap

class ReplyWallMessageLoader(
    val sessionId: String,
    val sessionType: SessionTypeEnum,
    val anchor: IMMessage,
    val threadMsg: IMMessage,
    val items: MutableList<IMMessage>,
    val adapter: MsgAdapter,
    val smartRefreshLayout: SmartRefreshLayout,
    val messageListView: RecyclerView,
    val refreshHeaderTv: TextView
) :
    BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {
    /**
     * Page size from the UIKit options; any page shorter than this is treated as the last one in
     * that direction.
     */
    private val loadMsgCount: Int
    /**
     * Written by loadOldMessage and loadNewMessage just before they call anchor(), which reads it
     * to choose the first or the last item.
     */
    private var direction: QueryDirectionEnum
    /**
     * Stays true until threadMsg has been placed at the head of a page, so the thread message is
     * inserted at most once.
     */
    private var firstLoad = false

    companion object {
        const val TAG = "ReplyWallMessageLoader"
    }

    /**
     * 是否正在加载消息
     */
    private var mIsInitFetchingLocal = false

    /**
     * Fields are assigned before a load starts because the loaders read loadMsgCount, direction
     * and firstLoad.
     */
    init {
        loadMsgCount = NimUIKitImpl.getOptions().messageCountLoadOnce
        direction = QueryDirectionEnum.QUERY_OLD
        firstLoad = true
        if (anchor.isThread) {
            //锚点是帖子本身，从帖子开始向后加载回复
            loadNewMessageFromLoadMore()
        } else {
            //锚点是某条回复，先加载其之前的回复，再加载其之后的回复
            loadInitMessage()
        }
    }

    private fun printList(list: List<IMMessage>) {
        for (data in list) {
            Blog.i(
                TAG, "message" +
                        ".isThread=" + data.isThread + ",time=" + TimeUtil.getDatetime(data.getTime()) +
                        ",content=" + data.content
            )
        }
    }

    override fun onFetchMoreRequested() {
        Blog.i(TAG, "onFetchMoreRequested")
        loadOldMessageFromRefresh()
    }

    override fun onLoadMoreRequested() {
        Blog.i(TAG, "onLoadMoreRequested")
        loadNewMessageFromLoadMore()
    }

    /**
     * Asks for up to loadMsgCount replies timed between 0 and the current anchor's time, going
     * older; the local anchor shadows the constructor property.
     */
    private fun loadOldMessage(): InvocationFuture<ThreadTalkHistory> {
        Blog.i(TAG, "loadOldMessage")
        direction = QueryDirectionEnum.QUERY_OLD
        val anchor = anchor()
        Blog.i(
            TAG, "anchor" +
                    ".isThread=" + anchor.isThread + ",time=" + TimeUtil.getDatetime(anchor.getTime()) + ",uuid" +
                    "=" + anchor.uuid + ",content=" + anchor.content
        )
        return NIMClient.getService(MsgService::class.java).queryThreadTalkHistory(
            anchor, 0, anchor.getTime(),
            loadMsgCount,
            direction, false
        )
    }

    /**
     * Asks for up to loadMsgCount replies timed from the current anchor up to now, going newer.
     */
    fun loadNewMessage(): InvocationFuture<ThreadTalkHistory> {
        Blog.i(TAG, "loadNewMessage")
        direction = QueryDirectionEnum.QUERY_NEW
        val anchor = anchor()
        return NIMClient.getService(MsgService::class.java).queryThreadTalkHistory(
            anchor, anchor.getTime(),
            TimeUtil.currentTimeMillis(), loadMsgCount, direction, false
        )
    }

    /**
     * Backward paging for pull-to-refresh; the result goes to the head of the list through
     * fetchMoreComplete or fetchMoreEnd.
     */
    fun loadOldMessageFromRefresh() {
        //正在加载消息时，屏蔽一次刷新
        if (mIsInitFetchingLocal) {
            return
        }
        loadOldMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory?>() {
            override fun onResult(code: Int, data: ThreadTalkHistory?, exception: Throwable?) {
                // The refresh header is stopped first so it ends on success, failure and empty
                // results alike.
                smartRefreshLayout.finishRefresh()
                if (code == 200 && exception == null) {
                    if (null != data) {
                        var result = data.replyList
                        if (null == result) {
                            return
                        }
                        // Nulls are removed walking backward so a removal never shifts an index
                        // not yet visited.
                        var i = result.size - 1
                        while (i >= 0) {
                            if (result[i] == null) {
                                result.removeAt(i)
                            }
                            i--
                        }
                        Blog.i(TAG, "loadOldMessageFromRefresh,：{" + result.size + "}")
                        val list = ArrayList<IMMessage>()
                        list.addAll(result)
                        list.reverse()
                        // With loadMsgCount 20 and 15 replies returned, isLast is true: nothing
                        // older remains, so on the first load the thread message heads the page.
                        val isLast = list.size < loadMsgCount
                        if (isLast && firstLoad) {
                            firstLoad = false
                            list.add(0, threadMsg)
                            // The thread message is highlighted only when it is the anchor the
                            // screen was opened with.
                            if (TextUtils.equals(anchor.uuid, threadMsg.uuid)) {
                                adapter.setSearchResultMessage(threadMsg)
                            }
                        }
                        queryQuickComment(list)
                        if (isLast) {
                            adapter.fetchMoreEnd(list, true)
                            refreshHeaderTv.setText(DemoCache.getContext().getString(R.string.message_no_more))
                        } else {
                            adapter.fetchMoreComplete(list)
                        }
                        printList(list)
                    }
                } else {
                    adapter.fetchMoreFailed()
                }
            }
        })
    }

    /**
     * Two chained queries: older replies up to the anchor, then newer replies after it, with the
     * paged loads blocked until the second callback ends.
     */
    fun loadInitMessage() {
        mIsInitFetchingLocal = true
        loadOldMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory?>() {
            override fun onResult(code: Int, data: ThreadTalkHistory?, exception: Throwable?) {
                if (null != data) {
                    var result = data.replyList
                    if (null == result) {
                        mIsInitFetchingLocal = false
                        return
                    }
                    var i = result.size - 1
                    while (i >= 0) {
                        if (result[i] == null) {
                            result.removeAt(i)
                        }
                        i--
                    }
                    Blog.i(TAG, "loadInitMessage,loadOldMessage,callback：" + result.size)
                    val list = ArrayList<IMMessage>()
                    list.addAll(result)
                    list.reverse()
                    val isLast = list.size < loadMsgCount
                    if (isLast && firstLoad) {
                        firstLoad = false
                        list.add(0, threadMsg)
                    }
                    //添加帖子点进来的那条回复消息
                    list.add(anchor)
                    adapter.setSearchResultMessage(anchor)
                    printList(list)
                    // Items must hold this page before loadNewMessage runs: anchor() with
                    // QUERY_NEW then returns the last item, the anchor, so the newer query starts
                    // at its time.
                    items.addAll(list)
                    queryQuickComment(list)
                    // Example with items starting empty: 5 older replies, the thread message (5 <
                    // 20) and the anchor give size 7, so scrolling to position 7 targets the first
                    // newer reply.
                    val size = list.size
                    loadNewMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory?>() {
                        override fun onResult(code: Int, data: ThreadTalkHistory?, exception: Throwable?) {
                            Blog.i(TAG, "loadInitMessage code=$code")
                            if (data != null) {
                                var result = data.replyList
                                if (null != result) {
                                    var i = result.size - 1
                                    while (i >= 0) {
                                        if (result[i] == null) {
                                            result.removeAt(i)
                                        }
                                        i--
                                    }
                                    Blog.i(TAG, "loadInitMessage,loadNewMessage,callback：" + result.size)
                                    printList(result)
                                    items.addAll(result)
                                    queryQuickComment(result)
                                    if (size > 0) {
                                        messageListView.scrollToPosition(size)
                                    }
                                }
                            }
                            // Cleared whether or not newer replies came back, which reopens
                            // refresh and load-more.
                            mIsInitFetchingLocal = false
                        }
                    })
                } else {
                    // Without data the chain stops here and the flag must still be cleared, or
                    // paging stays blocked.
                    mIsInitFetchingLocal = false
                }
            }
        })
    }

    /**
     * Forward paging for load-more; the result is appended through loadMoreComplete or
     * loadMoreEnd.
     */
    private fun loadNewMessageFromLoadMore() {
        //正在加载消息时，屏蔽一次刷新
        if (mIsInitFetchingLocal) {
            return
        }
        loadNewMessage().setCallback(object : RequestCallbackWrapper<ThreadTalkHistory?>() {
            override fun onResult(code: Int, data: ThreadTalkHistory?, exception: Throwable?) {
                smartRefreshLayout.finishLoadMore()
                if (code == 200 && exception == null) {
                    if (null != data) {
                        var result = data.replyList
                        if (null == result) {
                            return
                        }
                        var i = result.size - 1
                        while (i >= 0) {
                            if (result[i] == null) {
                                result.removeAt(i)
                            }
                            i--
                        }
                        Blog.i(TAG, "loadNewMessage,callback：{" + result.size + "}")
                        // Measured before the thread message is inserted, so that insertion never
                        // turns a full page into a non-last one.
                        val isLast = result.size < loadMsgCount
                        // When opened on the thread itself, the thread message heads the first
                        // forward page, since no backward load precedes it.
                        if (firstLoad && anchor.isThread) {
                            firstLoad = false
                            result.add(0, threadMsg)
                            if (TextUtils.equals(anchor.uuid, threadMsg.uuid)) {
                                adapter.setSearchResultMessage(threadMsg)
                            }
                        }
                        queryQuickComment(result)
                        if (isLast) {
                            adapter.loadMoreEnd(result, true)
                        } else {
                            adapter.loadMoreComplete(result)
                        }
                        printList(result)
                    }
                } else {
                    adapter.loadMoreFail()
                }
            }
        })
    }

    /**
     * Gathers the messages that can carry quick comments, skipping tips, deleted messages and
     * red-packet-open messages, and stores each returned option on its message.
     */
    private fun queryQuickComment(messages: List<IMMessage>) {
        val toQuery: MutableList<IMMessage> = java.util.ArrayList()
        // Keyed by uuid so each result wrapper finds its message; a repeated uuid keeps the last
        // message seen.
        val messageMap: MutableMap<String, IMMessage> = TreeMap()
        for (message in messages) {
            if (message.msgType == MsgTypeEnum.tip || message.isDeleted || MessageHelper.isRedPacketOpenMessage(message)) {
                continue
            }
            toQuery.add(message)
            messageMap[message.uuid] = message
        }
        if (toQuery.isEmpty()) {
            return
        }
        NIMClient.getService(MsgService::class.java).queryQuickComment(toQuery).setCallback(object :
            RequestCallbackWrapper<List<QuickCommentOptionWrapper>>() {
            override fun onResult(code: Int, result: List<QuickCommentOptionWrapper>?, exception: Throwable?) {
                Blog.i(TAG, "queryQuickComment->code:$code")
                if (result == null || result.isEmpty()) {
                    return
                }
                for (wrapper in result) {
                    MessageHelper.saveQuickCommentToLocalExtension(messageMap[wrapper.key.uuid], wrapper)
                }
                // One full redraw after all results are stored, instead of one per message.
                adapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Picks the query start. With items empty it is the constructor's anchor; otherwise QUERY_NEW
     * uses the last item and QUERY_OLD the first, so each direction continues from the current
     * edge of the list.
     */
    private fun anchor(): IMMessage {
        return if (items.isEmpty()) {
            anchor
        } else items[if (direction == QueryDirectionEnum.QUERY_NEW) items.size - 1 else 0]
    }

}
