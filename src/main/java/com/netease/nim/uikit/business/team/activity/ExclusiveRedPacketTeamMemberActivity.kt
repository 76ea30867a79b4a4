/*
 * Lets the user pick one team member as the recipient of an exclusive red packet and hands that
 * member back to the calling activity as a result. start launches the screen for result with the
 * team id. onCreate checks the id, builds the member list panel with this activity as both
 * delegate and click listener, and then fetches the member list. The fetched list drops the
 * current user, robots and resigned users before it reaches the panel, and the panel hides member
 * data when the user is neither owner nor manager and the team config hides members. A row click
 * resolves the account to a SessionListBean and finishes with RESULT_OK.
 */
package com.netease.nim.uikit.business.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.ixtavan.tata.common.utils.ResignationUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener
import com.netease.nimlib.sdk.team.constant.TeamMemberType

class ExclusiveRedPacketTeamMemberActivity : BaseActivity() , TeamMemberDelegate,
    TeamMemberHolderEventListener {
    companion object{
        private val TAG = "ExclusiveRedPacketTeamMemberActivity"
        private val EXTRA_ID = "EXTRA_ID"
        /**
         * Key under which the chosen SessionListBean is put in the result Intent; it is public so
         * the caller can read it back.
         */
        const val EXTRA_MEMBER = "EXTRA_MEMBER"
        /**
         * The caller gets this code in onActivityResult; start takes an Activity because it needs
         * startActivityForResult.
         */
        const val REQUEST_CODE_MEMBER_SELECTED = 103

        @JvmStatic
        fun start(context: Activity, tid: String?){
            Intent().apply {
                putExtra(EXTRA_ID,tid)
                setClass(context,ExclusiveRedPacketTeamMemberActivity::class.java)
            }.let {
                context.startActivityForResult(it, REQUEST_CODE_MEMBER_SELECTED)
            }
        }
    }

    private var teamId: String? = null
    private var advancedTeamMemberListPanel: AdvancedTeamMemberListPanel?=null

    override fun getLayout(): Int {
        return  R.layout.nim_team_member_grid_layout
    }
    override fun onHolderViewClick(account: String?) {
       // The lookup reports back through a callback. The result is used only when it is non-null
       // and the activity is still alive, so setResult and finish never run on a destroyed screen.
       NimUIKit.getUserInfoProvider().getUserInfo(account){
           success,result,code ->
           if(result != null){
               if(isDestroyedCompatible()) return@getUserInfo
               setResultAndFinish(result)
           }else{
               Blog.e(TAG,"showPartnerSelected result is null")
           }
       }
    }

    override fun getListViewType(): TeamMemberDelegate.TYPE {
        return TeamMemberDelegate.TYPE.LIST
    }

    override fun notifySelfPermissionResult(isSelfAdmin: Boolean, isSelfManager: Boolean) {
    }

    /**
     * Avatar clicks do nothing here; only onHolderViewClick selects a member.
     */
    override fun onHeadImageViewClick(account: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or empty team id shows a toast and finishes before requestData, so no fetch
        // runs without an id.
        if(!parseIntentData()){
            ToastUtils.showToast("参数错误")
            finish()
            return
        }
        requestData()
    }

    private fun parseIntentData() :Boolean{
        teamId = intent.getStringExtra(EXTRA_ID)
        Blog.d(TAG,"teamId:$teamId")
        if(TextUtils.isEmpty(teamId)) return false
        // The panel is created only after the id check passes, with this activity as the delegate
        // and the holder event listener.
        advancedTeamMemberListPanel = AdvancedTeamMemberListPanel(this,
            teamId,
            this,null,null,this,null)

        return true
    }

    override fun getLeftView(context: Context): View? {
       return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        return TitleBarHelper.createMiddleView(resources.getString(R.string.message_redpacket_send_to_who_title),this)
    }

    override fun onDestroy() {
        // The panel is released before the base class tears the activity down.
        advancedTeamMemberListPanel?.onDestroy()
        super.onDestroy()
    }

    private fun setResultAndFinish(bean: SessionListBean){
        Intent().apply {
            putExtra(EXTRA_MEMBER, bean)
        }.let {
            setResult(Activity.RESULT_OK, it)
            finish()
        }
    }

    private fun requestData(){
        NimUIKit.getTeamProvider().fetchTeamMemberList(teamId){
            success, result, code ->
            Blog.d(TAG,"fetchTeamMemberList success:${success} members:${result?.size} code:${code}")
            // A failed, null or empty fetch returns silently and leaves the list unfilled.
            if(!success) return@fetchTeamMemberList

            if(result.isNullOrEmpty()) return@fetchTeamMemberList

            // The callback can arrive after the user has left, so the panel is not touched once
            // the activity is destroyed.
            if(isDestroyedCompatible()) return@fetchTeamMemberList
            var hasSelfPermission = false
            // The result is copied into a mutable list because members are dropped with
            // iterator.remove while iterating, which avoids a ConcurrentModificationException.
            result.toMutableList().let {
                val iterator = it.iterator()
                while (iterator.hasNext()){
                    val member = iterator.next()?: continue
                    // 当前用户不在该列表中展示
                    if(member.account == NimUIKit.getAccount()){
                        // The user's own rights are read from their own entry before that entry is
                        // removed, because the entry is needed for the visibility check later.
                        if(member.type == TeamMemberType.Owner || member.type == TeamMemberType.Manager){
                            hasSelfPermission = true
                        }
                        iterator.remove()
                        continue
                    }
                    // This is the synchronous lookup. A member whose info is not a SessionListBean
                    // is kept, and only robots and users whose hrStatus marks them as resigned are
                    // removed.
                    NimUIKit.getUserInfoProvider().getUserInfo(member.account).let {
                        userInfo ->
                        (userInfo as? SessionListBean)?.let {
                            // 机器人不在这里展示
                            if(it.isRobot){
                                iterator.remove()
                            } else{
                                if (ResignationUtils.isUserResignationByStatusStr(it.hrStatus)) {
                                    //离职用户不展示;
                                    iterator.remove();
                                }
                            }

                        }
                    }
                }
                // The panel gets the filtered list.
                advancedTeamMemberListPanel?.updateTeamMember(it)

                // Member data is hidden only if both conditions hold. For example, an ordinary
                // member in a team where visibility is off sees hidden data, while an owner or
                // manager always sees it.
                if(!hasSelfPermission && !TeamSecretConfigHelper.isTeamMemberVisible()){
                    // 需要隐藏数据
                    advancedTeamMemberListPanel?.setNeedHideTeamMemberData()
                    advancedTeamMemberListPanel?.hideTeamMemberData()
                }
            }

        }
    }
}
