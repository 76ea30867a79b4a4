/*
 * Shows the user's received red packet records as a scrolling list whose header shows extra record
 * data and a received count. Once the view exists, initView builds the adapter and an end-of-list
 * scroll listener, and initData then subscribes to the header data and requests page 1. Later
 * pages come from loadMore each time the list comes to rest at its end. pageNum, hasMore and
 * isLoading are shared by loadMore and its callbacks, and all subscriptions go into mDisposable.
 */
package com.netease.nim.demo.redpacket.ui

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmFragment
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.GetRedPacketRecordsRequest
import com.ixtavan.tata.message.data.vo.PagerBean
import com.ixtavan.tata.message.utils.InjectorUtils
import com.netease.nim.demo.redpacket.adapter.RedPacketReceivedRecordsAdapter
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel

/**
 * Received red packet records
 */
class RedPacketReceivedRecordsFragment : BaseMvvmFragment<RedPacketRecordsViewModel>() {

    companion object {

        @JvmStatic
        fun newInstance(): RedPacketReceivedRecordsFragment{
            return RedPacketReceivedRecordsFragment()
        }

    }

    /**
     * Set only in initView, and the subscriptions in initData write to it, so initView must run
     * before any result arrives.
     */
    private lateinit var receivedRecordsAdapter: RedPacketReceivedRecordsAdapter

    /**
     * Current page number
     */
    private var pageNum: Int = 1
    /**
     * Number of records per page
     */
    private var pageSize: Int = 50
    /**
     * False once an empty page has come back
     */
    private var hasMore = true
    /**
     * True while a next-page request is in flight
     */
    private var isLoading = false

    override fun getLayout(): Int {
        return R.layout.fragment_red_packet_received_records
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketRecordsViewModelFactory()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //Initialize the view
        initView()
        // initView has to come first because the initData callbacks use receivedRecordsAdapter.
        initData()
    }

    /**
     * Data processing
     */
    fun initData() {
        // header data
        mViewModel.giftRecordExtra
            .ioToMain()
            .subscribe(
                { giftRecordExtra ->
                    receivedRecordsAdapter.setHeaderData(giftRecordExtra!!)
                }, { e ->
                    e.printStackTrace()
                })
            .addTo(mDisposable)
        //List data
        val request = GetRedPacketRecordsRequest(PagerBean(pageNum, pageSize))
        // The first page does not touch isLoading or hasMore, so an empty first page leaves the
        // list, the header count and hasMore unchanged.
        mViewModel.getGiftRecord(request)
            .ioToMain()
            .subscribe(
                { recordBody ->
                    if (recordBody.details.isNotEmpty()) {
                        // number of red envelopes received
                        receivedRecordsAdapter.setHeaderReceivedCount(recordBody.count.toInt().toString())
                        // The count is turned into an Int before becoming text, so the header
                        // shows a whole number.
                        receivedRecordsAdapter.addData(recordBody.details)
                    }
                }, { e ->
                    e.printStackTrace()
                })
            .addTo(mDisposable)
    }

    /**
     * Loads the next page of records
     */
    private fun loadMore() {
        // Scroll events that arrive while a request is in flight are dropped, so pageNum is not
        // raised twice for one response.
        if (isLoading) return
        isLoading = true
        // The page number is raised before the request. For example, after the first page it goes
        // from 1 to 2, and a failure rolls it back to 1 so the next scroll asks for page 2 again.
        pageNum++
        val request = GetRedPacketRecordsRequest(PagerBean(pageNum, pageSize))
        mViewModel.getGiftRecord(request)
            .ioToMain()
            // A request cancelled with the view lets the next scroll load again.
            .doOnDispose { isLoading = false }
            .subscribe(
                { recordBody ->
                    isLoading = false
                    if (recordBody.details.isNotEmpty()) {
                        receivedRecordsAdapter.addData(recordBody.details)
                    } else {
                        // After an empty page the scroll listener's hasMore check stops any
                        // further requests for the life of this fragment.
                        noMoreData()
                    }
                }, {
                    // The error is not printed here, only rolled back.
                    loadMoreFailed()
                })
            .addTo(mDisposable)
    }

    /**
     * Rolls back the page number after a failed load
     */
    private fun loadMoreFailed() {
        // Undoes the increment made in loadMore, so a failed page is retried under the same
        // number.
        pageNum--
        isLoading = false
    }

    /**
     * Called when all data has been loaded
     */
    private fun noMoreData() {
        hasMore = false
    }

    /**
     * Initialize the view
     */
    fun initView() {
        // requireContext and requireView are valid here because initView is called from
        // onViewCreated.
        receivedRecordsAdapter = RedPacketReceivedRecordsAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.redPacketRecordsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = receivedRecordsAdapter
            // hasMore is read inside the lambda on every scroll event, so a later noMoreData call
            // takes effect without re-registering the listener.
            addOnScrollListener(RedPacketRecordsActivity.LoadMoreAtEnd { if (hasMore) loadMore() })
        }
    }

}
