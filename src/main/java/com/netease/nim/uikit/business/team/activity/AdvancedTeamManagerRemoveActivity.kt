/*
 * Lists a team's managers and lets the user remove each one after a confirmation dialog. onCreate
 * reads the team id that start put in the intent, fills dataSource from the team provider and
 * gives it to RemoveTeamManagerAdapter. A row's remove action reaches removeTeamManagerCallback,
 * which asks for confirmation and then calls removeManager. When the server reports success, that
 * entry leaves the list, the adapter refreshes, the team's manager extension is updated, and the
 * screen closes once the list is empty.
 */
package com.netease.nim.uikit.business.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.adapter.DeleteTeamManagerDetailData
import com.netease.nim.uikit.business.team.adapter.RemoveTeamManagerAdapter
import com.netease.nim.uikit.business.team.adapter.RemoveTeamManagerCallback
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import com.netease.nimlib.sdk.team.model.TeamMember

/**
 * 群管理-移除管理员界面
 */
class AdvancedTeamManagerRemoveActivity : BaseActivity() {

  /**
   * Positions passed to onRemove and removeManager index into this list. getDataSource fills it
   * once in onCreate, and after that it only shrinks as removals succeed.
   */
  private val dataSource = mutableListOf<DeleteTeamManagerDetailData>()

  /**
   * Set in getTeamInfo before any other use; if the extra is missing, onCreate finishes.
   */
  private lateinit var teamId: String

  private val removeTeamManagerCallback: RemoveTeamManagerCallback =
      object : RemoveTeamManagerCallback {
        // Shows a confirm dialog that names the manager at position. Only the confirm button leads
        // to removeManager; the cancel button has no listener.
        override fun onRemove(position: Int) {
          DialogUtils.showSubmitDialog(
              this@AdvancedTeamManagerRemoveActivity, null,
              "要移除群管理员" + dataSource[position].name + "?",
              getString(R.string.sure), getString(R.string.cancel),
              { view ->
                Tracker.onClick(view)
                // Uses the position as it was when the dialog opened; removeManager checks it
                // against the current list size.
                removeManager(position)
              }, null
          )
        }
      }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without a team id no members can be queried, so the screen closes after a toast.
    if (!getTeamInfo()) {
      ToastUtils.showToast(getString(R.string.message_obtain_team_failed))
      finish()
      return
    }
    val recyclerView = findViewById<RecyclerView>(R.id.team_manager_remove_recycler_view)
    recyclerView.layoutManager = LinearLayoutManager(this)
    // The adapter shows the field list itself, so removeManager's removal shows in the list.
    mAdapter = RemoveTeamManagerAdapter(recyclerView, R.layout.message_team_remove_manager_item, removeTeamManagerCallback)
    mAdapter.setNewData(getDataSource())
    recyclerView.adapter = mAdapter
  }

  /**
   * Keeps only members of type Manager whose user info resolves to a SessionListBean, so the list
   * can be shorter than the number of managers. Example: managers A and B, with info found only
   * for A, give one row.
   */
  private fun getDataSource(): MutableList<DeleteTeamManagerDetailData> {
    var teamProvider = NimUIKit.getTeamProvider()
    for (m in teamProvider.getTeamMemberList(teamId)) {
      if (TeamMemberType.Manager == m.type) {
        var user: SessionListBean? =
            NimUIKit.getUserInfoProvider().getUserInfo(m.account) as SessionListBean?
        if (user != null) {
          var displayName = TeamHelper.getDisplayNameWithoutMe(teamId, m.account)
          dataSource.add(
              DeleteTeamManagerDetailData(
                  m.account, displayName, user.avatar,
                  user.departmentPathName
              )
          )
        }
      }
    }
    return dataSource
  }

  /**
   * 移除管理员
   */
  private fun removeManager(position: Int) {
    // Returns without a request when position no longer points into the list, for example position
    // 1 after the list has shrunk to one item.
    if (dataSource.isEmpty() || position >= dataSource.size) {
      return
    }
    // The item itself is captured so that onSuccess removes that entry even if positions have
    // shifted by then.
    val item = dataSource[position]
    var account = listOf(item.account)
    var teamService = NIMClient.getService(TeamService::class.java)
    var callback = object : RequestCallback<List<TeamMember>> {
      override fun onSuccess(param: List<TeamMember>?) {
        dataSource.remove(item)
        mAdapter.notifyDataSetChanged()
        // The same one-element account list sent to the server is passed with false to update the
        // team's manager extension.
        TeamHelper.updateTeamManagerExtension(teamId, account, false)
        if (dataSource.isEmpty()) {
          // Once no managers remain, the screen closes 500 ms later through the base activity's
          // handler.
          getHandler().postDelayed({ finish() }, 500)
        }
      }

      override fun onFailed(code: Int) {
        Blog.e(TAG, "removeTeamManagerFailed code=$code")
        ToastUtils.showToast(getString(R.string.message_remove_failed))
      }

      override fun onException(exception: Throwable) {
        Blog.e(TAG, "removeTeamManagerException exception:" + exception.message)
        ToastUtils.showToast(getString(R.string.message_remove_failed))
      }
    }
    // The request is asynchronous and the list changes only in onSuccess, so a failure leaves the
    // row in place and shows a toast.
    teamService.removeManagers(teamId, account).setCallback(callback)
  }

  private fun getTeamInfo(): Boolean {
    teamId = intent.getStringExtra(EXTRA_ID) ?: ""

    return teamId.isNotEmpty()
  }

  override fun getLayout(): Int {
    return R.layout.activity_advanced_team_manager_remove
  }

  override fun getMiddleView(context: Context): View? {
    return TitleBarHelper.createMiddleView(getString(R.string.message_team_manager), context)
  }

  override fun getLeftView(context: Context): View? {
    return TitleBarHelper.createCancelBackView(this)
  }

  private lateinit var mAdapter: RemoveTeamManagerAdapter

  companion object {
    private const val TAG = "AdvancedTeamManagerRemoveActivity"
    private const val EXTRA_ID = "EXTRA_ID"

    /**
     * Puts teamId under EXTRA_ID, the key getTeamInfo reads.
     */
    @JvmStatic
    fun start(activity: Activity, teamId: String) {
      var intent = Intent()
      intent.setClass(activity, AdvancedTeamManagerRemoveActivity::class.java)
      intent.putExtra(EXTRA_ID, teamId)
      activity.startActivity(intent)
    }
  }
}
