/*
 * Shows a team's all-mute switch and, while mute is on, a list of the owner and managers who can
 * still speak. onCreate reads the team id, looks the team up in the team provider, and closes if
 * either is missing. initView sets the switch from the team's isAllMute state before setListener
 * attaches the listener. Toggling the switch sends muteAllTeamMember: success redraws the switch
 * and list, and failure calls restoreSwitch to flip the switch back. A team-data observer is
 * registered in onCreate and removed in onDestroy; it refreshes the list on team updates and
 * closes the screen when the team is removed.
 */
package com.netease.nim.uikit.business.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.business.team.adapter.CanSpeakListAdapter
import com.netease.nim.uikit.business.team.adapter.CanSpeakListData
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.Team

/**
 * 群全员禁言界面
 */
class AdvancedTeamMuteActivity : BaseActivity() {

  private lateinit var mAdapter: CanSpeakListAdapter

  private lateinit var teamId: String

  private lateinit var muteSwitch: SwitchButton

  private lateinit var canSpeakRecyclerView: RecyclerView

  /**
   * Looked up once in getTeamInfo and read only for its initial isAllMute value; later states come
   * from refreshIconAndList calls.
   */
  private var team: Team? = null
  override fun getLayout(): Int {
    return R.layout.activity_advanced_team_mute
  }

  override fun getMiddleView(context: Context): View? {
    return TitleBarHelper.createMiddleView(getString(R.string.message_team_mute), context)
  }

  override fun getLeftView(context: Context): View? {
    return TitleBarHelper.createBackView(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (!getTeamInfo()) {
      ToastUtils.showToast(getString(R.string.message_obtain_team_failed))
      finish()
      return
    }
    initView()
    setListener()
    registerObservers(true)
  }

  private fun initView() {
    muteSwitch = findViewById(R.id.team_mute_switch)
    canSpeakRecyclerView = findViewById(R.id.team_can_speak_recycler_view)
    canSpeakRecyclerView.layoutManager = LinearLayoutManager(this)
    // refreshIconAndList fills the list.
    mAdapter = CanSpeakListAdapter(canSpeakRecyclerView, R.layout.message_team_can_speak_item, mutableListOf())
    canSpeakRecyclerView.adapter = mAdapter
    // team is non-null here because onCreate reaches initView only after getTeamInfo returned
    // true.
    refreshIconAndList(team!!.isAllMute)
  }

  private val teamDataObserver: TeamDataChangedObserver = object : TeamDataChangedObserver {
    override fun onUpdateTeams(teams: List<Team>) {
      for (team in teams) {
        if (team.getId() == teamId) {
          // Any update to this team rebuilds the list from the provider; visibility stays as
          // refreshIconAndList last set it.
          mAdapter.setNewData(getDataSource())
        }
      }
    }

    override fun onRemoveTeam(team: Team) {
      if (team.getId() == teamId) {
        // When this team is removed, the screen closes.
        finish()
      }
    }
  }

  private fun registerObservers(register: Boolean) {
    NimUIKit.getTeamChangedObservable()
        .registerTeamDataChangedObserver(teamDataObserver, register)
  }

  private fun setListener() {
    // While this listener is attached, each checked change sends one mute request.
    muteSwitch.setOnCheckedChangeListener { _, isChecked -> if (isChecked) openMute() else closeMute() }
  }

  /** Puts the switch back without sending another request, as AdvancedTeamManagerActivity.switchBt does. */
  private fun restoreSwitch(isMute: Boolean) {
    // Detaching first stops the isChecked change in refreshIconAndList from starting a second
    // request; setListener reattaches the listener afterwards.
    muteSwitch.setOnCheckedChangeListener(null)
    refreshIconAndList(isMute)
    setListener()
  }

  private fun getTeamInfo(): Boolean {
    teamId = intent.getStringExtra(EXTRA_TEAM_ID) ?: ""
    team = queryTeam(teamId)
    // Both checks are needed, because initView dereferences team with !!.
    return teamId.isNotEmpty() && null != team
  }

  private fun queryTeam(teamId: String): Team? {
    var provider = NimUIKit.getTeamProvider()
    return provider.getTeamById(teamId)
  }

  /**
   * The switch shows the all-mute state; while it is on, the list shows who may still speak.
   */
  private fun refreshIconAndList(isMute: Boolean) {
    muteSwitch.isChecked = isMute
    // GONE rather than INVISIBLE, so the list takes no space while mute is off.
    canSpeakRecyclerView.visibility = if (isMute) View.VISIBLE else View.GONE
    mAdapter.setNewData(getDataSource())
  }

  /**
   * Builds a fresh list on each call, with the owner first and then managers in provider order.
   * Members without SessionListBean user info are left out. Example: members [manager A, owner O,
   * normal N, manager B] give [O, A, B].
   */
  private fun getDataSource(): MutableList<CanSpeakListData> {
    var dataSource = mutableListOf<CanSpeakListData>()
    var provider = NimUIKit.getTeamProvider()
    for (m in provider.getTeamMemberList(teamId)) {
      if (TeamMemberType.Manager == m!!.type || TeamMemberType.Owner == m!!.type) {
        var user = NimUIKit.getUserInfoProvider().getUserInfo(m.account) as SessionListBean?
        if (null != user) {
          var displayName = TeamHelper.getDisplayNameWithoutMe(teamId, m.account)
          if (TeamMemberType.Owner == m.type) {
            dataSource.add(
                0,
                CanSpeakListData(
                    m.account, displayName, user.avatar,
                    user.departmentPathName,
                    m.type
                )
            )
          } else {
            dataSource.add(
                CanSpeakListData(
                    m.account, displayName, user.avatar,
                    user.departmentPathName, m.type
                )
            )
          }

        }
      }
    }

    return dataSource
  }

  /**
   * 开启群禁言
   */
  private fun openMute() {
    var service = NIMClient.getService(TeamService::class.java)
    var callback = object : RequestCallbackWrapper<Void?>() {
      override fun onResult(code: Int, result: Void?, throwable: Throwable?) {
        // 200 is the only code treated as success; the switch and list are then redrawn for mute
        // on.
        if (code == 200) {
          refreshIconAndList(true)
        } else if (code == 802) {
          ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission)
          restoreSwitch(false)
        } else {
          ToastUtils.showFailImageToast(getString(R.string.message_operate_failed))
          Blog.e(TAG, "muteAllTeamMember true failed=" + code + " throwable:" + throwable?.message)
          restoreSwitch(false)
        }
      }
    }
    // The switch already shows on when this is sent; it stays on until the callback confirms or
    // restores it.
    service.muteAllTeamMember(teamId, true).setCallback(callback)
  }

  /**
   * 取消群禁言
   */
  private fun closeMute() {
    var service = NIMClient.getService(TeamService::class.java)
    var callback = object : RequestCallbackWrapper<Void?>() {
      override fun onResult(code: Int, result: Void?, throwable: Throwable?) {
        if (code == 200) {
          // Success redraws for mute off, which also hides the list.
          refreshIconAndList(false)
        } else if (code == 802) {
          ToastUtils.showFailImageToast(R.string.message_out_of_operation_permission)
          // Every failure restores the switch to on, mirroring openMute.
          restoreSwitch(true)
        } else {
          ToastUtils.showFailImageToast(getString(R.string.message_operate_failed))
          Blog.e(TAG, "muteAllTeamMember true failed=" + code + " throwable:" + throwable?.message)
          restoreSwitch(true)
        }
      }
    }
    service.muteAllTeamMember(teamId, false).setCallback(callback)
  }

  override fun onDestroy() {
    // Unregisters the observer added in onCreate, so team changes stop reaching this activity
    // after it is destroyed.
    super.onDestroy()
    registerObservers(false)
  }

  companion object {
    private const val TAG = "AdvancedTeamMuteActivity"

    private const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"

    @JvmStatic
    fun startActivity(
      context: Context,
      teamID: String
    ) {
      // Puts teamID under EXTRA_TEAM_ID, the key getTeamInfo reads.
      var intent = Intent()
      intent.setClass(context, AdvancedTeamMuteActivity::class.java)
      intent.putExtra(EXTRA_TEAM_ID, teamID)
      context.startActivity(intent)
    }
  }
}
