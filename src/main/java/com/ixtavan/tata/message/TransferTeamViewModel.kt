/*
 * Hands ownership of a team to another account through the NIM TeamService. The activity calls
 * transferTeamAdmin from its confirmation dialog. On success it closes that activity and opens the
 * team info screen for the same team. Half a second later it posts a MessageAllMuteEvent on the
 * default EventBus, so that listeners refresh the team-wide mute state. A failure toasts with its
 * code, and an exception is logged and toasted.
 */
package com.ixtavan.tata.message

import com.ixtavan.tata.common.event.MessageAllMuteEvent
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.task.Handlers
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import org.greenrobot.eventbus.EventBus

class TransferTeamViewModel : BaseViewModel() {
    fun transferTeamAdmin(teamId: String, account: String?, activity: TransferTeamActivity) {

        NIMClient.getService(TeamService::class.java)
            .transferTeam(teamId, account, false)
            .setCallback(object : RequestCallback<List<TeamMember?>?> {
                override fun onSuccess(teamMemberList: List<TeamMember?>?) {
                    // The activity is used only as a Context for the toast and the next screen.
                    ToastUtils.showSuccessImageToast(activity, "群主已变更")
                    activity.finish()
                    //刷新群
                    AdvancedTeamInfoActivity.start(activity, teamId)
                    //发送事件,更新 team 全员禁言 状态
                    val handler =
                        Handlers.sharedHandler(
                            NimUIKit.getContext()
                        )
                    // Built here but run later on the shared handler, so the event is posted after
                    // this callback has returned and the team info screen has been started.
                    val runnable = Runnable {
                        val event = MessageAllMuteEvent(teamId)
                        EventBus.getDefault().post(event)
                    }
                    handler.postDelayed(runnable, 500)
                }


                override fun onFailed(code: Int) {
                    // The error code is included in the toast text, e.g. "群转移失败  code=408".
                    ToastUtils.showToast("群转移失败  code=$code")
                }

                override fun onException(exception: Throwable) {
                    // Exceptions are logged and the user is told the transfer failed. Concatenating onto ""
                    // turns a null message into "null".
                    Blog.e("" + exception.message)
                    ToastUtils.showToast("群转移失败")
                }
            })
    }
}
