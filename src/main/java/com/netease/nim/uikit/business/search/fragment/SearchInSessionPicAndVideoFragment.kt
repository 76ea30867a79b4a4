/*
 * Shows picture and video search results inside one chat session, grouped by time range. It
 * answers the media callbacks onSearchImageSuccess and onSearchLoadMoreImageSuccess, which carry
 * GetSessionMedia; the chat-record callbacks are left empty. Each SessionMediaResult group becomes
 * one PicAndVideoItem holding its timeRange and chattingImageList, so there is one row per group
 * rather than one per message. For paging, each page's lastTime and lastMessageId go to
 * savePageParam, and onLoadMore calls loadMoreEvent.onLoadMoreImage instead of the chat-record
 * loader.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.uikit.business.search.adapter.SearchFilterPicAndVideoAdapter
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.PicAndVideoItem
import com.netease.nim.uikit.business.search.data.SessionMediaResult
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel

/**
 * 搜索内容展示
 */
class SearchInSessionPicAndVideoFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>(),
    SearchInSessionEvent {

    /**
     * Nullable rather than lateinit, so a result that arrives before initView only skips the
     * notify instead of throwing.
     */
    private var adapter: SearchFilterPicAndVideoAdapter? = null
    private val dataSource = mutableListOf<PicAndVideoItem>()

    companion object {
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionPicAndVideoFragment {
            val fragment = SearchInSessionPicAndVideoFragment()
            val bundle = Bundle()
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
        return R.layout.fragment_search_pic_and_video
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
        // Search type code for the base fragment; the link and message fragments return "3" and
        // "0".
        return "2"
    }

    /**
     * 搜索结果
     */
    override fun onSearchSuccess(data: GetSessionChattingRecord) {
    }

    override fun onSearchImageSuccess(data: GetSessionMedia) {
        switchResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        // A fresh search drops earlier rows before adding the new groups; load-more below only
        // appends.
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionImageResultDtos))
        adapter?.notifyDataSetChanged()
    }

    /**
     * 加载更多
     */
    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
    }

    override fun onSearchLoadMoreImageSuccess(data: GetSessionMedia) {
        // Stops the load-more indicator, then appends the next page after the existing groups.
        smartRefreshLayout.finishLoadMore()
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.addAll(convertData(data.sessionImageResultDtos))
        adapter?.notifyDataSetChanged()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }

    /**
     * 把消息结果转为适配器需要的类型
     */
    private fun convertData(data: List<SessionMediaResult>): List<PicAndVideoItem> {
        val list = mutableListOf<PicAndVideoItem>()
        // One item per group, whatever the image count. For example, two groups holding 5 and 1
        // images give two items.
        data.forEach {
            // 获取列表里的时间戳
            val timeRange = it.timeRange
            // 放入adapter对象里
            list.add(PicAndVideoItem(timeRange,it.chattingImageList))
        }
        return list
    }


    /**
     * 结果无数据
     */
    override fun setDefaultView() {
        switchResultView(false)
    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        // Uses the image loader, so later pages come back through onSearchLoadMoreImageSuccess.
        loadMoreEvent.onLoadMoreImage(lastTime, lastMessageId)
    }

    private fun initView(context: Context) {
        // The adapter is built, stored in adapter through also, and passed to initRecyclerView,
        // all in one expression.
        initRecyclerView(SearchFilterPicAndVideoAdapter(context, dataSource, this).also { adapter = it })
    }

}
