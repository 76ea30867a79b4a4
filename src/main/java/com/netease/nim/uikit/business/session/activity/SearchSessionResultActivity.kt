/*
 * Shows a page of chat history around one message found by search, in either a P2P or a team
 * session. onCreate reads the session id, session type, searched message id and an anchor time
 * from the intent, builds the views, and then hands control to a MessageLoader. The loader fills
 * the items list that it shares with the adapter: first a batch of older messages before the
 * anchor, then a batch of newer ones, after which it marks the searched message and scrolls to
 * where the two batches meet. Afterwards, pull-to-refresh adds older pages and load-more adds
 * newer pages, each anchored on the first or last entry of items. A history start time, taken from
 * VisionManager or from the team member extension, limits how far back every query may reach.
 */
package com.netease.nim.uikit.business.session.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.WaterMarkUtil
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseFetchLoadAdapter
import com.ixtavan.tata.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.BackToVisionEvent
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter
import com.netease.nim.uikit.business.session.constant.Extras
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.team.TeamService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.LinkedList
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus

/**
 * description : 搜索会话记录结果页面
 */
class SearchSessionResultActivity : BaseActivity() {

    /**
     * Shared between the adapter and MessageLoader and kept oldest-first: anchor() takes its first
     * element to page backwards and its last element to page forwards.
     */
    internal val items = LinkedList<IMMessage>()
    internal lateinit var adapter: MultiRetweetAdapter
    internal lateinit var rv_msg_history: RecyclerView
    internal lateinit var smartRefreshLayout: SmartRefreshLayout

    /**
     * Delegates.notNull throws IllegalStateException if this is read before parseIntent assigns
     * it.
     */
    private var anchorTime: Long by Delegates.notNull()
    private lateinit var messageId: String
    private lateinit var sessionId: String
    private lateinit var sessionTypeEnum: SessionTypeEnum
    /**
     * Raw int from the intent, kept beside the enum because getRightView compares the plain
     * values; it defaults to P2P.
     */
    private var sessionType = SessionTypeEnum.P2P.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Order matters: initData builds the loader from the fields parsed here, and it also uses
        // the views that initView looks up.
        parseIntent()
        initView()
        initData()
    }

    private fun parseIntent() {
        // Only these three extras are checked; the anchor time is optional and falls back below.
        if (!intent.hasExtra(INTENT_EXTRA_SESSION_ID) || !intent.hasExtra(INTENT_EXTRA_SESSION_TYPE) || !intent.hasExtra(INTENT_EXTRA_MESSAGE_ID)) {
            showToast("参数错误")
            finish()
            return
        }

        sessionId = intent.getStringExtra(INTENT_EXTRA_SESSION_ID) ?: ""
        messageId = intent.getStringExtra(INTENT_EXTRA_MESSAGE_ID) ?: ""
        sessionType = intent.getIntExtra(INTENT_EXTRA_SESSION_TYPE, SessionTypeEnum.P2P.value)
        // Any value other than the P2P value is treated as a team session.
        sessionTypeEnum =
            if (sessionType == SessionTypeEnum.P2P.value) SessionTypeEnum.P2P else SessionTypeEnum.Team
        // With no anchor time, the current time is used, so the first backward query starts from
        // the newest message.
        anchorTime = intent.getLongExtra(INTENT_EXTRA_ANCHOR_TIME, TimeUtil.currentTimeMillis())
        Blog.i(TAG, "sessionId=$sessionId,messageId=$messageId,anchorTime=${TimeUtil.getDatetime(anchorTime)}")
    }

    private fun initData() {
        Blog.i(TAG, "initData")
        // The adapter gets the same items list, so whatever the loader adds to items shows up
        // after the adapter is notified.
        adapter = MultiRetweetAdapter(rv_msg_history, items, this)
        adapter.setFetchMoreView(MsgListFetchLoadMoreView())
        adapter.setLoadMoreView(MsgListFetchLoadMoreView())
        // A single loader serves both directions: the adapter's load-more calls fetch newer pages,
        // and the refresh header below fetches older ones.
        val loader = MessageLoader(sessionId, messageId, sessionTypeEnum, anchorTime)
        adapter.setOnLoadMoreListener(loader)
        rv_msg_history.adapter = adapter
        smartRefreshLayout.setOnRefreshListener {
            Blog.i(TAG, "smartRefreshLayout.setOnRefreshListener")
            loader.loadOldMessageFromRefresh()
        }
        // Runs last, so the adapter is already attached before the first results arrive.
        loader.loadInitMessage()
    }

    private fun initView() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        rv_msg_history = findViewById(R.id.rv_msg_history)

        smartRefreshLayout.setDragRate(0.8f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableOverScrollBounce(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        rv_msg_history.requestDisallowInterceptTouchEvent(true)
        rv_msg_history.overScrollMode = View.OVER_SCROLL_NEVER
        rv_msg_history.layoutManager = LinearLayoutManager(applicationContext)

        WaterMarkUtil.setWaterMarkBg(rv_msg_history)
    }

    override fun getLayout() = R.layout.nim_watch_multi_retweet_activity

    override fun getMiddleView(context: Context): View {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.message_merge_forward_middle_title, null)
        val tv_name = view.findViewById<View>(R.id.tv_name) as TextView
        tv_name.text = "会话记录详情"
        return view
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getRightView(context: Context): View {
        val view = ImageView(this)
        view.setImageResource(R.drawable.message_search_result_go_to_session_icon)
        // A team session opens the team chat. For a P2P session, if the id equals VisionManager's
        // current session, a BackToVisionEvent is posted instead of opening a new chat. Any other
        // type value does nothing.
        view.setOnClickListener {
            if (sessionType == SessionTypeEnum.Team.value) {
                SessionHelper.startTeamSession(this, sessionId)
            } else if (sessionType == SessionTypeEnum.P2P.value) {
                if (sessionId == VisionManager.instance.sessionId) {
                    EventBus.getDefault().post(BackToVisionEvent())
                } else {
                    SessionHelper.startP2PSession(this, sessionId)
                }
            }
        }
        return view
    }

    /**
     * Inner class, so it works directly on the activity's items, adapter, list and refresh layout.
     * The direction field chooses the query direction and also which end of items anchor() reads,
     * so every query sets it before calling anchor().
     */
    inner class MessageLoader(
            val sessionId: String,
            val messageId: String,
            val sessionType: SessionTypeEnum,
            val anchorTime: Long
    ) : BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {

        /**
         * Page size. A non-empty result shorter than this is taken as the last page in that
         * direction.
         */
        val loadMsgCount = 100
        private var direction = QueryDirectionEnum.QUERY_OLD
        var firstLoad = true

        /**
         * Computed once, when initData constructs the loader, and then reused for every query.
         */
        private val messageLimiterTimeStamp = queryHistoryMessageSetting()

        internal fun printList(list: List<IMMessage>) {
            for (iMMessage in list) {
                Blog.i(TAG, "time:" + TimeUtil.getDatetime(iMMessage.time))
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
         * Pages backwards from anchor() and passes the history limit as the query's end time. Only
         * the six listed message types are requested. Callers reverse the result before using it.
         */
        private fun loadOldMessage(): InvocationFuture<List<IMMessage>> {
            Blog.i(TAG, "loadOldMessage")
            direction = QueryDirectionEnum.QUERY_OLD
            val iMMessage = anchor()
            val count = loadMsgCount
            return NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                    iMMessage,
                    messageLimiterTimeStamp,
                    count,
                    direction,
                    arrayOf(
                            MsgTypeEnum.text,
                            MsgTypeEnum.image,
                            MsgTypeEnum.video,
                            MsgTypeEnum.file,
                            MsgTypeEnum.audio,
                            MsgTypeEnum.custom
                    )
            )
        }

        fun loadOldMessageFromRefresh() {
            loadOldMessage().setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(i: Int, list: List<IMMessage>?, throwable: Throwable?) {
                    Blog.i(TAG, "loadOldMessageFromRefresh,callback：" + list?.size)
                    // Only code 200 with no throwable counts as success. Anything else marks the
                    // fetch as failed and closes the refresh header as failed.
                    if (i != 200 || throwable != null) {
                        smartRefreshLayout.finishRefresh(false)
                        adapter.fetchMoreFailed()
                        return
                    }
                    // An empty page puts the header into its no-more-data state and adds nothing.
                    if (list.isNullOrEmpty()) {
                        smartRefreshLayout.finishRefreshWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishRefresh()
                        // The page is reversed so that, like loadInitMessage's first batch, it is
                        // oldest-first before it reaches the adapter's fetch-more calls.
                        val reverseList = ArrayList<IMMessage>(list)
                        reverseList.reverse()
                        // Example: 37 messages is fewer than 100, so fetchMoreEnd is called with
                        // true; exactly 100 goes to fetchMoreComplete, so more can be fetched
                        // later.
                        if (reverseList.size < loadMsgCount) {
                            adapter.fetchMoreEnd(reverseList, true)
                        } else {
                            adapter.fetchMoreComplete(reverseList)
                        }
                        printList(reverseList)
                    }
                }
            })
        }

        fun loadNewMessage(): InvocationFuture<List<IMMessage>> {
            Blog.i(TAG, "loadNewMessage")
            direction = QueryDirectionEnum.QUERY_NEW
            var anchor = anchor()
            // If the anchor lies before the visible-history limit, a synthetic anchor is placed at
            // the limit instead. Example: an anchor on day 1 with a limit on day 5 becomes an
            // empty message at day 5.
            if (anchor.time < messageLimiterTimeStamp) {
                Blog.i(TAG, "loadNewMessage，重新计算锚点时间")
                anchor = MessageBuilder.createEmptyMessage(sessionId, sessionType, messageLimiterTimeStamp)
            }
            val futureTarget = NIMClient.getService(MsgService::class.java)
                    .pullMessageHistoryExType(
                            anchor,
                            TimeUtil.currentTimeMillis(), //需要手动设置查询终止时间为当前时间
                            loadMsgCount,
                            direction,
                            arrayOf(MsgTypeEnum.text, MsgTypeEnum.image, MsgTypeEnum.video, MsgTypeEnum.file, MsgTypeEnum.audio, MsgTypeEnum.custom)
                    )
            return futureTarget
        }

        /**
         * Chains two queries: the newer query starts only inside the older query's callback.
         * Because of this, items holds the older block first and the newer block after it, and the
         * newer query anchors on the last message of the older block.
         */
        fun loadInitMessage() {
            val loadOldMessageFuture = loadOldMessage()
            loadOldMessageFuture.setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(i: Int, list: List<IMMessage>?, throwable: Throwable?) {
                    Blog.i(TAG, "loadInitMessage,loadOldMessage,callback：" + list?.size)
                    // Holds the size of the older block, which is the index where the newer
                    // messages begin. Example: 40 older messages means the list scrolls to
                    // position 40.
                    var posotion = 0
                    // The result code is ignored here; a null list just leaves items unchanged,
                    // and the newer query still runs, anchored on the synthetic anchor-time
                    // message.
                    if (list != null) {
                        val reverseList = ArrayList<IMMessage>(list)
                        reverseList.reverse()
                        printList(reverseList)
                        items.addAll(reverseList)
                        posotion = reverseList.size
                    }

                    loadNewMessage().setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                        override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
                            Blog.i(TAG, "loadInitMessage,loadNewMessage,callback：" + result?.size)
                            if (result != null) {
                                printList(result)
                                items.addAll(result)
                                // Highlighting happens only once, and only the newer batch is
                                // searched for the searched message's uuid.
                                if (firstLoad) {
                                    firstLoad = false
                                    val message = result.firstOrNull {
                                        TextUtils.equals(messageId, it.uuid)
                                    }
                                    if (message != null) {
                                        adapter.setSearchResultMessage(message)
                                    }
                                }
                            }
                            // A single full refresh is made after both batches have been added.
                            adapter.notifyDataSetChanged()
                            if (posotion > 0) {
                                rv_msg_history.scrollToPosition(posotion)
                            }
                        }
                    })
                }
            })
        }

        /**
         * Fetches newer messages, anchored on the last entry of items because loadNewMessage sets
         * the direction to QUERY_NEW. The page is used in the order returned, without reversing.
         */
        fun loadNewMessageFromLoadMore() {

            val newMessage = loadNewMessage()
            newMessage.setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(i: Int, list: List<IMMessage>?, throwable: Throwable?) {
                    smartRefreshLayout.finishLoadMore()
                    Blog.i(TAG, "loadNewMessage,callback：" + list?.size)
                    // On failure, the adapter is told the load-more failed and nothing is added.
                    if (i != 200 || throwable != null) {
                        adapter.loadMoreFail()
                        return
                    }
                    if (list.isNullOrEmpty()) {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        smartRefreshLayout.finishLoadMore()
                        // Same last-page rule as the older direction: fewer than loadMsgCount
                        // calls loadMoreEnd with true.
                        if (list.size < loadMsgCount) {
                            adapter.loadMoreEnd(list, true)
                        } else {
                            adapter.loadMoreComplete(list)
                        }
                        printList(list)
                    }
                }
            })
        }

        /**
         * 计算可查看历史消息的起始时间，0 表示不限制
         */
        private fun queryHistoryMessageSetting(): Long {
            // For the P2P session that VisionManager tracks, its sessionTime is used directly as
            // the limit.
            if (sessionType == SessionTypeEnum.P2P && sessionId == VisionManager.instance.sessionId) {
                return VisionManager.instance.personalSetting.sessionTime
            }

            var historyTime: Long = 0
            if (sessionType == SessionTypeEnum.Team) {
                // Looks up the current user's own member record in this team; its extension
                // supplies the history setting and the createTime.
                val teamMember = NIMClient.getService(TeamService::class.java)
                    .queryTeamMemberBlock(
                        sessionId,
                        AuthManager.instance.currentUserInfo.imCode
                    )
                teamMember?.extension?.let {
                    if (it.containsKey("currentHistoryMessageSetting") && it.containsKey("createTime")) {
                        // The setting is parsed through Float first, so a value such as "1.0"
                        // becomes 1. A missing value returns 0.
                        var historyMessageSetting =
                                it["currentHistoryMessageSetting"]?.toString()?.toFloat()?.toInt() ?: return 0
                        val createTimeText = it["createTime"]?.toString() ?: return 0

                        try {
                            val createTime = createTimeText.toLong()

                            // Example: with createTime 1,000,000,000 and the three-day setting,
                            // the limit becomes 1,000,000,000 − 259,200,000 = 740,800,000.
                            historyTime = when (historyMessageSetting) {
                                //入群前消息不可见
                                Extras.Message_Can_Not_Look -> createTime
                                //三天可见
                                Extras.Message_Three_Day_Look -> createTime - 3L * 24 * 3600 * 1000
                                else -> 0
                            }
                        } catch (ex: NumberFormatException) {
                            // A createTime that cannot be parsed leaves historyTime at 0.
                            ex.printStackTrace()
                            Blog.e(TAG,"queryHistoryMessageSetting failed ${it["createTime"]?.toString()} ${ex.message}")
                        }
                    }
                }
            }
            return historyTime
        }

        /**
         * With no messages loaded yet, this returns an empty message at anchorTime. Otherwise it
         * returns the newest item for QUERY_NEW and the oldest item for QUERY_OLD.
         */
        private fun anchor(): IMMessage {
            return if (items.isEmpty()) {
                MessageBuilder.createEmptyMessage(
                    sessionId,
                    sessionType,
                    anchorTime
                )
            } else {
                val messageIndex = if (direction == QueryDirectionEnum.QUERY_NEW) items.size - 1 else 0
                items[messageIndex]
            }
        }
    }

    companion object {
        const val TAG = "SearchSessionResultActivity"

        private const val INTENT_EXTRA_SESSION_ID = "sessionId"
        private const val INTENT_EXTRA_SESSION_TYPE = "sessionType"
        private const val INTENT_EXTRA_MESSAGE_ID = "messageId"
        private const val INTENT_EXTRA_ANCHOR_TIME = "anchorTime"

        @JvmStatic
        fun start(
            activity: Activity,
            sessionId: String,
            sessionType: Int,
            messageId: String,
            sessionTime: Long
        ) {
            // All four extras are always set here, so parseIntent's check passes and the given
            // time becomes the anchor.
            val intent = Intent()
            intent.putExtra(INTENT_EXTRA_SESSION_ID, sessionId)
            intent.putExtra(INTENT_EXTRA_MESSAGE_ID, messageId)
            intent.putExtra(INTENT_EXTRA_SESSION_TYPE, sessionType)
            intent.putExtra(INTENT_EXTRA_ANCHOR_TIME, sessionTime)
            intent.setClass(activity, SearchSessionResultActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
