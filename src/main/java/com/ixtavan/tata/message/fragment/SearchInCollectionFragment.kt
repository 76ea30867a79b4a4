/*
 * Shows one type of collection search result as a paged list, and removes entries when a cancel
 * event arrives. The host activity pushes results in through the SearchInCollectionEvent methods:
 * a first page clears the adapter and refills it, and later pages append to it. Each page's
 * lastTime and lastMessageId become the cursor sent back through SearchInCollectionLoadEvent on
 * the next pull-up. The adapter keeps three lists that share indexes: other info, highlighted
 * messages and the original messages, so every add and every remove touches all three. Views are
 * bound in onViewCreated, so the result callbacks must not run before it.
 */
package com.ixtavan.tata.message.fragment

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmFragment
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.SearchInCollectionActivity
import com.ixtavan.tata.message.adapter.SearchInCollectionAdapter
import com.ixtavan.tata.message.data.vo.CollectionData
import com.ixtavan.tata.message.data.vo.GetCollectionMedia
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.viewmodel.SearchInCollectionViewModel
import com.netease.nim.uikit.business.session.module.Container
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchInCollectionFragment : BaseMvvmFragment<SearchInCollectionViewModel>(), SearchInCollectionEvent {

    override fun getViewModelFactory(): ViewModelProvider.Factory? = InjectorUtils.getSearchInCollectionViewModelFactory()

    companion object {
        private const val TAG = "SearchInCollectionFragment"

        @JvmStatic
        fun newInstance(searchType: String): SearchInCollectionFragment {
            val fragment = SearchInCollectionFragment()
            val bundle = Bundle()
            bundle.putString("search_type", searchType)
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * The host activity, set in onAttach; pull-up paging calls it with the saved cursor.
     */
    private var loadMoreEvent: SearchInCollectionLoadEvent? = null

    private lateinit var mSearchType: String

    private lateinit var adapter: SearchInCollectionAdapter
    /**
     * The adapter is given this list itself, and removeCollection later searches it by identity.
     */
    private val items = mutableListOf<IMMessage>()
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var emptyView: TextView
    /**
     * Paging cursor from the last page received; clearRequestParam restores both fields to these
     * starting values.
     */
    private var lastTime: Long = 0
    private var lastMessageId = ""
    /**
     * Last message request, stored by the host through saveRequestMessageParam and cleared
     * together with the cursor before a new search.
     */
    private var paramRecord: GetSearchInCollectionRequest? = null


    override fun getLayout(): Int = R.layout.fragment_search_collection_msg

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the fragment is attached to anything but
        // SearchInCollectionActivity, which supplies load-more paging.
        loadMoreEvent = context as SearchInCollectionActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans onCreate to onDestroy, so cancel events are received for the
        // fragment's whole lifetime.
        EventBus.getDefault().register(this)
        // A missing argument gives an empty type, which matches none of the type-specific empty
        // texts.
        mSearchType = requireArguments().getString("search_type", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun getSearchType(): String = mSearchType

    private fun initView(){
        initRecyclerView()
    }

    /**
     * The list pages on: pulling up past its end asks the host for the page after the last one
     * received.
     */
    private fun initRecyclerView() {
        val root = requireView()
        val recyclerView = root.findViewById<RecyclerView>(R.id.searchCollectionList)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = SearchInCollectionAdapter(requireContext(), mSearchType, recyclerView, items, Container(requireActivity(), null, null, null))
        recyclerView.adapter = adapter
        emptyView = root.findViewById(R.id.searchCollectionEmpty)
        refreshLayout = root.findViewById(R.id.searchCollectionRefresh)
        // Pull-down refresh is off; new first pages arrive only through onSearchSuccess.
        refreshLayout.setEnableRefresh(false)
        // Sends the cursor savePageParam stored last; a failed load leaves it unchanged, so the
        // next pull asks for the same page again.
        refreshLayout.setOnLoadMoreListener { loadMoreEvent!!.onLoadMoreCollectionMsg(lastTime, lastMessageId) }
    }

    override fun onSearchSuccess(data: SearchInCollectionResponse) {
        showResultView(true)
        savePageParam(data.lastTime, data.lastMessageId)
        // True only when the response carries a non-empty queryWord.
        adapter.setHasQueryWords(!TextUtils.isEmpty(data.queryWord))
        // All three adapter lists are emptied before appending, so rows from an earlier search
        // never mix with the new first page.
        adapter.clearOtherInfoList()
        adapter.clearCollectionHighLightMsgList()
        adapter.clearData()

        appendData(mViewModel.convertCollectionData(data))
    }

    override fun onSearchEmptyResult(keyWords: String) {
        showResultView(false)
        // This is the default text; with an empty keyword, types 1, 2 and 4 switch to their own
        // texts, and any other type keeps this one.
        emptyView.setText(R.string.message_search_collection_no_result)
        if (keyWords.isEmpty()){
            when (mSearchType) {
                "1" -> emptyView.setText(R.string.message_search_collection_no_message)
                "2" -> emptyView.setText(R.string.message_search_collection_no_file)
                "4" -> emptyView.setText(R.string.message_search_collection_no_link)
            }
        }
    }

    override fun onSearchFailed() {
        // A failure reuses the empty-keyword path, so it shows the type's no-items text rather
        // than an error message.
        onSearchEmptyResult("")
    }

    override fun saveRequestMessageParam(paramRecord: GetSearchInCollectionRequest?) {
        this.paramRecord = paramRecord
    }

    override fun getRequestSearchKeyWords(): GetSearchInCollectionRequest? = paramRecord

    override fun onSearchFinish() {
    }

    /**
     * Before a new search: no paging cursor, and the list may page again.
     */
    override fun restStatus() {
        clearRequestParam()
        // Clears the no-more-data state set by finishLoadMoreWithNoMoreData; without this, pull-up
        // would stay disabled after an earlier search ran out.
        refreshLayout.resetNoMoreData()
    }

    override fun onSearchLoadMoreSuccess(data: SearchInCollectionResponse) {
        // The cursor advances even for an empty page; that page then marks no more data, which
        // stops pull-up until restStatus.
        savePageParam(data.lastTime, data.lastMessageId)
        appendData(mViewModel.convertCollectionData(data))
        if (data.records.isEmpty()) refreshLayout.finishLoadMoreWithNoMoreData() else refreshLayout.finishLoadMore()
    }

    override fun onSearchLoadMoreFailed() {
        // Marks the pull-up as failed; the rows and the cursor are left as they were.
        refreshLayout.finishLoadMore(false)
    }

    /**
     * The image methods do nothing here; picture and video results belong to the other fragment.
     */
    override fun onSearchImageSuccess(data: GetCollectionMedia) {
    }

    override fun onSearchLoadMoreImageSuccess(data: GetCollectionMedia) {
    }

    override fun getRequestImageParam(): GetSearchInCollectionPicRequest? {
        return null
    }

    override fun saveRequestImageParam(paramRecord: GetSearchInCollectionPicRequest?) {
    }

    /**
     * Adds to the three adapter lists together; removeCollection relies on them sharing indexes.
     */
    private fun appendData(collectionData: CollectionData){
        adapter.addCollectionOtherInfoData(collectionData.collectionInfo)
        adapter.addCollectionHighLightMsgList(collectionData.collectionHighLightMsgList)
        adapter.appendData(collectionData.collectionOriginalMsgList)
    }

    private fun showResultView(resultVisible: Boolean){
        refreshLayout.visibility = if (resultVisible) View.VISIBLE else View.GONE
        emptyView.visibility = if (resultVisible) View.GONE else View.VISIBLE
    }

    private fun savePageParam(time: Long, id: String){
        lastTime = time
        lastMessageId = id
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doCancelCollectionEvent(event: SearchInCollectionActivity.CancelCollectionEvent) {
        // Every registered instance receives the event; only the fragment whose type matches acts
        // on it.
        if (!TextUtils.equals(event.getSearchType(), mSearchType))
            return

        val id = event.getId()
        val itemPosition = event.getItemPosition()
        Blog.d(TAG, "id:$id itemPosition:$itemPosition")

        // Drops events with an empty id or a negative position.
        if (TextUtils.isEmpty(id) || itemPosition < 0)
            return

        // Positions at or past the row count are ignored, for example position 5 when there are 5
        // rows.
        if (itemPosition < adapter.itemCount) {
            removeCollection(event.getId(), event.getItemPosition())
        }
    }

    private fun removeCollection(id: String, itemPosition: Int) {
        // When offline, nothing is requested and the row stays.
        if (NetUtil.isConnected()) {
            // Captured before the request so the row can be found again after the list changes; a
            // position past the end of items gives null, and the success handler then removes
            // nothing.
            val message = items.getOrNull(itemPosition)
            val disposable = mViewModel.removeCollection(id)
                    .ioToMain()
                    .subscribe({
                        // The same index is removed from all three lists to keep them aligned.
                        // The index is looked up again, since the list may have changed meanwhile.
                        val position = if (message != null) items.indexOfFirst { it === message } else -1
                        if (position < 0) return@subscribe
                        adapter.remove(position)
                        adapter.removeCollectionOtherInfoList(position)
                        adapter.removeCollectionHighLightMsgList(position)
                        adapter.notifyDataSetChanged()
                        // Removing the last row switches to the empty view with the type's
                        // no-items text.
                        if (adapter.itemCount == 0) {
                            onSearchEmptyResult("")
                        }
                        Blog.d(TAG, "${id}remove success! messageContent")
                    }, {
                        // On failure, all lists stay unchanged and only a connection error is
                        // shown.
                        it.printStackTrace()
                        ToastUtils.showToast(R.string.common_connect_fail)
                    })
            // Kept with the fragment's other subscriptions in mDisposable.
            disposable.addTo(mDisposable)
        } else {
            ToastUtils.showToast(R.string.common_connect_fail)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * restStatus calls this before a new search, so the first pull-up after it starts from the
     * initial cursor.
     */
    fun clearRequestParam(){
        lastTime = 0
        lastMessageId = ""
        paramRecord = null
    }
}
