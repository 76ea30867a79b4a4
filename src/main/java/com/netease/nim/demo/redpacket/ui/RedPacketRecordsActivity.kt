/*
 * Hosts the received and paid red packet record lists as two swipeable pages under matching tabs.
 * start launches the screen, and onCreate configures the status and navigation bars before wiring
 * a ViewPager2 to a TabLayout. The nested adapter hands out prebuilt fragment instances by
 * position. LoadMoreAtEnd is a shared scroll listener that the record fragments use to ask for
 * their next page.
 */
package com.netease.nim.demo.redpacket.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.provider.RouterPath
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.InjectorUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.netease.nim.demo.redpacket.viewmodel.RedPacketRecordsViewModel

/**
 * Red envelope records
 */
@Route(path = RouterPath.ME_RED_PACKET_RECORD)
class RedPacketRecordsActivity: BaseMvvmActivity<RedPacketRecordsViewModel>() {

    companion object {

        @JvmStatic
        fun start(context: Context){
            // The context is cast to Activity, so a non-Activity context throws
            // ClassCastException.
            val intent = Intent().apply {
                setClass(context,RedPacketRecordsActivity::class.java)
            }
            (context as Activity).startActivity(intent)
        }
    }

    override fun getLayout(): Int {
        return R.layout.activity_red_packet_records
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketRecordsViewModelFactory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .statusBarView(R.id.iv_red_packet_status_bar)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()
        initView()
    }

    private fun initView() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        // Fragment order fixes the page positions: 0 is received and 1 is paid.
        viewPager.adapter = RedPacketRecordsTabFragmentAdapter(this,
            listOf(RedPacketReceivedRecordsFragment.newInstance(), RedPacketPayRecordsFragment.newInstance()))
        val tabs = listOf(R.string.red_packet_records_received, R.string.red_packet_records_paid)
        // The tabs list is indexed by page position, so it must stay in the same order and size as
        // the fragment list.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), viewPager) { tab, position ->
            tab.setText(tabs[position])
        }.attach()
    }

    /**
     * Tab adapter for the red packet records pages
     */
    class RedPacketRecordsTabFragmentAdapter(
        activity: FragmentActivity,
        var list: List<BaseFragment>
    ) : FragmentStateAdapter(activity) {

        override fun getItemCount(): Int {
            return list.size
        }

        override fun createFragment(position: Int): Fragment {
            // Returns the prebuilt instance at that position instead of creating a new fragment,
            // so each position always gets the same object.
            return list[position]
        }
    }

    /**
     * Asks the records list for its next page when it comes to rest scrolled to its end.
     */
    class LoadMoreAtEnd(private val loadMore: () -> Unit) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Fires only when scrolling stops and the list cannot move further down, which means
            // once per stop at the bottom rather than on every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                loadMore()
            }
        }
    }

}
