package com.netease.nim.demo.redpacket.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProvider

import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.redpacket.adapter.RedPacketCoverAdapter
import com.netease.nim.demo.redpacket.viewmodel.RedPacketCoverViewModel

class RedPacketCoverActivity : BaseMvvmActivity<RedPacketCoverViewModel>() {

    companion object {
        private const val TAG = "RedPacketCoverActivity"
        /**
         * Intent extra keys. Callers must use these exact constants so that the activity reads the
         * values under the same names.
         */
        const val EXTRA_RED_PACKET_TYPE = "EXTRA_RED_PACKET_TYPE"
        const val EXTRA_RED_PACKET_SEND_TO_WHO = "EXTRA_RED_PACKET_SEND_TO_WHO"
    }


    /**
     * Null until a session is supplied, so any reader must handle null.
     */
    private var sendToWhoSessionBean: SessionListBean? = null

    var redPacketType: Int = 0

    override fun getLayout() = R.layout.activity_red_packet_cover
    override fun getTitle(context: Context) = "选择红包封面"
    /**
     * The left toolbar view is a 24dp by 24dp close icon. A tap is reported to Tracker first, then
     * runs the normal back navigation.
     */
    override fun getLeftView(context: Context): View = ImageView(this).apply {
        layoutParams = ViewGroup.LayoutParams(ScreenUtil.dip2px(24f), ScreenUtil.dip2px(24f))
        setImageResource(R.drawable.common_icon_del)
        setOnClickListener {
            Tracker.onClick(it)
            onBackPressed()
        }
    }

    /**
     * Supplies the factory that BaseMvvmActivity uses to build RedPacketCoverViewModel.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getRedPacketCoverViewModelFactory()
    }

    private fun fitScreen() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    private fun setCoverName(
        adapter: RedPacketCoverAdapter,
        position: Int
    ) {

    }

    private fun setupViewPager(redPacketCoverList: MutableList<RedPacketCover>?) {

    }
}
