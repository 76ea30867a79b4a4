/*
 * Search tab that lists the file messages of one session. Each result page arrives in groups by
 * time range and is flattened into FileItems, whose file details are parsed from each message's
 * JSON, for SearchFilterFileAdapter. A first page replaces the list, while a load-more page is
 * appended and closes the loading footer. Both save the paging cursor that the next pull-up sends
 * back through the activity.
 */
package com.netease.nim.uikit.business.search.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.alibaba.fastjson.JSON
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.uikit.business.search.adapter.SearchFilterFileAdapter
import com.netease.nim.uikit.business.search.data.FileInfoBean
import com.netease.nim.uikit.business.search.data.FileItem
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.SessionMessageResult
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel

class SearchInSessionFileFragment : SearchInSessionBaseFragment<SearchHistoryViewModel>() {
    private lateinit var adapter: SearchFilterFileAdapter
    /**
     * The adapter holds this same list object, so it is edited in place and never reassigned.
     */
    private var dataSource = mutableListOf<FileItem>()
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getSearchHistoryViewModelFactory()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_search_file
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view.context)
    }

    private fun initView(context: Context) {
        adapter = SearchFilterFileAdapter(context, dataSource, this)
        initRecyclerView(adapter)
    }

    override fun getSearchType(): String {
        return "1"
    }

    override fun onSearchSuccess(data: GetSessionChattingRecord) {
        showResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        // Unlike load-more, a new search clears the old items first.
        dataSource.clear()
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    override fun onSearchLoadMoreSuccess(data: GetSessionChattingRecord) {
        // Without an argument the footer finishes as successful.
        smartRefreshLayout.finishLoadMore()
        savePageParam(data.lastTime, data.lastMessageId)
        dataSource.addAll(convertData(data.sessionMessageResult))
        adapter.notifyDataSetChanged()
    }

    override fun onSearchEmptyResult() {
        setDefaultView()
    }


    override fun onLoadMore() {
        // This sends the cursor from the latest savePageParam. Before any result arrives it is 0
        // and "".
        loadMoreEvent.onLoadMoreChattingRecord(lastTime, lastMessageId)
    }

    override fun setDefaultView() {
        showResultView(false)
    }

    private fun showResultView(isShow: Boolean) {
        switchResultView(isShow)
    }

    companion object {
        @JvmStatic
        fun newInstance(sessionID: String, sessionType: Int): SearchInSessionFileFragment {
            // These argument keys must match the ones read in the base class's onCreate.
            val fragment = SearchInSessionFileFragment()
            val bundle = Bundle()
            bundle.putString("session_id", sessionID)
            bundle.putInt("session_type", sessionType)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun convertData(data: List<SessionMessageResult>): List<FileItem> {
        val list = mutableListOf<FileItem>()
        // Groups and messages keep their order, and each item carries its group's timeRange. For
        // example, groups of 2 and 3 messages give 5 items, the first 2 tagged with the first
        // range.
        data.forEach { group ->
            val messages = group.chattingMessageList
            val timeRange = group.timeRange
            messages.forEach {
                // If fastjson returns null for a message's originalInformation, the !! throws, and
                // no items from this page are added.
                list.add(FileItem(timeRange, it, JSON.parseObject(it.originalInformation, FileInfoBean::class.java)!!))
            }
        }
        return list
    }
}
