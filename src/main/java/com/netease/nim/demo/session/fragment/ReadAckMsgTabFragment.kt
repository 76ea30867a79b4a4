/*
 * Shows the group members who have read a message and lets the user mention all of them. Once the
 * view exists, the fragment reads the message from the host activity's intent and passes it to a
 * view model shared with that activity. It then observes that view model's read-receipt info. Each
 * update replaces the reader accounts and rebuilds the visible items, preferring a stored remark
 * name over the user's own name. Clicking the notify button turns the reader accounts into mention
 * entries, returns them as the activity result and finishes the activity.
 */
package com.netease.nim.demo.session.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.user.RemarkPersonBean
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.widget.SelectorTextView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.session.activity.AckMsgInfoActivity
import com.netease.nim.demo.session.adapter.AckMsgAdapter
import com.netease.nim.demo.session.model.AckMsgViewModel
import com.netease.nim.demo.session.vo.AckMsgDetailItem
import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.UserInfo

class ReadAckMsgTabFragment : BaseFragment(),View.OnClickListener, TeamMemberDelegate{
    private val TAG = javaClass.simpleName
    private lateinit var recyclerView: RecyclerView
    private lateinit var notifyTextView: SelectorTextView

    private lateinit var viewModel: AckMsgViewModel

    private lateinit var adapter: AckMsgAdapter

    private lateinit var teamId: String

    /**
     * Reader accounts from the latest receipt update. It is cleared before each refill and is the
     * list the mention button sends.
     */
    private val readDataSource = ArrayList<String>()

    private lateinit var dataSource: ArrayList<AckMsgDetailItem>

    private var unReadCount: Int = 0

    companion object {
        @JvmStatic
        fun newInstance(): ReadAckMsgTabFragment {
            return ReadAckMsgTabFragment()
        }
    }

    override fun getLayout(): Int {
        return R.layout.message_fragment_message_ack
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when(v?.id) {
            R.id.notifyTextView -> {
                // The full account list is passed, including readers left out of the visible list
                // for lack of cached user info.
                completeAit(readDataSource)
            }
            else -> {}
        }
    }

    fun initView(view: View) {
        notifyTextView = view.findViewById(R.id.notifyTextView)
        recyclerView = view.findViewById(R.id.recyclerView)

        notifyTextView.text = "@已读成员"
        notifyTextView.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()

        // Rebuilding on resume picks up user info or remarks cached while paused. Before the first
        // update, readDataSource is empty and the list is just cleared.
        updateTeamMemberDataSource()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    private fun initData() {
        dataSource = ArrayList()
        adapter = AckMsgAdapter()
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The cast throws if the extra is absent, so the host activity must always supply the
        // message under this key.
        val message = requireActivity().intent.getSerializableExtra(AckMsgInfoActivity.EXTRA_MESSAGE) as IMMessage
        // The view model is scoped to the activity, so other fragments of the same activity get
        // the same instance.
        viewModel = ViewModelProviders.of(requireActivity()).get(AckMsgViewModel::class.java)
        viewModel.init(message)
        viewModel.teamMsgAckInfo.observe(viewLifecycleOwner) {
            // The clear happens before the null check, so a null update empties the readers
            // without rebuilding the visible list.
            readDataSource.clear()
            it?.let {
                teamId = it.teamId
                readDataSource.addAll(it.ackAccountList)
                updateTeamMemberDataSource()
                unReadCount = it.unAckCount
            }
        }
    }

    private fun getUserInfoFromCache(account: String): SessionListBean? {
        val userInfo: UserInfo? = NimUIKitImpl.getUserInfoProvider().getUserInfo(account)
        // Only cache entries of type SessionListBean count. Any other UserInfo type yields null,
        // and that account is skipped.
        return userInfo as? SessionListBean
    }

    private fun updateTeamMemberDataSource() {
        val list = mutableListOf<AckMsgDetailItem>()
        for (account in readDataSource) {
            val userInfoFromCache = getUserInfoFromCache(account)
            // Skipped accounts are only logged, so the visible list can be shorter than
            // readDataSource.
            if (userInfoFromCache == null) {
                Log.i(TAG, "account:" + account + ",查询到的userInfo为null")
                continue
            }
            var remarkName = ""
            val displayNumber = userInfoFromCache.displayNumber
            if (!TextUtils.isEmpty(displayNumber)) {
                // Remarks are keyed by display number, not by account. For example, a user with
                // display number "123" and remark "Boss" is shown as "Boss".
                val remarkPersonBean: RemarkPersonBean? = AuthManager.getInstance().remarkHashMap[displayNumber]
                if (remarkPersonBean != null && !TextUtils.isEmpty(remarkPersonBean.remarkName)) {
                    remarkName = remarkPersonBean.remarkName
                }
            }
            if (TextUtils.isEmpty(remarkName)) {
                list.add(
                    AckMsgDetailItem(
                        userInfoFromCache.getName(),
                        userInfoFromCache.getAvatar(),
                        userInfoFromCache.getAccount()
                    )
                )
            } else {
                list.add(
                    AckMsgDetailItem(
                        remarkName,
                        userInfoFromCache.getAvatar(),
                        userInfoFromCache.getAccount()
                    )
                )
            }
        }
        // Mentioning all readers is disabled once there are more than 50 of them
        if (readDataSource.size > 50) {
            notifyTextView.isEnabled = false
        }

        // dataSource is the same list handed to the adapter, so it is cleared and refilled rather
        // than replaced.
        dataSource.clear()
        dataSource.addAll(list)
        adapter.setData(dataSource)
        adapter.notifyDataSetChanged()

        // This counts visible items, which can be fewer than the readers counted above. Neither
        // check re-enables the button, so once disabled it stays disabled for this fragment's
        // view.
        if (dataSource.size > 50) {
            notifyTextView.isEnabled = false
        }

    }

    override fun notifySelfPermissionResult(isSelfAdmin: Boolean, isSelfManager: Boolean) {
        TODO("Not yet implemented")
    }

    override fun getListViewType(): TeamMemberDelegate.TYPE {
        return TeamMemberDelegate.TYPE.LIST
    }

    private fun completeAit(accounts: List<String>) {
        val rsphs = ArrayList<AitContactSelectorActivity.AitMember>()
        for (account in accounts) {
            // Each display name is looked up within teamId, which the first receipt update sets.
            val name = TeamHelper.getAitName(teamId, account)
            val rsph = AitContactSelectorActivity.AitMember(account, name)
            rsphs.add(rsph)
        }
        val data = Intent()
        // The result carries the members under the "data" key plus a true "needInsertAitInText"
        // flag for the screen that reads it.
        data.putExtra("data", rsphs)
        data.putExtra("needInsertAitInText", true)
        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

}
