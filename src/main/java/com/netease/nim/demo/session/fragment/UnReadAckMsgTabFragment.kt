/*
 * Shows the team members who have not yet acknowledged a message and lets the user hand them back
 * as @-mention targets. onViewCreated binds the views, then initData reads the message from the
 * hosting activity's intent and observes the activity-scoped AckMsgViewModel. Each ack update
 * replaces the unread account list and rebuilds the rows, and onResume rebuilds them again from
 * the same list. Tapping the notify button sets the result on the hosting activity and finishes
 * it.
 */
package com.netease.nim.demo.session.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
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

class UnReadAckMsgTabFragment : BaseFragment(), View.OnClickListener, TeamMemberDelegate {
    override fun getLayout() = R.layout.message_fragment_message_ack

    private lateinit var teamId: String
    private lateinit var notifyTextView: SelectorTextView
    private lateinit var recyclerView: RecyclerView
    private var readCount = 0
    /**
     * Unread account IDs from the latest ack info; both the rows and the @ result are built from
     * this list.
     */
    private val unReadDataSource = ArrayList<String>()
    private val TAG = javaClass.simpleName
    private lateinit var viewModel: AckMsgViewModel

    /**
     * Only the notify button is handled, and it sends every unread account, including those that
     * got no row because their user info was missing.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.notifyTextView -> completeAit(unReadDataSource)
        }
    }

    fun initView(view: View) {
        notifyTextView = view.findViewById(R.id.notifyTextView)
        recyclerView = view.findViewById(R.id.recyclerView)
        notifyTextView.text = "@未读成员"
        notifyTextView.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        updateTeamMemberDataSource()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    /**
     * Created once in initData and then cleared and refilled in place on each rebuild, so the
     * adapter keeps getting the same list object.
     */
    private lateinit var dataSource: ArrayList<AckMsgDetailItem>
    private lateinit var adapter: AckMsgAdapter

    private fun initData() {
        dataSource = ArrayList()
        adapter = AckMsgAdapter()
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // The hosting activity must carry an IMMessage under EXTRA_MESSAGE, or the cast below
        // throws.
        val message = requireActivity().intent
            .getSerializableExtra(AckMsgInfoActivity.EXTRA_MESSAGE) as IMMessage
        // Scoped to the activity, so any fragment of the same activity that asks for this class
        // gets the same instance and the same ack data.
        viewModel = ViewModelProviders.of(requireActivity()).get(AckMsgViewModel::class.java)
        viewModel.init(message)
        viewModel.teamMsgAckInfo.observe(viewLifecycleOwner, Observer {
            unReadDataSource.clear()
            // teamId is assigned here, so completeAit needs at least one non-null update before
            // the button is tapped.
            it?.let {
                teamId = it.teamId
                unReadDataSource.addAll(it.unAckAccountList)
                updateTeamMemberDataSource()
                readCount = it.ackCount
            }
        })
    }

    private fun getUserInfoFromCache(account: String): SessionListBean? {
        val userInfo = NimUIKitImpl.getUserInfoProvider().getUserInfo(account)
        return userInfo as? SessionListBean
    }

    /**
     * Accounts whose cached info is not a SessionListBean are logged and skipped. The row name is
     * the remark stored under the user's displayNumber, falling back to userInfo.name. For
     * example, displayNumber "1001" with the remark "Boss" gives the row "Boss", while an empty
     * displayNumber or remark gives the plain name.
     */
    private fun updateTeamMemberDataSource() {
        val list = ArrayList<AckMsgDetailItem>()
        unReadDataSource.forEach {
            val userInfo = getUserInfoFromCache(it)
            if (userInfo == null) {
                Log.i(TAG, "account:${it},查询到的userInfo为null")
            } else {
                val remarkName = if (!TextUtils.isEmpty(userInfo.displayNumber)) {
                    // 对方有备注时，使用备注名显示
                    val msgItem: RemarkPersonBean? =
                        AuthManager.getInstance().remarkHashMap[userInfo.displayNumber]
                    if (msgItem != null && !TextUtils.isEmpty(msgItem.remarkName)) {
                        msgItem.remarkName
                    } else ""
                } else ""
                if (TextUtils.isEmpty(remarkName)) {
                    list.add(
                        AckMsgDetailItem(
                            userInfo.name,
                            userInfo.avatar,
                            userInfo.account
                        )
                    )
                } else {
                    list.add(
                        AckMsgDetailItem(
                            remarkName,
                            userInfo.avatar,
                            userInfo.account
                        )
                    )
                }
            }
        }
        // This counts accounts, not rows. With 55 unread accounts and 10 missing from the cache,
        // 45 rows are shown but the button is still disabled.
        val unreadCount = unReadDataSource.size
        // With 51 or more unread accounts the @ button is disabled; otherwise it is enabled.
        if (unreadCount > 50) {
            notifyTextView.isEnabled = false
        } else {
            notifyTextView.isEnabled = true
        }
        dataSource.clear()
        dataSource.addAll(list)
        adapter.setData(dataSource)
        adapter.notifyDataSetChanged()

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

    /**
     * Takes no arguments, because the fragment reads its message from the activity intent.
     */
    companion object {
        @JvmStatic
        fun newInstance(): UnReadAckMsgTabFragment {
            return UnReadAckMsgTabFragment()
        }
    }

    /**
     * Each account gets its team @ name from TeamHelper. The list goes back under "data", with
     * "needInsertAitInText" set, as RESULT_OK to whoever started the hosting activity. If the
     * fragment is detached, activity is null and nothing is returned.
     */
    private fun completeAit(accounts: List<String>) {
        val members = ArrayList<AitContactSelectorActivity.AitMember>()
        for (account in accounts) {
            val name = TeamHelper.getAitName(teamId, account)
            members.add(AitContactSelectorActivity.AitMember(account, name))
        }
        val result = Intent()
        result.putExtra("data", members)
        result.putExtra("needInsertAitInText", true)
        activity?.setResult(Activity.RESULT_OK, result)
        activity?.finish()
    }
}
