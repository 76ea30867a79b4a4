/*
 * Screen for creating a new session group or editing an existing one, covering the group's name,
 * its member sessions and deletion. onCreate runs parseIntent, initView, initData and initListener
 * in that order. Sessions come either from the stored group or from the conversation picker via
 * onActivityResult. Both paths go through showSessions, which fetches display info from the
 * server, and then through addData, which rebuilds the whole grid with the add entry first. The
 * title-bar save button validates the name and then calls create or update on the view model,
 * while the delete button asks for confirmation first. Each request closes the screen on success.
 */
package com.ixtavan.tata.message.group

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.common.enums.ServerSessionTypeEnum
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.ParseUtil
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.AddSessionGroupRequest
import com.ixtavan.tata.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.ixtavan.tata.message.data.vo.UpdateSessionGroupRequest
import com.ixtavan.tata.message.group.adapter.SessionGroupEditAdapter
import com.ixtavan.tata.message.group.viewmodel.SessionGroupViewModel
import com.ixtavan.tata.message.utils.InjectorUtils
import com.ixtavan.tata.message.utils.SessionGroupHelper
import com.ixtavan.tata.message.utils.SessionInfoHelper
import com.bytedance.applog.tracker.Tracker
import io.reactivex.functions.Consumer

/**
 * 模块：消息模块
 * 描述：新建或编辑分班的页面，可编辑分班的基础信息；
 */
@Route(path = "/message/group/edit_create")
class SessionGroupEditOrCreateActivity : BaseMvvmActivity<SessionGroupViewModel>(),
    View.OnClickListener {

    /**
     * Page-type values and intent keys shared with callers. "-1" is both the default group id and
     * the value checkNameAndSave reads as "no duplicate".
     */
    companion object {
        const val TAG = "SessionGroupEditOrCreateActivity"
        /**
         * Matched in onActivityResult to pick out the conversation picker's result.
         */
        const val REQUEST_CODE = 100
        /**
         * contactId of the add entry; the item click handler checks it to confirm position 0 is
         * that entry.
         */
        const val ADD_SESSION = "addSession"
        const val PAGE_TYPE_NEW_CREATE_SESSION_GROUP = 0 //新建页面
        const val PAGE_TYPE_EDIT_SESSION_GROUP = 1 //修改页面
        const val INTENT_KEY_PAGE_TYPE = "INTENT_KEY_PAGE_TYPE"
        const val INTENT_KEY_GROUP_ID = "INTENT_KEY_GROUP_ID"
        const val CURRENT_GROUP_DEFAULT_ID = "-1"
        /**
         * Used by the input LengthFilter and by the "length/max" counter text.
         */
        const val GROUP_NAME_MAX_LENGTH = 10
    }

    private var rightView: TextView? = null
    private var middleTitleView: TextView? = null
    private lateinit var groupEditAdapter: SessionGroupEditAdapter
    private var promptDialog: PromptDialog? = null
    /**
     * Reused buffer handed to the adapter; addData clears and refills it on every call, add entry
     * first.
     */
    private var recentContactList: ArrayList<RecentPersonBean> = arrayListOf()

    private var pageType: Int = PAGE_TYPE_EDIT_SESSION_GROUP  //默认是修改页面
    private var currentGroupId: String = CURRENT_GROUP_DEFAULT_ID  //默认的一个不存在的groupId
    /**
     * Stays null on the create page or when no cached group has currentGroupId; updateSessionGroup
     * then sends targetState 1.
     */
    private var currentGroup: SingleGroup? = null

    /**
     * Single instance put at index 0 of every list given to the adapter.
     */
    private val addRecentPerson =
        RecentPersonBean(ADD_SESSION, "添加会话", "", RecentType.P2P, "", "", false)


    /**
     * parseIntent must come first because initData reads pageType and currentGroupId. initView
     * must precede initData because addData touches the lateinit groupEditAdapter, which would
     * otherwise throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parseIntent()
        initView()
        initData()
        initListener()

    }

    override fun getLayout(): Int = R.layout.activity_session_group_edit_or_create

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    /**
     * The name is read from the field at click time and trimmed, so "  ab " saves as "ab". A name
     * made only of spaces becomes empty and is rejected in checkNameAndSave.
     */
    override fun getRightView(context: Context): View {
        rightView = TextView(context).apply {
            text = context.getString(R.string.save)
            TextViewCompat.setTextAppearance(this, R.style.me_TitleSaveText)
            setOnClickListener {
                Tracker.onClick(it)
                checkNameAndSave(this@SessionGroupEditOrCreateActivity.findViewById<EditText>(R.id.sessionGroupName).text.toString().trim())
            }
        }
        return rightView!!
    }

    /**
     * Left without text here; initData sets the new or edit title.
     */
    override fun getMiddleView(context: Context): View {
        middleTitleView = TextView(context).apply {
            TextViewCompat.setTextAppearance(this, com.ixtavan.tata.library.R.style.TitleText)
        }
        return middleTitleView!!
    }


    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return InjectorUtils.getSessionGroupViewModelFactory()
    }


    private fun initView() {
        groupEditAdapter = SessionGroupEditAdapter()
        findViewById<RecyclerView>(R.id.sessionGroupSessions).apply {
            // Five sessions per row.
            layoutManager = GridLayoutManager(context, 5)
            adapter = groupEditAdapter
        }
        // Position 0 is the add entry and opens the picker; any other position removes that
        // session from the grid.
        groupEditAdapter.setOnItemClickListener { view, position ->
            Blog.d(TAG, "getDataNoAddSession:${groupEditAdapter.getDataNoAddSession()}")
            val data = groupEditAdapter.getAllData()
            if (data.isEmpty()) {
                return@setOnItemClickListener
            }
            if (position == 0) {
                // Guards against the first item not being the add entry, in which case nothing
                // happens.
                if (data[0].contactId != ADD_SESSION) {
                    Blog.e(TAG, "点击参数错误!")
                    return@setOnItemClickListener
                }
                // 未超过会话上限时跳转到会话选择页
                val limit = SessionGroupHelper.getSessionGroup().groupSessionLimit
                val curSessionCount = groupEditAdapter.getDataNoAddSession().size
                // Counts the sessions shown in the list, without the add entry. With a limit of 50 and 50 sessions
                // already present, a toast is shown and the picker is not opened.
                if (curSessionCount >= limit) {
                    showToast(String.format(
                        resources.getString(R.string.common_group_max_session_tips),
                        limit
                    ))
                    return@setOnItemClickListener
                }
                // Passes the current sessions, without the add entry, as already selected, and
                // requests result code 100. The returned list then replaces the grid in
                // onActivityResult.
                ARouter.getInstance().build("/contact/select/conversation")
                    .withSerializable("selectedSessionList", groupEditAdapter.getDataNoAddSession())
                    .withBoolean("isSingleForward", false)
                    .withInt("request_type", 3)
                    .navigation(this, REQUEST_CODE)
            } else {
                //删除点击
                groupEditAdapter.delete(position)
            }
        }

    }

    /**
     * A new group starts with just the add entry. An existing one shows its name and its sessions,
     * named as the backend knows them.
     */
    private fun initData() {
        val isNew = pageType == PAGE_TYPE_NEW_CREATE_SESSION_GROUP
        middleTitleView?.setText(if (isNew) R.string.message_session_group_new else R.string.message_session_group_edit)
        findViewById<View>(R.id.sessionGroupDelete).visibility = if (isNew) View.GONE else View.VISIBLE
        // Looks the group up in the cached group list. If none matches, currentGroup stays null
        // and only the add entry is shown.
        currentGroup = SessionGroupHelper.getSessionGroup().groupList.firstOrNull { it.id == currentGroupId }
        // Shows the add entry right away, before the asynchronous session fetch fills in the rest.
        addData(emptyList())
        currentGroup?.let {
            findViewById<EditText>(R.id.sessionGroupName).setText(it.name)
            // A null sessionList is treated as empty, but it still shows the loading dialog and
            // makes a fetch call.
            showSessions(it.sessionList ?: emptyList())
        }
    }

    private fun initListener() {
        val nameEdit = findViewById<EditText>(R.id.sessionGroupName)
        // Set after initData has filled in the name, so the 10-character cap applies to later
        // edits only.
        nameEdit.filters = arrayOf(InputFilter.LengthFilter(GROUP_NAME_MAX_LENGTH))
        nameEdit.addTextChangedListener(textWatcher)
        findViewById<View>(R.id.sessionGroupDelete).setOnClickListener(this)
        // Shows the counter once for the name that is already filled in.
        showGroupNameLengthLimit()
    }


    private fun parseIntent() {
        // A missing extra or a null intent falls back to the edit page.
        pageType = intent?.getIntExtra(INTENT_KEY_PAGE_TYPE, PAGE_TYPE_EDIT_SESSION_GROUP)
            ?: PAGE_TYPE_EDIT_SESSION_GROUP
        currentGroupId =
            intent?.getStringExtra(INTENT_KEY_GROUP_ID) ?: CURRENT_GROUP_DEFAULT_ID
    }


    /**
     * Each call builds a new dialog and keeps only the newest one in promptDialog.
     */
    private fun showPromptDialog() {
        promptDialog = DialogUtils.createPromptDialog(
            this,
            resources.getString(R.string.common_loading_tips), true
        )
        promptDialog?.show()
    }

    private fun dismissPromptDialog() {
        promptDialog?.dismiss()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker result replaces the whole grid, because showSessions ends in addData, which
        // clears the list first.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {// 选择会话后返回，拉取会话信息并加入列表
            val persons =
                data?.getSerializableExtra("selectedSessionList") as? ArrayList<RecentPersonBean>
            persons?.let {
                val allSession = ArrayList<Session>()
                for (item in it) {
                    // Only P2P maps to the P2P server type; every other RecentType is sent as
                    // Team.
                    allSession.add(
                        Session(
                            item.contactId,
                            if (item.type == RecentType.P2P) {
                                ServerSessionTypeEnum.P2P.value
                            } else {
                                ServerSessionTypeEnum.Team.value
                            }
                        )
                    )
                }
                Blog.d(TAG, "allSession result:${allSession.size}")
                showSessions(allSession)
            }

        }
    }

    /**
     * Lists these sessions after the add entry, with the names and avatars the backend gives.
     */
    private fun showSessions(allSession: List<Session>) {
        // The loading dialog stays open until onFinish. Beans are added in the order of
        // allSession, not the server's order, and ids the server did not return get placeholder
        // beans from getSessionById.
        showPromptDialog()
        SessionInfoHelper.fetchSessionInfoFromServerBySession(
            allSession,
            object : SessionInfoHelper.DataCallBack {
                override fun onFinish(sessionList: List<RecentPersonBean>) {
                    dismissPromptDialog()
                    val sessionBeans = ArrayList<RecentPersonBean>()
                    for (session in allSession) {
                        sessionBeans.add(getSessionById(session.sessionId, session.sessionType, sessionList))
                    }
                    addData(sessionBeans)
                }
            })
    }

    /**
     * Linear search by contactId. When there is no match it builds a placeholder named after the
     * session type, so the grid keeps one item per requested session.
     */
    private fun getSessionById(
        sessionId: String,
        sessionType: Int,
        sessions: List<RecentPersonBean>
    ): RecentPersonBean {
        for (session in sessions) {
            if (session.contactId == sessionId) return session
        }
        //不应该有这个情况
        return if (sessionType == ServerSessionTypeEnum.P2P.value) {
            RecentPersonBean(sessionId, "未知会话", "", RecentType.P2P, "", "")
        } else {
            RecentPersonBean(sessionId, "未知群", "", RecentType.Team, "", "")

        }
    }


    /**
     * Closes any loading dialog still open when the screen goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissPromptDialog()
    }



    /**
     * 创建分班
     */
    private fun createSessionGroup(groupName: String) {
        // Offline check: shows a toast and sends nothing.
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // The group is created with the helper's max order number and the sessions currently in
        // the grid.
        val addReq = AddSessionGroupRequest(
            groupName, 1, SessionGroupHelper.getGroupMaxOrderNumber(),
            getSessionList().toMutableList()
        )
        // On success the screen finishes. On error the stack trace is only printed and the page
        // stays open. The subscription is tied to mDisposable.
        mViewModel.addSessionGroup(addReq)
            .ioToMain()
            .subscribe(Consumer {
                finish()
            }, Consumer {
                it.printStackTrace()
            }).addTo(mDisposable)
    }

    /**
     * 修改分班
     */
    private fun updateSessionGroup(groupName: String) {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // Group type 2 gives state 0, and any other type or a null currentGroup gives 1. For
        // example, groupType 3 sends 1.
        val targetState =
            if (currentGroup?.groupType != 2) 1 else 0
        // Sends the trimmed name, the id from the intent and the grid's current sessions.
        val updateReq = UpdateSessionGroupRequest(groupName, currentGroupId, targetState, getSessionList())
        mViewModel.updateSessionGroup(updateReq)
            .ioToMain()
            .subscribe(Consumer {
                finish()
            }, Consumer {
                it.printStackTrace()
            }).addTo(mDisposable)
    }


    private fun deleteGroup() {
        if (!NetUtil.isConnected()) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // The string id from the intent is converted to an Int through ParseUtil for the delete
        // request.
        val deleteReq = DeleteSessionGroupRequest(
            ParseUtil.strParseToInt(currentGroupId)
        )
        mViewModel.deleteSessionGroup(deleteReq)
            .ioToMain()
            .subscribe(Consumer {
                finish()
            }, Consumer {
                it.printStackTrace()
            }).addTo(mDisposable)
    }



    /**
     * Only afterTextChanged does work: it refreshes the length counter after every edit.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            Blog.d(TAG, "afterTextChanged")
            showGroupNameLengthLimit()

        }
    }

    /**
     * Counts the raw, untrimmed text. For example, "ab " counts as 3 against the max of 10.
     */
    private fun showGroupNameLengthLimit() {
        val length = findViewById<EditText>(R.id.sessionGroupName).text.length
        findViewById<TextView>(R.id.sessionGroupNameLength).text =
            getString(R.string.message_session_group_name_length, length, GROUP_NAME_MAX_LENGTH)
    }


    /**
     * Checks run in order: first an empty name, then a duplicate name. Only a name that passes
     * both reaches a request.
     */
    private fun checkNameAndSave(groupName: String) {
        //判断空
        if (TextUtils.isEmpty(groupName)) {
            ToastUtils.showToast(resources.getString(R.string.message_custom_group_name_tips))
            return
        }
        //判断重复
        val duplicatedGroupId =
            SessionGroupHelper.checkDuplicateGroupName(groupName, currentGroupId)
        if (duplicatedGroupId != CURRENT_GROUP_DEFAULT_ID) {
            showDuplicateGroupNameTipsDialog(duplicatedGroupId)
            return
        }
        //通过以上2个检查后，保存即可
        when (pageType) {
            PAGE_TYPE_EDIT_SESSION_GROUP -> {
                updateSessionGroup(groupName)
            }
            PAGE_TYPE_NEW_CREATE_SESSION_GROUP -> {
                createSessionGroup(groupName)
            }
        }
    }


    /**
     * Replaces rather than appends: the grid always becomes the add entry followed by app, and the
     * same list object is handed to the adapter each time.
     */
    private fun addData(app: List<RecentPersonBean>) {
        recentContactList.clear()
        recentContactList.add(addRecentPerson)
        recentContactList.addAll(app)
        groupEditAdapter.addData(recentContactList)
        Blog.d(TAG, "itemCount:${groupEditAdapter.itemCount}")
    }

    /**
     * 弹窗：分班名称重复，可跳转到同名分班的编辑页；
     */
    private fun showDuplicateGroupNameTipsDialog(duplicatedGroupId: String) {
        val title = resources.getString(R.string.message_duplicated_group_name_tips)
        val ok = resources.getString(R.string.ok)
        val cancel = resources.getString(R.string.cancel)

        // OK opens this same route in edit mode for the clashing group and finishes this page,
        // dropping unsaved changes; cancel does nothing.
        DialogUtils.showSubmitDialog(this, null, title, ok, cancel, { view ->
            Tracker.onClick(view)
            //跳走
            ARouter.getInstance().build("/message/group/edit_create")
                .withInt(INTENT_KEY_PAGE_TYPE, PAGE_TYPE_EDIT_SESSION_GROUP)
                .withString(INTENT_KEY_GROUP_ID, duplicatedGroupId).navigation(this)
            finish()
        }, null)


    }

    // 获取列表
    private fun getSessionList(): List<Session> {
        // Maps every grid item except the add entry to a Session, treating P2P as P2P and
        // everything else as Team, in display order.
        val selectedArray = groupEditAdapter.getDataNoAddSession()
        val allSession = ArrayList<Session>()
        val itemCount = selectedArray.size
        for (i in 0 until itemCount) {
            val item = selectedArray[i]
            allSession.add(
                Session(
                    item.contactId,
                    if (item.type == RecentType.P2P) {
                        ServerSessionTypeEnum.P2P.value
                    } else {
                        ServerSessionTypeEnum.Team.value
                    }
                )
            )
        }
        return allSession
    }



    /**
     * Only the delete button is registered with this listener. Its confirmation dialog calls
     * deleteGroup on OK.
     */
    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (v.id == R.id.sessionGroupDelete) {
            DialogUtils.showSubmitDialog(this, null, getString(R.string.message_session_group_delete_tips),
                getString(R.string.ok), getString(R.string.cancel), { deleteGroup() })
        }
    }


}
