/*
 * Shows a profile page for a service or system number, identified by the id passed through start,
 * and lets the user change its per-session settings. onCreate binds the three switches, reads the
 * id and looks up its SessionListBean, then fills the switches and sections from that bean and
 * from SessionConfigHelper and SessionGroupHelper before attaching listeners. Switch changes go
 * through those helpers with the P2P session type, and the follow state comes from
 * ChatApiRepository. Asynchronous work is added to mDisposable from BaseActivity.
 */
package com.ixtavan.tata.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.ixtavan.tata.common.data.vo.FollowServiceStateRequest
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.event.EnterChatEvent
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.data.repo.ChatApiRepository
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.ixtavan.tata.message.helper.AddOrCancelAttentionInterface
import com.ixtavan.tata.message.helper.ServiceHelper
import com.ixtavan.tata.message.utils.ICheckSessionNoDisturbInterface
import com.ixtavan.tata.message.utils.SessionConfigHelper
import com.ixtavan.tata.message.utils.SessionGroupHelper
import com.netease.nim.demo.session.SessionHelper
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.activity.SearchInSessionOnClickListener
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

import org.greenrobot.eventbus.EventBus

class ServiceNumberProfileActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val TAG = "ServiceNumberProfileActivity"
        const val SERVICE_ID = "SERVICE_ID"
        /**
         * Puts the id under SERVICE_ID, which getIntentData reads back, and starts the screen from
         * the given activity.
         */
        fun start(activity: Activity, serviceNumberId: String) {
            val intent = Intent()
            intent.setClass(activity, ServiceNumberProfileActivity::class.java)
            intent.putExtra(SERVICE_ID, serviceNumberId)
            activity.startActivity(intent)
        }
    }

    /**
     * Set once in getIntentData; it becomes empty when the intent has no SERVICE_ID extra.
     */
    private lateinit var serviceId: String
    /**
     * Null when the user info provider returns anything other than a SessionListBean, in which
     * case checkShow, isServiceFollow and addOrCancelAttention do nothing.
     */
    private var session: SessionListBean? = null
    private lateinit var sbTopChat: SwitchButton
    private lateinit var sbDoNotDisturb: SwitchButton
    private lateinit var sbAddIntoBox: SwitchButton
    private lateinit var backImageView: ImageView
    /**
     * Assigned in getMiddleView; setTitle writes into it, so it has to exist before initData runs.
     */
    private lateinit var middleTitleView: TextView

    override fun getLayout(): Int {
        return R.layout.activity_service_number
    }

    /**
     * The order matters: the switches and serviceId are lateinit and must be set before initData
     * reads them, and listeners are attached last so the initial isChecked assignments in initData
     * reach no listener and send nothing to the server.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findView()
        getIntentData()
        initData()
        initListener()
    }

    private fun findView() {
        sbTopChat = findViewById(R.id.message_user_profile_switch_top_chat)
        sbDoNotDisturb = findViewById(R.id.message_user_profile_switch_message_do_not_disturb)
        sbAddIntoBox = findViewById(R.id.message_user_profile_switch_add_into_message_box)
    }

    private fun initData() {
        sbTopChat.isChecked = SessionConfigHelper.isTop(serviceId, SessionTypeEnum.P2P)
        sbDoNotDisturb.isChecked = SessionConfigHelper.isDoNotDisturb(serviceId, SessionTypeEnum.P2P)
        // The box switch reflects whether this session is in the drawer group, checked by id alone
        // without a session type.
        sbAddIntoBox.isChecked = SessionGroupHelper.isDrawerGroupSession(serviceId)
        setTitle()
        checkShow()
        isServiceFollow()
    }

    /**
     * Picks which sections show. The file transfer helper, a system number, hides icon and name
     * but offers chat search. Other system numbers show icon and name only. Non-system numbers
     * show icon, name and introduction without search. With no session, visibilities stay as the
     * layout sets them.
     */
    private fun checkShow() {
        session?.also {
            if (it.isSystemNum) {
                if (SessionHelper.isFileTransferHelper(it.imCode)) {
                    showIconAndName(false, it)
                    showSearchChatRecord(true, it)
                } else {
                    showIconAndName(true, it)
                    showSearchChatRecord(false, it)
                }
                showIntroduction(false, it)
            } else {
                showIconAndName(true, it)
                showSearchChatRecord(false, it)

                showIntroduction(true, it)
            }
        }
    }

    private fun showIntroduction(show: Boolean, sessionListBean: SessionListBean) {
        findViewById<View>(R.id.serviceNumberIntroductionLayout).visibility = if (show) View.VISIBLE else View.GONE
        // The text is filled even when the layout is hidden.
        findViewById<TextView>(R.id.serviceNumberIntroduction).text = sessionListBean.description
    }

    private fun showIconAndName(show: Boolean, sessionListBean: SessionListBean) {
        findViewById<View>(R.id.serviceNumberInfoLayout).visibility = if (show) View.VISIBLE else View.GONE
        Glide.with(this).load(sessionListBean.avatar_bj).apply(GlideUtils.getCommonRequestOptions())
            .into(findViewById<ImageView>(R.id.message_user_profile_info_avator))
        findViewById<TextView>(R.id.message_user_profile_info_name).text = sessionListBean.name
    }

    private fun showSearchChatRecord(show: Boolean, sessionListBean: SessionListBean) {
        val searchView = findViewById<View>(R.id.rl_message_search_history)
        searchView.visibility = if (show) View.VISIBLE else View.GONE
        // The click listener is attached whether or not the view is visible.
        searchView.setOnClickListener(SearchInSessionOnClickListener(sessionListBean.imCode, SessionTypeEnum.P2P, this))
    }

    private fun setTitle() {
        // isServiceNum is tested before isSystemNum, so a bean with both flags gets the service
        // number title; a bean with neither flag, or a result that is not a SessionListBean,
        // leaves the title unchanged.
        when (val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(serviceId)) {
            is SessionListBean -> {
                if (userInfo.isServiceNum) {
                    middleTitleView.text = "服务号详情"
                } else if (userInfo.isSystemNum) {
                    if (SessionHelper.isFileTransferHelper(userInfo.imCode)) {
                        middleTitleView.text =
                            resources.getString(R.string.message_file_transfer_name)
                    } else {
                        middleTitleView.text = "系统号详情"
                    }
                }
            }
            else -> {

            }
        }
    }

    private fun getIntentData() {
        // Falls back to an empty id when the intent or the extra is missing.
        serviceId = intent?.getStringExtra(SERVICE_ID) ?: ""
        session = NimUIKit.getUserInfoProvider().getUserInfo(serviceId) as? SessionListBean
    }

    private fun initListener() {
        sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener)
        sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener)
        sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener)
        // The follow button is routed through onClick, which checks its id.
        findViewById<View>(R.id.addOrCancelAttention).setOnClickListener(this)
    }

    override fun getLeftView(context: Context): View {
        // The cast assumes TitleBarHelper returns an ImageView.
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        return backImageView
    }

    override fun getMiddleView(context: Context): View {
        middleTitleView = TextView(context)
        TextViewCompat.setTextAppearance(middleTitleView, com.ixtavan.tata.library.R.style.TitleText)
        return middleTitleView
    }

    /**
     * 各种开关监听响应
     */
    private val onCheckedChangeListener =
        CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            if (!NetUtil.isConnected()) {
                // Without a network, the switch is flipped back to its previous state and a toast
                // is shown, so nothing is sent.
                buttonView.isChecked = !isChecked
                ToastUtils.showToast(getString(R.string.common_connect_fail))
                return@OnCheckedChangeListener
            }
            if (buttonView.id == R.id.message_user_profile_switch_top_chat) {
                //置顶聊天
                SessionConfigHelper.doSessionTopServer(
                    serviceId,
                    SessionTypeEnum.P2P,
                    buttonView.isChecked
                )
            } else if (buttonView.id == R.id.message_user_profile_switch_message_do_not_disturb) {
                // Reads the same switch as buttonView, so the value sent equals isChecked.
                SessionConfigHelper.doSessionNotDisturbServer(
                    serviceId,
                    SessionTypeEnum.P2P,
                    sbDoNotDisturb.isChecked
                )
                // Turning do-not-disturb off also takes the session out of the message box, so box
                // membership is kept only alongside do-not-disturb.
                if (!isChecked) {
                    if (sbAddIntoBox.isChecked) {
                        sbAddIntoBox.setCheckedAndStartAnimate(false)
                    }
                }
            } else if (buttonView.id == R.id.message_user_profile_switch_add_into_message_box) {
                // The helper receives the switch itself, plus mDisposable for its request.
                SessionGroupHelper.operateSessionInDrawer(
                    serviceId,
                    SessionTypeEnum.P2P,
                    buttonView as SwitchButton,
                    mDisposable
                )
                // The reverse rule: adding to the box switches do-not-disturb on if it is off.
                if (isChecked) {
                    if (!sbDoNotDisturb.isChecked) {
                        sbDoNotDisturb.setCheckedAndStartAnimate(true)
                    }

                }
            }
        }

    override fun onClick(v: View?) {
        if (v?.id == R.id.addOrCancelAttention) {
            addOrCancelAttention()
        }
    }

    /**
     * The unfollow button shows only while the user follows this service number (follow 1).
     */
    private fun isServiceFollow() {
        val follow = findViewById<View>(R.id.addOrCancelAttention)
        session?.also {
            // displayNumber is parsed as a Long, and a value that is not a number, such as "12a",
            // is sent as 0. Errors only print a stack trace, leaving the button's visibility as
            // the layout set it.
            ChatApiRepository.getInstance().isServiceFollow(FollowServiceStateRequest(it.displayNumber.toLongOrNull() ?: 0)).ioToMain()
                .subscribe({ state -> follow.visibility = if (state.follow == 1) View.VISIBLE else View.GONE },
                    { e -> e.printStackTrace() })
                .addTo(mDisposable)
        }
    }

    private fun addOrCancelAttention() {
        Blog.d(TAG, "addOrCancelAttention.")
        session?.also {
            // Uses the same displayNumber parsing as isServiceFollow, with getOpType as the
            // operation type.
            ServiceHelper.addOrCancelAttention(
                this, it.displayNumber.toLongOrNull() ?: 0L, getOpType(), it.imCode, mDisposable,
                object : AddOrCancelAttentionInterface {
                    override fun onFailed() {

                    }

                    override fun onSuccess(opType: Int) {
                        // opType 0 posts an EnterChatEvent on the default EventBus; any other
                        // value asks SessionConfigHelper for the session's do-not-disturb state.
                        if (opType == 0) {
                            EventBus.getDefault().post(EnterChatEvent())
                        } else {
                            checkSessionNoDisturbing()
                        }

                    }
                }
            )
        }
    }

    private fun checkSessionNoDisturbing() {
        Blog.d(TAG, "checkSessionNoDisturbing serviceId:$serviceId")
        // Passes serviceId and mDisposable; the result arrives through onSessionNoDisturb.
        SessionConfigHelper.checkSessionNoDisturbing(
            serviceId,
            mDisposable,
            object : ICheckSessionNoDisturbInterface {
                override fun onSessionNoDisturb(isNoDisturbing: Boolean) {

                }
            }
        )
    }

    /**
     * Returns 0 in every case, and this value is what addOrCancelAttention hands to ServiceHelper.
     */
    private fun getOpType() = 0
}
