/*
 * Shows a conversation's history around a message found by search, inside a frame with a title bar
 * whose body is a state layout. configure stores the session id, the found message's uuid and an
 * anchor time, then initData builds the list adapter and a MessageLoader that pages history from
 * the NIM message service. The loader keeps older messages at the head of items and newer ones at
 * its tail. Pull-to-refresh fetches pages older than the head, and the adapter's load-more fetches
 * pages newer than the tail. Each query is bounded below by a retention timestamp that is computed
 * once, when the loader is built.
 */
package com.ixtavan.tata.message.search

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.WaterMarkUtil
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.base.ITitleBar
import com.ixtavan.tata.library.base.OnNetworkListener
import com.ixtavan.tata.library.base.OnRetryListener
import com.ixtavan.tata.library.base.OnShowHideViewListener
import com.ixtavan.tata.library.base.StateLayoutManager
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseFetchLoadAdapter
import com.ixtavan.tata.library.widget.recyclerview.loadmore.MsgListFetchLoadMoreView
import com.ixtavan.tata.message.vision.model.BackToVisionEvent
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter
import com.netease.nim.uikit.business.session.constant.Extras
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.ResponseCode
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.team.TeamService
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.LinkedList

import org.greenrobot.eventbus.EventBus

/**
 * Screen view that also acts as its own title bar source: ITitleBar supplies a white background, a
 * back button, a fixed middle title and a button that jumps to the session.
 */
class SearchSessionResultComponent : FrameLayout, ITitleBar {
    /**
     * Assigned only in initData when both ids are non-empty; the loader and refresh listener that
     * use it are created there too.
     */
    private lateinit var adapter: MultiRetweetAdapter
    /**
     * Uuid of the searched message; loadInitMessage compares it with each newer message's uuid to
     * mark that message in the adapter.
     */
    var messageId: String? = null
    private lateinit var rvMsgHistory: RecyclerView
    /**
     * Peer session id for the queries; also compared with VisionManager's session id to decide
     * where the right button navigates.
     */
    var sessionId: String? = null
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    /**
     * Always P2P here, so every loader this view builds queries a one-to-one session.
     */
    private val sessionTypeEnum: SessionTypeEnum = SessionTypeEnum.P2P
    /**
     * Kept as text and parsed with toLong in initData, so a non-numeric value throws
     * NumberFormatException there; it becomes the time of the placeholder anchor used while items
     * is empty.
     */
    var anchorTime: String = "0"
    /**
     * Filled by loadInitMessage with the older batch first and the newer batch after it; anchor()
     * reads its first or last element to start the next query.
     */
    private val items: LinkedList<IMMessage> = LinkedList()

    companion object {
        val TAG: String = SearchSessionResultComponent::class.java.simpleName
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Order matters: the title bar is added first, the state layout root goes into its container,
     * and only then can findViews locate views that live in the inflated content layout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        //创建titleBar
        val titleBar = TitleBarHelper.createView(LayoutInflater.from(activityFromContext), this)
        //add到根布局
        addView(titleBar)

        // Slot in the title bar layout that receives the screen body.
        val baseContainer = titleBar.findViewById<LinearLayout>(R.id.baseContainer)
        val activityFromContext = activityFromContext

        // Content is the multi-retweet watch layout; loading, network-error, retry, error and
        // empty layouts are registered with their icon and tip ids, and every listener is an empty
        // body.
        val stateLayoutManager = StateLayoutManager.newBuilder(activityFromContext)
            .contentView(com.ixtavan.tata.message.R.layout.nim_watch_multi_retweet_activity)
            .loadingView(R.layout.library_layout_loading)
            .netWorkErrorView(R.layout.library_layout_network_error)
            .netWorkErrorRetryView(R.layout.library_layout_network_error_retry)
            .errorView(R.layout.library_layout_error)
            .errorIconImageId(R.id.errorImage)
            .errorTextTipId(R.id.errorTips)
            .emptyDataView(R.layout.library_layout_empty_data)
            .emptyDataIconImageId(R.id.emptyDataImage)
            .emptyDataTextTipId(R.id.emptyDataTips)
            .onShowHideViewListener(object : OnShowHideViewListener {
                override fun onShowView(view: View, id: Int) {

                }

                override fun onHideView(view: View, id: Int) {

                }
            })
            .onNetworkListener(object : OnNetworkListener {
                override fun onNetwork() {
                }
            })
            .onRetryListener(object : OnRetryListener {
                override fun onRetry() {
                }
            })
            .build()
        //添加布局
        baseContainer.addView(stateLayoutManager.rootLayout)
        // Both lookups search this frame's subtree, so they only succeed after the state layout
        // root has been added above.
        findViews()
        // Applies list and refresh settings before any data exists; configure calls it again and
        // reapplies the same values.
        initView()
        //测量并布局
        measureAndLayout = Runnable {
            // Re-measures the whole subtree at exactly the current width and height, then lays it
            // out at the current bounds.
            measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
            )
            layout(getLeft(), getTop(), getRight(), getBottom())
        }
    }

    /**
     * Each layout request also posts measureAndLayout, so a forced measure and layout runs on a
     * later turn of this view's message queue.
     */
    override fun requestLayout() {
        super.requestLayout()
        post(measureAndLayout)
    }

    private val measureAndLayout: Runnable

    private fun findViews() {
        smartRefreshLayout = findViewById(com.ixtavan.tata.message.R.id.smartRefreshLayout)
        rvMsgHistory = findViewById(com.ixtavan.tata.message.R.id.rv_msg_history)
    }

    /**
     * Nothing loads until this runs, and loading starts only when sessionId and messageId are both
     * non-empty.
     */
    fun configure(sessionId: String?, messageId: String?, anchorTime: String) {
        this.sessionId = sessionId
        this.messageId = messageId
        this.anchorTime = anchorTime
        initView()
        initData()
    }

    /**
     * Drag follows 0.8 of finger travel and rebounds in 700 ms; fling bounce is off but
     * over-scroll drag stays on. The list gets a vertical linear layout and a watermark
     * background.
     */
    private fun initView() {
        smartRefreshLayout.setDragRate(0.8f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableOverScrollBounce(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)

        rvMsgHistory.layoutManager = LinearLayoutManager(context)
        WaterMarkUtil.setWaterMarkBg(rvMsgHistory)
    }


    /**
     * Copies the fields to locals so the null-or-empty checks smart-cast them to non-null Strings
     * for the loader.
     */
    private fun initData() {
        val sessionId = sessionId
        val messageId = messageId
        if (!sessionId.isNullOrEmpty() && !messageId.isNullOrEmpty()) {
            adapter = MultiRetweetAdapter(rvMsgHistory, items, activityFromContext)
            adapter.setFetchMoreView(MsgListFetchLoadMoreView())
            adapter.setLoadMoreView(MsgListFetchLoadMoreView())
            // One loader serves both directions: adapter load-more pulls newer pages,
            // pull-to-refresh pulls older ones, and loadInitMessage fills the first screen.
            val messageLoader: MessageLoader = MessageLoader(
                sessionId,
                messageId,
                sessionTypeEnum,
                anchorTime.toLong()
            )
            adapter.setOnLoadMoreListener(
                messageLoader
            )
            rvMsgHistory.adapter = adapter
            smartRefreshLayout.setOnRefreshListener { messageLoader.loadOldMessageFromRefresh() }
            messageLoader.loadInitMessage()
        }
    }

    /**
     * Throws NullPointerException when no FragmentActivity is found, so this view needs an
     * activity context or a wrapper around one.
     */
    private val activityFromContext: FragmentActivity
        get() {
            val context = context
            return getActivityFromContext(context)!!
        }

    /**
     * Unwraps ContextWrapper layers recursively; FragmentActivity is tested first because an
     * activity is itself a ContextWrapper. Returns null when the chain ends in a context that is
     * neither.
     */
    private fun getActivityFromContext(context: Context): FragmentActivity? {
        return if (context is FragmentActivity) {
            context
        } else if (context is ContextWrapper) {
            getActivityFromContext(context.baseContext)
        } else null
    }

    override fun getTitleBarBackgroundColor(context: Context): Int? {
        return Color.WHITE
    }

    override fun getMiddleView(context: Context): View? {
        // Inflated without a parent and given a fixed title text.
        val middleView = LayoutInflater.from(context)
            .inflate(com.ixtavan.tata.message.R.layout.message_merge_forward_middle_title, null)

        val tvName =
            middleView.findViewById<TextView>(com.ixtavan.tata.message.R.id.tv_name)
        tvName.text = "会话记录详情"
        return middleView
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * Jump button: when this session is the one VisionManager holds, it posts BackToVisionEvent on
     * the default EventBus instead of starting a P2P session.
     */
    override fun getRightView(context: Context): View? {
        val imageView = ImageView(context)
        imageView.setImageResource(com.ixtavan.tata.message.R.drawable.message_search_result_go_to_session_icon)
        imageView.setOnClickListener {
            if (sessionId == VisionManager.getInstance().sessionId) {
                EventBus.getDefault().post(BackToVisionEvent())
            } else {
                SessionHelper.startP2PSession(activityFromContext, sessionId)
            }
        }
        return imageView
    }

    override fun getTitle(context: Context): String? {
        return null
    }


    /**
     * Pages history for one session. It appends the first screen to the outer items, reports later
     * pages to the outer adapter, and finishes the outer refresh layout.
     */
    inner class MessageLoader(
        sessionId: String,
        messageId: String,
        sessionType: SessionTypeEnum,
        anchorTime: Long
    ) :
        BaseFetchLoadAdapter.RequestLoadMoreListener, BaseFetchLoadAdapter.RequestFetchMoreListener {
        val sessionId: String

        val sessionType: SessionTypeEnum

        val anchorTime: Long

        val messageId: String
        /**
         * Each query sets this before calling anchor(), because anchor() reads it to choose the
         * head or the tail of items.
         */
        private var direction: QueryDirectionEnum = QueryDirectionEnum.QUERY_OLD
        /**
         * True until the first newer batch arrives, so the searched message is marked only once.
         */
        var firstLoad: Boolean = true


        /**
         * Page size; any page shorter than this is treated as the last one in its direction.
         */
        val loadMsgCount = 100

        /**
         * Lower time bound for every query, fixed at construction; 0 when no retention rule
         * applies.
         */
        private val messageLimiterTimeStamp: Long

        /**
         * The fields are assigned first because queryHistoryMessageSetting reads sessionType and
         * sessionId.
         */
        init {
            this.sessionId = sessionId
            this.messageId = messageId
            this.sessionType = sessionType
            this.anchorTime = anchorTime
            messageLimiterTimeStamp = queryHistoryMessageSetting()
        }

        /**
         * Logs each message's formatted time under TAG, one line per message.
         */
        fun printList(list: List<IMMessage>) {
            for (imMessage in list) {
                Blog.i(
                    TAG,
                    "time:" + TimeUtil.getDatetime(
                        imMessage.getTime()
                    )
                )
            }
        }

        /**
         * Older pages go through the same path as pull-to-refresh.
         */
        override fun onFetchMoreRequested() {
            loadOldMessageFromRefresh()
        }

        override fun onLoadMoreRequested() {
            loadNewMessageFromLoadMore()
        }

        /**
         * 查询比第一条消息还早的消息
         */
        private fun loadOldMessage(): InvocationFuture<List<IMMessage>> {
            // Set before anchor() so it picks the head of items, or a placeholder at anchorTime
            // when items is empty.
            direction = QueryDirectionEnum.QUERY_OLD
            val message: IMMessage = anchor()
            // Pulls up to loadMsgCount messages of the six listed types, going back from the
            // anchor toward messageLimiterTimeStamp.
            return NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                message,
                messageLimiterTimeStamp,
                loadMsgCount,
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
                override fun onResult(code: Int, result: List<IMMessage>?, throwable: Throwable?) {
                    if (code == ResponseCode.RES_SUCCESS.toInt() && throwable == null) {
                        if (result != null && !result.isEmpty()) {
                            //加载更多
                            smartRefreshLayout.finishRefresh()
                            // Reversed before it reaches the adapter, giving the batch the same
                            // order as items, whose head is the oldest entry.
                            val list: MutableList<IMMessage> = ArrayList(result)
                            list.reverse()
                            // Example: 37 messages give fetchMoreEnd, which marks the end, and 100
                            // give fetchMoreComplete, so the next refresh can fetch again.
                            if (list.size < loadMsgCount)
                                adapter.fetchMoreEnd(list, true)
                            else
                                adapter.fetchMoreComplete(list)
                            printList(list)
                        } else {
                            //没有更多数据
                            smartRefreshLayout.finishRefreshWithNoMoreData()
                        }
                    } else {
                        // On failure the refresh finishes as unsuccessful and the adapter is told
                        // the fetch failed.
                        smartRefreshLayout.finishRefresh(false)
                        adapter.fetchMoreFailed()
                    }
                }

            })
        }

        /**
         * 查询最新的消息
         */
        fun loadNewMessage(): InvocationFuture<List<IMMessage>> {
            direction = QueryDirectionEnum.QUERY_NEW
            var message: IMMessage = anchor()
            // If the anchor predates the retention bound, an empty message at the bound replaces
            // it. Example: with the bound at createTime minus three days and the last item a week
            // before createTime, the query starts from the bound.
            if (message.getTime() < messageLimiterTimeStamp) {
                message = MessageBuilder.createEmptyMessage(
                    sessionId,
                    sessionType,
                    messageLimiterTimeStamp
                )
            }
            // Pulls forward from the anchor up to the current time.
            return NIMClient.getService(MsgService::class.java).pullMessageHistoryExType(
                message,
                TimeUtil.currentTimeMillis(),
                loadMsgCount,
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

        /**
         * The newer query runs inside the older query's callback. Its anchor is therefore the
         * newest message just added, or the placeholder at anchorTime when the older result was
         * null or empty.
         */
        fun loadInitMessage() {
            //加载旧消息
            loadOldMessage().setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, result: List<IMMessage>?, throwable: Throwable?) {
                    // This callback ignores the response code: a non-null result is used whatever
                    // the code.
                    var firstLoadCount = 0
                    if (result != null) {
                        val list: MutableList<IMMessage> = ArrayList(result)
                        list.reverse()
                        printList(list)
                        items.addAll(list)
                        firstLoadCount = list.size
                    }
                    //加载新消息
                    loadNewMessage().setCallback(object :
                        RequestCallbackWrapper<List<IMMessage>>() {
                        override fun onResult(
                            code: Int,
                            result: List<IMMessage>?,
                            throwable: Throwable?
                        ) {
                            if (result != null) {
                                printList(result)
                                items.addAll(result)
                                // Only the newer batch is searched for the message whose uuid
                                // equals messageId.
                                if (firstLoad) {
                                    firstLoad = false

                                    for (message in result) {
                                        if (TextUtils.equals(messageId, message.uuid)) {
                                            adapter.setSearchResultMessage(message)
                                            break
                                        }
                                    }

                                }

                            }
                            // Runs even when the newer result is null, so the older batch is still
                            // shown.
                            adapter.notifyDataSetChanged()

                            // Positions the list at the first newer message, just after the older
                            // batch. Example: 40 older messages fill indices 0 to 39, so the list
                            // scrolls to 40.
                            if (firstLoadCount > 0)
                                rvMsgHistory.scrollToPosition(firstLoadCount)
                        }
                    })
                }
            })
        }

        fun loadNewMessageFromLoadMore() {
            loadNewMessage().setCallback(object : RequestCallbackWrapper<List<IMMessage>>() {
                override fun onResult(code: Int, result: List<IMMessage>?, throwable: Throwable?) {
                    // The load-more footer is finished first, whatever the outcome.
                    smartRefreshLayout.finishLoadMore()
                    if (code == ResponseCode.RES_SUCCESS.toInt() && throwable == null) {
                        if (result != null && !result.isEmpty()) {
                            smartRefreshLayout.finishLoadMore()
                            // Same rule as older pages: fewer than loadMsgCount ends paging, and a
                            // full page lets load-more fire again.
                            if (result.size < loadMsgCount)
                                adapter.loadMoreEnd(result, true)
                            else
                                adapter.loadMoreComplete(result)
                            printList(result)
                        } else {
                            // A null or empty result means nothing newer, so both the refresh
                            // layout and the adapter are told no more data remains.
                            smartRefreshLayout.finishLoadMoreWithNoMoreData()
                            adapter.loadMoreEnd(result, true)
                        }
                    } else {
                        // Any non-success code or throwable reports failure to the adapter.
                        adapter.loadMoreFail()
                    }
                }
            })
        }

        /**
         * 查询服务器保留时长
         */
        private fun queryHistoryMessageSetting(): Long {

            // For the session VisionManager tracks, its personal setting's sessionTime is used as
            // the bound directly.
            if (sessionType == SessionTypeEnum.P2P && sessionId == VisionManager.getInstance().sessionId) {
                return VisionManager.getInstance().personalSetting.sessionTime
            }

            // For a team, the current user's member record is read with a blocking call, and two
            // keys from its extension map drive the result.
            if (sessionType == SessionTypeEnum.Team) {
                val teamMember = NIMClient.getService<TeamService?>(
                    TeamService::class.java
                ).queryTeamMemberBlock(
                    sessionId,
                    AuthManager.getInstance().currentUserInfo.imCode
                )

                if (teamMember != null) {
                    val extension: Map<String, Any>? = teamMember.extension

                    if (extension != null && extension.containsKey("currentHistoryMessageSetting") && extension.containsKey(
                            "createTime"
                        )
                    ) {
                        val settingTime: String? = extension["currentHistoryMessageSetting"]?.toString()
                        if (settingTime != null) {
                            // Parsed through Float so a value written with a decimal part still
                            // yields an Int.
                            val time: Int = settingTime.toFloat().toInt()
                            val createTime: String? = extension["createTime"]?.toString()
                            if (createTime != null) {
                                try {
                                    val createTimeValue = createTime.toLong()
                                    // Cannot-look returns createTime itself; three-day look
                                    // returns createTime less 259,200,000 ms (3 × 24 × 60 × 60 ×
                                    // 1000); any other setting returns 0.
                                    return if (Extras.Message_Can_Not_Look == time) {
                                        //不允许看历史消息
                                        createTimeValue
                                    } else if (Extras.Message_Three_Day_Look == time) {
                                        //允许看三天历史消息
                                        createTimeValue - 3 * 24 * 60 * 60 * 1000
                                    } else {
                                        0
                                    }
                                } catch (e: NumberFormatException) {
                                    e.printStackTrace()
                                    Blog.e(TAG, "queryHistoryMessageSetting failed $createTime ${e.message}")
                                    return 0
                                }
                            }
                        }
                    }
                }
            }
            // Default whenever no branch returns, including a member record without either key.
            return 0
        }


        /**
         * With items empty, the placeholder at anchorTime is returned directly from inside the if;
         * otherwise QUERY_NEW takes the last item and QUERY_OLD takes the first.
         */
        private fun anchor(): IMMessage {
            val anchorIndex =
                if (items.isEmpty()) {
                    return MessageBuilder.createEmptyMessage(sessionId, sessionType, anchorTime)
                } else {
                    if (direction == QueryDirectionEnum.QUERY_NEW) items.size - 1 else 0
                }

            return items[anchorIndex]!!
        }

    }
}
