/*
 * Base class for the tabs of the search page inside one session. It reads the session id and type
 * from the arguments and connects pull-up loading to the subclass's onLoadMore. It keeps the
 * paging cursor and the last message and image request parameters. On attach it takes the hosting
 * SearchInSessionActivity as its load-more handler, so it can only live in that activity.
 * Subclasses switch between results and the no-result hint, and a long press on a result fetches
 * the message and offers forward and, where supported, collect actions in a popup.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.ViewUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.library.mvvm.BaseMvvmFragment
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.util.VisionManager
import com.ixtavan.tata.message.widget.viewpager.popwindow.GridViewItem
import com.ixtavan.tata.message.widget.viewpager.popwindow.PopupWindowHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.view.SearchInSessionActivity
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.helper.CollectionHelper
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout

abstract class SearchInSessionBaseFragment<VM: BaseViewModel> : BaseMvvmFragment<VM>(), SearchInSessionEvent {
    /**
     * Set in onCreate, so it must not be read before then.
     */
    lateinit var sessionId: String
    var sessionType: Int = 0
    private var unReadView: TextView? = null
    private var searchMessageParamRecord: GetSessionChattingRecordRequest? = null
    private var searchImageParamRecord: GetSessionImageRequest? = null

    /**
     * The cursor of the last page received, starting at 0 and "". subclasses send it back when
     * more is loaded.
     */
    protected var lastTime = 0L
    protected var lastMessageId = ""
    protected lateinit var loadMoreEvent: SearchInSessionLoadEvent
    protected lateinit var smartRefreshLayout: SmartRefreshLayout

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key gives an empty id and type 0. requireArguments throws if no bundle was
        // set, so instances must come from a factory such as newInstance that sets one.
        sessionId = requireArguments().getString("session_id", "")
        sessionType = requireArguments().getInt("session_type", 0)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must run before setDefaultView, because a default view such as the file tab's calls
        // switchResultView. That call touches the lateinit smartRefreshLayout.
        initSmartRefresh()
        setDefaultView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException in any other activity. Because onAttach runs before
        // onCreate, loadMoreEvent is ready for the rest of the lifecycle.
        loadMoreEvent = context as SearchInSessionActivity
    }

    /**
     * Both a finished search and a failed one fall back to the subclass's default view.
     */
    override fun onSearchFinish() {
        setDefaultView()
    }

    override fun onSearchFailed() {
        setDefaultView()
    }

    abstract fun setDefaultView()

    abstract fun onLoadMore()

    /**
     * Subclasses call this after both first pages and load-more pages, so the next onLoadMore
     * continues from the newest cursor.
     */
    protected fun savePageParam(lastTime: Long, lastMessageId: String) {
        this.lastTime = lastTime
        this.lastMessageId = lastMessageId
    }

    /**
     * These stored request parameters are only replaced by the save methods and only dropped by
     * clearRequestParam.
     */
    override fun saveRequestMessageParam(paramRecord: GetSessionChattingRecordRequest?) {
        searchMessageParamRecord = paramRecord
    }

    override fun getRequestMessageParam(): GetSessionChattingRecordRequest? {
        return searchMessageParamRecord
    }

    override fun saveRequestImageParam(paramRecord: GetSessionImageRequest?) {
        searchImageParamRecord = paramRecord
    }

    override fun getRequestImageParam(): GetSessionImageRequest? {
        return searchImageParamRecord
    }

    /**
     * This ends the loading footer with success set to false, so the footer shows a failure rather
     * than a completed load.
     */
    override fun onSearchLoadMoreFailed() {
        smartRefreshLayout.finishLoadMore(false)
    }

    /**
     * Both getters return null until new parameters are saved.
     */
    fun clearRequestParam() {
        searchMessageParamRecord = null
        searchImageParamRecord = null
    }

    fun startHistoryActivity(msgId: String, sessionTime: Long) {
        SearchSessionResultActivity.start(requireActivity(), sessionId, sessionType, msgId, sessionTime)
    }

    /**
     * The layout of every subclass must contain a smartRefreshLayout id, or findViewById yields
     * null.
     */
    private fun initSmartRefresh() {
        smartRefreshLayout = requireView().findViewById(R.id.smartRefreshLayout)
        ViewUtils.setOverScrollBounceCommon(smartRefreshLayout)
        // Pulling up past the end of the list calls the subclass's onLoadMore.
        smartRefreshLayout.setOnLoadMoreListener { onLoadMore() }
    }

    /**
     * The tab's list on the page's RecyclerView.
     */
    protected fun initRecyclerView(adapter: RecyclerView.Adapter<*>) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    /**
     * The results, or in their place the hint that there are none.
     */
    protected fun switchResultView(isShow: Boolean) {
        smartRefreshLayout.visibility = if (isShow) View.VISIBLE else View.GONE
        // The results and the hint always have opposite visibility.
        requireView().findViewById<View>(R.id.noSearchHintTextView).visibility = if (isShow) View.GONE else View.VISIBLE
    }

    fun handelLongClickEvent(anchorView: View, idClient: String, sessionTime: Long) {
        //当前为该聊天界面，搜索到的结果就是该聊天界面，不支持长按事件
        if (sessionId == VisionManager.getInstance().sessionId) {
            return
        }
        // The query answers asynchronously and may return after the fragment has been removed. The
        // isAdded check therefore comes before requireContext, which would throw once the fragment
        // is detached.
        MessageHelper.queryOneMessageFromLocalAndServer(idClient, sessionId, SessionTypeEnum.typeOfValue(sessionType), sessionTime) {   msg ->
            if (!isAdded) {
                // The page has been left; no menu is shown.
            } else if (msg != null) {
                // The click listener captures this list, so a clicked position indexes exactly the
                // items that were shown.
                val gridViewList = getGridViewList(msg)
                PopupWindowHelper(requireContext()).apply {
                    setAnchorView(anchorView)
                    setIMMessage(msg)
                    setModal(true)
                    setItemData(gridViewList)
                    setItemClickListener { _, _, position, _ ->
                        onItemClick(gridViewList[position].name, msg)
                        hide()
                    }
                    showMessageEventPopupWindow(false)
                }
            }else {
                Blog.e(TAG, "handelLongClickEvent idClient=$idClient,sessionId=$sessionId,sessionType=$sessionType,sessionTime$sessionTime")
            }
        }
    }

    private fun onItemClick(name: String, msg: IMMessage) {
        // The action is chosen by comparing display labels with the localized strings. Labels
        // built in getGridViewList must come from the same string resources, or a click does
        // nothing.
        if (TextUtils.equals(name, requireContext().getString(R.string.message_forwarding))) {
            // 转发
            val selectMessageList = arrayListOf(msg)
            val selectTeamFragment = ARouter.getInstance().build("/contact/select/conversation")
                .withSerializable("selectMessageList", selectMessageList)
                .withBoolean("isMergeForward", false)
                .withBoolean("isSingleForward", true)
            // ARouter delivers the selection result to the hosting activity under request code
            // 4099.
            selectTeamFragment.navigation(requireActivity(), 4099)
        } else if (TextUtils.equals(name, requireContext().getString(R.string.message_collection))) {
            // 收藏
            CollectionHelper.addCollection(msg)
        }
    }

    /**
     * Forward is always first. Collect is added only when MessageHelper.isSupportCollect accepts
     * the message, so the list holds one or two items.
     */
    private fun getGridViewList(msg: IMMessage): List<GridViewItem> {
        val gridViewList = ArrayList<GridViewItem>()
        // 转发
        val forwardingEvent = GridViewItem(
            NimUIKit.getContext().getString(R.string.message_forwarding),
            R.drawable.message_icon_popup_window_forwarding_default
        )
        gridViewList.add(forwardingEvent)
        if (MessageHelper.isSupportCollect(msg)) {
            // 收藏
            val collectionEvent = GridViewItem(
                NimUIKit.getContext().getString(R.string.message_collection),
                R.drawable.message_icon_popup_window_collection
            )
            gridViewList.add(collectionEvent)
        }
        return gridViewList
    }

    companion object {
        private const val TAG = "SearchInSessionBaseFrag"
    }
}
