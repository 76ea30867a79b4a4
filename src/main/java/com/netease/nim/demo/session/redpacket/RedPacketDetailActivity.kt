/*
 * Shows the details of one red packet. `start` packs the `RedPacketBaseInfo`, session type and
 * fade flag into the intent, and `onCreate` reads them back, accepting only a P2P or Team session.
 * It then fills the header from the intent data, builds the list, wires the balance click and asks
 * the view model for the detail data. A successful result goes through `showDetailInfo`, which
 * picks the P2P or team rendering; both set the header's money and status text and hand the rows
 * to `RedPacketDetailAdapter`. Every header update goes through `mHeader`, which `initView` looks
 * up, so `initView` must run before `loadData` or the updates are silently skipped.
 */
package com.netease.nim.demo.session.redpacket

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.ixtavan.tata.common.provider.RouterPath
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.RedPacketDetailData
import com.ixtavan.tata.message.utils.InjectorUtils
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.netease.nim.demo.redpacket.RedPacketTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

/**
 * 红包详情页面
 */
class RedPacketDetailActivity : BaseMvvmActivity<RedPacketDetailViewModel>() {

    companion object {
        private const val TAG = "RedPacketDetailActivity"
        /**
         * These extra keys are shared by `start` and `onCreate`, so a key renamed in one place
         * must change in both or the value arrives as its default.
         */
        private const val INFO_KEY = "red_packet_info"
        private const val SESSION_TYPE = "session_type"
        private const val FADE_IN = "fade_in"

        /**
         * 启动红包详情页面
         */
        @JvmStatic
        fun start(
            activity: Activity,
            redPacketInfo: RedPacketBaseInfo,
            sessionType: Int,
            fadeIn: Boolean
        ) {
            val intent = Intent(activity, RedPacketDetailActivity::class.java)
            intent.putExtra(INFO_KEY, redPacketInfo)
            intent.putExtra(SESSION_TYPE, sessionType)
            intent.putExtra(FADE_IN, fadeIn)
            activity.startActivity(intent)
            // Calling `overridePendingTransition` right after `startActivity` applies to this
            // transition: the new page fades in while the caller holds. `finish` plays the
            // matching exit only when the same flag reached the intent.
            if (fadeIn) {
                activity.overridePendingTransition(
                    R.anim.activity_fade_in, R.anim.activity_hold
                )
            }
        }
    }


    /**
     * This stays null until `initView`, and every header helper uses safe calls, so any header
     * update made before then is skipped without error.
     */
    private var mHeader: View? = null
    private var mAdapter: RedPacketDetailAdapter? = null
    /**
     * This is assigned only after the intent data passes validation in `onCreate`, and it is read
     * only by steps that run after that assignment.
     */
    private lateinit var mRedPacketInfo: RedPacketBaseInfo
    /**
     * -1 marks a missing extra, and `onCreate` rejects it because it is neither the P2P nor the
     * Team value.
     */
    private var mSessionType: Int = -1

    override fun getLayout(): Int {
        return R.layout.message_activity_red_packet_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ImmersionBar.with(this)
            .statusBarView(R.id.iv_red_packet_status_bar)
            .navigationBarColor(R.color.white)
            .navigationBarDarkIcon(true)
            .init()

        val intentInfo = intent
        val redPacketInfo = intentInfo.getSerializableExtra(INFO_KEY)
        // A missing extra, or one of another type, becomes null here, so both cases take the same
        // error path below.
        val info = if (redPacketInfo is RedPacketBaseInfo) redPacketInfo else null
        mSessionType = intentInfo.getIntExtra(SESSION_TYPE, -1)
        // The flag is read before validation so that the early `finish()` on bad input still plays
        // the fade-out when the caller opened the page with a fade-in.
        mFadeIn = intentInfo.getBooleanExtra(FADE_IN, false)

        Blog.i(TAG, "onCreate: RedPacketInfo=${info},mSessionType=${mSessionType}")
        // For example, starting the page without a session type gives -1, so the user gets the
        // error toast and the page closes before any view or request is set up.
        if (info == null || (mSessionType != SessionTypeEnum.P2P.value && mSessionType != SessionTypeEnum.Team.value)) {
            showToast("红包参数错误")
            finish()
            return
        }
        mRedPacketInfo = info

        // The order matters: `initView` creates the header and adapter that `initListener` and the
        // results of `loadData` write into.
        initView()

        initListener()

        loadData()
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getRedPacketDetailViewModelFactory()
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackViewBlackBG(this)
    }

    override fun getMiddleView(context: Context): View {
        val tv = TextView(context)
        tv.text = getString(R.string.meesage_redpacket_detail_title)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(R.dimen.sp_17))
        tv.setTextColor(ContextCompat.getColor(this, R.color.color_FFFFFF))
        return tv
    }

    override fun getRightView(context: Context): View {
        val tv = TextView(context)
        tv.text = getString(R.string.meesage_redpacket_detail_record)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.resources.getDimension(R.dimen.sp_14))
        tv.setTextColor(ContextCompat.getColor(this, R.color.color_FFFFFF))

        tv.setOnClickListener {
            Tracker.onClick(it)
            // The record page is reached through a literal route string rather than a `RouterPath`
            // constant.
            ARouter.getInstance().build("/message/redpacket/record").navigation(this)
        }
        return tv
    }

    /**
     * This is set from the intent in `onCreate` and only read in `finish`.
     */
    private var mFadeIn: Boolean = false

    override fun finish() {
        super.finish()
        if (mFadeIn)
            overridePendingTransition(R.anim.activity_hold, R.anim.activity_fade_out)
    }

    /**
     * 加载红包详情页数据
     */
    private fun loadData() {
        // The request is keyed by the packet's `number` and the validated session type.
        // `doOnSubscribe` shows the loader as soon as the request is subscribed.
        mViewModel.getGiftInfoDetails(mRedPacketInfo.number, mSessionType)
            .ioToMain()
            .doOnSubscribe {
                mStatusLayoutManager.showLoading()
            }
            .subscribe({
                // On success the loader gives way to the content, and the fetched data fills the
                // money, status and list.
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                showDetailInfo(it)
            }, {
                // On failure the loader is hidden, the content with its header is shown and the
                // error is logged and reported to the user.
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                showToast("红包详情加载失败")
                Blog.d(TAG, "loadData: ${it.message}")
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    /**
     * With `giftFrom` true and money "10" this returns "，共10元", which is appended to the team
     * status text; with `giftFrom` false nothing is appended.
     */
    private fun getMoneyText(giftFrom: Boolean, money: String): String {
        return if (giftFrom) {
            "，共$money" + "元"
        } else {
            ""
        }
    }

    /**
     * 根据会话类型展示对应的红包详情
     */
    private fun showDetailInfo(detailData: RedPacketDetailData) {
        Blog.d(TAG, "showDetailIo: $detailData")
        // There is no else branch, because `onCreate` has already rejected every other session
        // type.
        when {
            mSessionType == SessionTypeEnum.P2P.value -> {
                showP2PDetail(detailData)
            }
            mSessionType == SessionTypeEnum.Team.value -> {
                showTeamDetail(detailData)
            }
        }
    }

    /**
     * 展示群聊红包详情
     */
    private fun showTeamDetail(detailData: RedPacketDetailData) {
        val count = detailData.countDetails
        // 自己抢到的那一行按 displayNumber 认出（自己的取自当前用户）
        val mine = detailData.listDetails.firstOrNull {
            it.displayNumber == AuthManager.getInstance().currentUserInfo.displayNumber
        }
        mine?.let { showMyMoney(it.money) }
        // The count text is built from how many were grabbed out of the total, followed by the
        // optional total from `getMoneyText`.
        setStatus(getString(R.string.red_packet_detail_team_count, count.use, count.total) + getMoneyText(count.giftFrom, count.money))
        mAdapter?.setNewData(detailData.listDetails)
    }

    /**
     * 展示个人聊天红包详情
     */
    private fun showP2PDetail(detailData: RedPacketDetailData) {
        val count = detailData.countDetails
        // The grabbed amount is shown only when `grabStatus` is set; otherwise the header keeps
        // just the status line.
        if (count.grabStatus) {
            showMyMoney(count.grabMoney)
        }
        // The checks run in order, so a packet flagged both done and expired shows the done text;
        // a packet that is neither shows the waiting text.
        setStatus(when {
            count.grabDoneStatus -> getString(R.string.red_packet_detail_p2p_done, count.money)
            count.expireStatus -> getString(R.string.red_packet_detail_expired, count.money)
            else -> getString(R.string.red_packet_detail_p2p_waiting, count.money)
        })
        mAdapter?.setNewData(detailData.listDetails)
    }

    private fun showMyMoney(money: String) {
        mHeader?.findViewById<TextView>(R.id.redPacketDetailMoney)?.apply {
            // The money string is shown exactly as received with 元 appended, without any number
            // formatting.
            text = "${money}元"
            visibility = View.VISIBLE
        }
        // The balance entry appears only together with the user's own amount, and its click
        // handler was already attached in `initListener`.
        showViewMyBalance()
    }

    private fun setStatus(status: String) {
        mHeader?.findViewById<TextView>(R.id.redPacketDetailStatus)?.text = status
    }

    /**
     * 专属红包写明发给了谁
     */
    private fun setName(redPacketInfo: RedPacketBaseInfo) {
        // The recipient is named only for an exclusive packet with a non-empty `sendToWhoName`. An
        // exclusive packet whose name is null or empty falls back to the plain sender text.
        mHeader?.findViewById<TextView>(R.id.redPacketDetailName)?.text =
            if (redPacketInfo.redPacketType == RedPacketTypeEnum.EXCLUSIVE.ID && !redPacketInfo.sendToWhoName.isNullOrEmpty()) {
                getString(R.string.red_packet_detail_exclusive_name, redPacketInfo.name, redPacketInfo.sendToWhoName)
            } else {
                getString(R.string.red_packet_detail_name, redPacketInfo.name)
            }
    }

    /**
     * 红包详情页头部信息
     */
    private fun showBaseInfo(redPacketInfo: RedPacketBaseInfo) {
        // The header is filled only from the intent data, so it is visible even if the detail
        // request later fails.
        val header = mHeader ?: return
        // `Glide.with(this)` ties the avatar load to this activity's lifecycle.
        Glide.with(this).load(redPacketInfo.avatar).apply(GlideUtils.getCommonRequestOptions())
            .into(header.findViewById<ImageView>(R.id.redPacketDetailAvatar))
        setName(redPacketInfo)
        header.findViewById<TextView>(R.id.redPacketDetailTitle).text = redPacketInfo.title
    }

    private fun showViewMyBalance() {
        mHeader?.findViewById<View>(R.id.redPacketDetailBalance)?.visibility = View.VISIBLE
    }

    private fun initView() {
        mHeader = findViewById(R.id.redPacketDetailHeader)
        val recyclerView = findViewById<RecyclerView>(R.id.redPacketDetailList)
        recyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = RedPacketDetailAdapter(recyclerView, R.layout.message_red_packet_detail_item)
        recyclerView.adapter = mAdapter
        // This runs before `loadData`, so the avatar, name and title appear while the detail
        // request is still loading.
        showBaseInfo(mRedPacketInfo)
    }

    private fun initListener() {
        // The listener is attached at once even though the balance view stays hidden until
        // `showMyMoney` reveals it.
        mHeader?.findViewById<View>(R.id.redPacketDetailBalance)?.setOnClickListener {
            Tracker.onClick(it)
            ARouter.getInstance().build(RouterPath.ME_BALANCE).navigation(this)
        }
    }
}
