/*
 * Shows picture and video collection search results as rows grouped by time range, with paging by
 * pull-up. The host activity fills it through the image half of SearchInCollectionEvent:
 * onSearchImageSuccess replaces the rows and onSearchLoadMoreImageSuccess appends to them. Both
 * store lastTime and lastMessageId as the cursor sent back through onLoadMoreCollectionImage.
 * dataSource is the list the adapter draws, so each change to it is followed by
 * notifyDataSetChanged. The message-result methods are empty or return null, and the search type
 * is fixed at 3.
 */
package com.ixtavan.tata.message.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.mvvm.BaseMvvmFragment
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.SearchInCollectionActivity
import com.ixtavan.tata.message.adapter.SearchInCollectionPicAndVideoAdapter
import com.ixtavan.tata.message.data.vo.CollectionMediaResult
import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.PicAndVideoItem
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.viewmodel.SearchInCollectionViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class SearchInCollectionPicAndVideoFragment : BaseMvvmFragment<SearchInCollectionViewModel>(), SearchInCollectionEvent {

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getRedPacketRecordsViewModelFactory()
    }

    override fun getLayout() = R.layout.fragment_search_collection_pic_and_video

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view.context)
    }

    companion object {

        @JvmStatic
        fun newInstance(): SearchInCollectionPicAndVideoFragment = SearchInCollectionPicAndVideoFragment()

    }

    /**
     * The adapter is given this list itself.
     */
    private val dataSource: MutableList<PicAndVideoItem> = mutableListOf()
    /**
     * Stays null until initView; calls made through adapter?. skip the redraw before then.
     * refreshLayout is lateinit, though, so callbacks that touch it still need the view bound.
     */
    private var adapter: SearchInCollectionPicAndVideoAdapter? = null
    private var loadMoreEvent: SearchInCollectionLoadEvent? = null
    /**
     * Cursor from the last image page; restStatus does not reset it, and the next first page
     * overwrites it.
     */
    private var lastTime: Long = 0
    private var lastMessageId = ""
    /**
     * Last image request, stored and returned on the host's behalf.
     */
    private var searchImageParamRecord: GetSearchInCollectionPicRequest? = null
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var emptyView: TextView


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the fragment is attached to SearchInCollectionActivity.
        loadMoreEvent = context as SearchInCollectionActivity
    }

    /**
     * One row per time range; pulling up past the end asks the host for the next page.
     */
    private fun initView(context: Context) {
        val root = requireView()
        val recyclerView = root.findViewById<RecyclerView>(R.id.searchCollectionList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = SearchInCollectionPicAndVideoAdapter(context, dataSource, this)
        recyclerView.adapter = adapter
        emptyView = root.findViewById(R.id.searchCollectionEmpty)
        refreshLayout = root.findViewById(R.id.searchCollectionRefresh)
        refreshLayout.setEnableRefresh(false)
        // A failed load leaves the cursor as it was, so the next pull asks for the same page.
        refreshLayout.setOnLoadMoreListener { loadMoreEvent!!.onLoadMoreCollectionImage(lastTime, lastMessageId) }
    }

    override fun onSearchSuccess(data: SearchInCollectionResponse) {
    }

    private fun savePageParam(time: Long, id: String){
        lastTime = time
        lastMessageId = id
    }

    override fun saveRequestImageParam(paramRecord: GetSearchInCollectionPicRequest?) {
        searchImageParamRecord = paramRecord
    }

    override fun getRequestImageParam(): GetSearchInCollectionPicRequest? {
        return searchImageParamRecord
    }

    override fun onSearchLoadMoreImageSuccess(data: GetCollectionMedia) {
        savePageParam(data.lastTime, data.lastMessageId)
        // Appends one row per session, after the existing rows and in response order.
        dataSource.addAll(convertData(data.collectImageSessionDtos.toMutableList()))
        adapter?.notifyDataSetChanged()
        // A page with no sessions marks no more data, which holds until restStatus resets it.
        if (data.collectImageSessionDtos.isEmpty()) refreshLayout.finishLoadMoreWithNoMoreData() else refreshLayout.finishLoadMore()
    }

    /**
     * The first page replaces what was shown; with nothing in it, the empty view shows instead.
     */
    override fun onSearchImageSuccess(data: GetCollectionMedia) {
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.clear()
        // For example, three sessions give three rows, and an empty response gives zero rows and
        // the empty view.
        dataSource.addAll(convertData(data.collectImageSessionDtos.toMutableList()))
        adapter?.notifyDataSetChanged()
        showEmptyView(dataSource.isEmpty())
    }

    private fun showEmptyView(empty: Boolean) {
        refreshLayout.visibility = if (empty) View.GONE else View.VISIBLE
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
    }

    override fun onSearchLoadMoreSuccess(data: SearchInCollectionResponse) {
    }

    /**
     * Builds one row per CollectionMediaResult, keeping its time range and media list in input
     * order; an empty input gives an empty list.
     */
    private fun convertData(data: MutableList<CollectionMediaResult>): List<PicAndVideoItem> {
        val list: MutableList<PicAndVideoItem> = mutableListOf()
        data.forEach {
            list.add(PicAndVideoItem(it.timeRange, it.collectImageResultDtoList))
        }
        return list
    }

    /**
     * Fixed at 3, whereas the message fragment reads its type from its arguments.
     */
    override fun getSearchType(): String = "3"

    /**
     * A failure and an empty result look the same: both only show the empty view, and neither
     * changes its text.
     */
    override fun onSearchFailed() {
        showEmptyView(true)
    }

    /**
     * Message-result calls are no-ops here, since this page keeps no message request.
     */
    override fun saveRequestMessageParam(paramRecord: GetSearchInCollectionRequest?) { }

    override fun getRequestSearchKeyWords(): GetSearchInCollectionRequest? {
        return null
    }

    override fun onSearchEmptyResult(keyWords: String) {
        showEmptyView(true)
    }

    override fun onSearchFinish() {
    }

    /**
     * Clears the rows and re-enables pull-up for a new search; the cursor and the saved image
     * request stay until they are replaced.
     */
    override fun restStatus() {
        dataSource.clear()
        adapter?.notifyDataSetChanged()
        refreshLayout.resetNoMoreData()
    }

    override fun onSearchLoadMoreFailed() {
        // Marks the pull-up as failed without touching the rows or the cursor.
        refreshLayout.finishLoadMore(false)
    }
}
