/*
 * Shows the user's red packet pay records as a paged list, with a header that holds the total
 * amount and the count. initData requests the totals and page 1 together. Further pages load when
 * the list is scrolled to its end, one request at a time, until an empty page comes back. Paging
 * state lives in pageNum, hasMore and isLoading, and every request is disposed with mDisposable.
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
import com.netease.nim.demo.redpacket.adapter.RedPacketPayRecordsAdapter
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel

class RedPacketPayRecordsFragment : BaseMvvmFragment<RedPacketRecordsViewModel>() {

    companion object {
        @JvmStatic
        fun newInstance() = RedPacketPayRecordsFragment()
    }

    override fun getLayout() = R.layout.fragment_red_packet_pay_records
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getRedPacketRecordsViewModelFactory()
    }

    private lateinit var payRecordsRecordsAdapter: RedPacketPayRecordsAdapter
    /**
     * Last page requested. It starts at 1, is advanced before each next-page request and is
     * stepped back if that request fails.
     */
    private var pageNum = 1
    /**
     * Records per page, sent with every request.
     */
    private var pageSize = 50
    /**
     * False once an empty page has come back.
     */
    private var hasMore = true
    /**
     * True while a next-page request is in flight.
     */
    private var isLoading = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    fun initData() {
        val disposablePaySumMoneyAndCount = mViewModel.getPaySumMoneyAndCount()
            .ioToMain()
            .subscribe({
                // Only the money total is taken from this response; the count comes from the first
                // records page.
                payRecordsRecordsAdapter.setHeaderPayMoney(it.money)
            }, {
                it.printStackTrace()
            })
        disposablePaySumMoneyAndCount.addTo(mDisposable)


        val request = GetRedPacketRecordsRequest(
            PagerBean(pageNum, pageSize)
        )
        val disposableGetPayGiftRecord = mViewModel.getPayGiftRecord(
            request
        )
            .ioToMain()
            .subscribe({
                // An empty first page leaves the header count unset and does not clear hasMore, so
                // scrolling can still ask for page 2.
                if (it.details.isNotEmpty()) {
                    payRecordsRecordsAdapter.setHeaderPayCount(it.count.toInt().toString())
                    payRecordsRecordsAdapter.addData(it.details)
                }
            }, {
                it.printStackTrace()
            })
        disposableGetPayGiftRecord.addTo(mDisposable)
    }

    fun initView() {
        payRecordsRecordsAdapter = RedPacketPayRecordsAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.redPacketRecordsList).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = payRecordsRecordsAdapter
            // The listener runs this once the list reaches its end, and hasMore stops further
            // requests after an empty page.
            addOnScrollListener(RedPacketRecordsActivity.LoadMoreAtEnd { if (hasMore) loadMore() })
        }
    }

    private fun loadMore() {
        if (isLoading) return
        isLoading = true
        val request = GetRedPacketRecordsRequest(
            PagerBean(++pageNum, pageSize)
        )
        val disposableGetPayGiftRecord = mViewModel.getPayGiftRecord(request)
            .ioToMain()
            // A request cancelled with the view lets the next scroll load again.
            .doOnDispose { isLoading = false }
            .subscribe({
                isLoading = false
                if (it.details.isNotEmpty()) {
                    payRecordsRecordsAdapter.addData(it.details)
                } else {
                    // An empty page ends paging for good; the fragment has no way to reset
                    // hasMore.
                    noMoreData()
                }
            }, {
                // A failure keeps hasMore, so the next scroll to the end retries the same page.
                loadMoreFailed()
            })
        disposableGetPayGiftRecord.addTo(mDisposable)
    }

    private fun loadMoreFailed() {
        // If page 3 fails, pageNum goes back to 2 and the next load asks for page 3 again.
        pageNum--
        isLoading = false
    }


    private fun noMoreData() {
        hasMore = false
    }
}
