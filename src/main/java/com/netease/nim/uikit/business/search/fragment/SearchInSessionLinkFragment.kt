/*
 * Shows search results inside one chat session as a list of link rows, one row per matched chat
 * message. The base search fragment calls onSearchSuccess for a fresh search,
 * onSearchLoadMoreSuccess for a further page and onSearchEmptyResult when nothing matched. Each
 * success converts the messages into LinkItem values, writes them into dataSource and notifies the
 * adapter. Paging passes each page's lastTime and lastMessageId to savePageParam, and onLoadMore
 * sends lastTime and lastMessageId to loadMoreEvent. The adapter is built in onViewCreated, so
 * result callbacks must come after the view exists.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterLinkAdapter
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.LinkItem
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel

/**
 * 搜索内容展示
 */
class SearchInSessionLinkFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>(),
    SearchInSessionEvent {

    /**
     * Assigned in initView from onViewCreated; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SearchFilterLinkAdapter
    /**
     * Rows for the list, handed to the adapter in initView; fresh searches replace its contents
     * and load-more appends to it.
     */
    private val dataSource = mutableListOf<LinkItem>()

    companion object {
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionLinkFragment {
            val fragment = SearchInSessionLinkFragment()
            val bundle = Bundle()
            // Session id and type go into the argument bundle, so they are kept when the system
            // recreates the fragment.
            bundle.putString("session_id", sessionID)
            bundle.putInt("session_type", sessionType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketRecordsViewModelFactory()
    }

    /**
     * 视图layout
     */
    override fun getLayout(): Int {
        return R.layout.fragment_search_link
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = view.context
        initView(context)
    }

    /**
     * 获取搜索类型
     */
    override fun getSearchType(): String {
        // Search type code for the base fragment; the message and media fragments return "0" and
        // "2".
        return "3"
    }

    /**
     * 搜索结果
     */
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        showResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.apply {
            // Clearing first means a fresh search never mixes with rows from an earlier query.
            clear()
            addAll(convertData(data.sessionMessageResult))
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * 加载更多
     */
    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        // Stops the load-more indicator; the new page is then appended after the existing rows.
        smartRefreshLayout.finishLoadMore()
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    /**
     * 把消息结果转为适配器需要的类型
     */
    private fun convertData(data: List<SessionMessageResult>): List<LinkItem> {
        val list = mutableListOf<LinkItem>()
        data.forEach {
            // 获取列表里的时间戳
            val timeRange = it.timeRange
            // 判断当前层级下的内容
            it.chattingMessageList.forEach { chattingMessage ->
                val bean = JSON.parseObject(chattingMessage.originalInformation, ServiceNumMessageBean.PicturesMessageBean::class.java)
                // Each chat message becomes one row carrying its group's timeRange. For example,
                // groups of 2 and 1 messages give 3 rows, and the first two share the first
                // group's timeRange. The parsed bean is asserted non-null.
                list.add(LinkItem(timeRange, chattingMessage, bean!!))
            }
        }
        return list
    }

    /**
     * 结果无数据
     */
    override fun setDefaultView() {
        showResultView(false)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // Asks for the next page of chat records, starting from the paging values held by the base
        // fragment.
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    /**
     * 无数据页面和数据列表页面转换显示
     *
     */
    private fun showResultView(isShow: Boolean) {
        switchResultView(isShow)
    }

    private fun initView(context: Context) {
        // The fragment itself is passed as the adapter's third argument.
        adapter = SearchFilterLinkAdapter(context, dataSource, this)
        initRecyclerView(adapter)
    }
}
