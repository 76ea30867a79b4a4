/*
 * Lets the user page through red packet covers for one packet type and confirm one of them.
 * onCreate reads the packet type and target session from the intent and pads the pager so
 * neighbouring pages peek in. It then asks the view model for covers on an IO thread and builds
 * the pager on the main thread. A failed load still builds the pager, with an empty list. The
 * confirm button hands the cover at the current page and the packet type to RedPacketCoverManager,
 * returns RESULT_OK and finishes.
 */
package com.netease.nim.demo.redpacket.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.redpacket.adapter.RedPacketCoverAdapter
import com.netease.nim.demo.redpacket.manager.RedPacketCoverManager
import com.netease.nim.demo.redpacket.viewmodel.RedPacketCoverViewModel

class RedPacketCoverActivity : BaseMvvmActivity<RedPacketCoverViewModel>() {

    companion object {
        private const val TAG = "RedPacketCoverActivity"
        const val EXTRA_RED_PACKET_TYPE = "EXTRA_RED_PACKET_TYPE"
        const val EXTRA_RED_PACKET_SEND_TO_WHO = "EXTRA_RED_PACKET_SEND_TO_WHO"
    }


    /**
     * Target session read from the intent; it is only passed on to the adapter, and it stays null
     * when the caller sent none.
     */
    private var sendToWhoSessionBean: SessionListBean? = null

    /**
     * Packet type from the intent, 0 when absent; the same value goes to the view model query, the
     * adapter and the manager on confirm.
     */
    var redPacketType: Int = 0

    override fun getLayout() = R.layout.activity_red_packet_cover
    override fun getTitle(context: Context) = "选择红包封面"
    override fun getLeftView(context: Context): View = ImageView(this).apply {
        layoutParams = ViewGroup.LayoutParams(ScreenUtil.dip2px(24f), ScreenUtil.dip2px(24f))
        setImageResource(R.drawable.common_icon_del)
        setOnClickListener {
            Tracker.onClick(it)
            onBackPressed()
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getRedPacketCoverViewModelFactory()
    }

    private lateinit var viewPager: ViewPager2

    /**
     * The covers are paged across the screen's width, less a peek at the pages either side.
     */
    private fun fitScreen() {
        // One eighth of the display width on each side, so a 1080 px wide screen gives 135 px of
        // padding left and right and leaves 810 px for the current page.
        val side = ScreenUtil.getDisplayWidth() / 8
        (viewPager.getChildAt(0) as RecyclerView).apply {
            setPadding(side, 0, side, 0)
            clipToPadding = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        redPacketType = intent.getIntExtra(EXTRA_RED_PACKET_TYPE, 0)
        sendToWhoSessionBean = intent.getSerializableExtra(EXTRA_RED_PACKET_SEND_TO_WHO) as SessionListBean?
        viewPager = findViewById(R.id.redPacketCoverPager)
        // Must run after viewPager is assigned, because the lateinit field would throw if read
        // earlier.
        fitScreen()
        mViewModel.getRedPacketCovers(redPacketType)
            .ioToMain()
            .subscribe({ setupViewPager(it.toMutableList()) }, { it.printStackTrace(); setupViewPager(null) })
            .addTo(mDisposable)
    }

    private fun setCoverName(
        adapter: RedPacketCoverAdapter,
        position: Int
    ) {
        // Page 0 is the default cover, which has no name of its own.
        findViewById<TextView>(R.id.redPacketCoverName).text = adapter.getData(position)?.coverName ?: "默认"
    }

    private fun setupViewPager(redPacketCoverList: MutableList<RedPacketCover>?) {
        val adapter = RedPacketCoverAdapter(redPacketCoverList ?: mutableListOf(), redPacketType, sendToWhoSessionBean)
        viewPager.adapter = adapter
        // setupViewPager runs once per load and onCreate loads once, so one page callback is
        // registered; it keeps the name label in step with the page shown.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setCoverName(adapter, position)
            }
        })
        // Sets the name for the page showing now, without waiting for a page change.
        setCoverName(adapter, viewPager.currentItem)
        findViewById<View>(R.id.redPacketCoverConfirm).setOnClickListener {
            Tracker.onClick(it)
            // getData may return null for the current page, as the name fallback above shows;
            // whatever it returns is stored as the current cover for this packet type.
            RedPacketCoverManager.instance.setCurrentCover(adapter.getData(viewPager.currentItem), redPacketType)
            setResult(RESULT_OK)
            finish()
        }
    }
}
