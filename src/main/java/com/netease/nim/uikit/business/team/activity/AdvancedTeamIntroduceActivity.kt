/*
 * Shows a team introduction passed in through the intent and lets the user edit and save it. The
 * title bar's right view also holds the mode: its label is either edit or ok, and the click
 * handler reads it to switch to the editor or to save. Saving sends the new text through the team
 * repository and shows a prompt dialog. On success it returns the text as the activity result and
 * finishes one second later. initView needs rightView to be set already by getRightView, or the
 * lateinit access throws.
 */
package com.netease.nim.uikit.business.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.ixtavan.tata.common.data.repo.TeamApiRepository
import com.ixtavan.tata.common.data.vo.SetTeamAttributeRequest
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.StringUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils

class AdvancedTeamIntroduceActivity : BaseActivity() {
    private lateinit var teamID: String
    private lateinit var introduceContent: String
    internal lateinit var introduceContentTv: TextView
    internal lateinit var introduceContentEt: EditText
    /**
     * Its text (edit or ok) is the only record of which mode the screen is in.
     */
    internal lateinit var rightView: TextView
    override fun getLayout(): Int {
        return R.layout.nim_advanced_team_introduce
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.message_team_introduce), context)
    }

    override fun getLeftView(context: Context): View {
        val leftView = TextView(this)
        leftView.text = resources.getString(R.string.message_cancel)
        leftView.textSize = 17f
        leftView.setTextColor(resources.getColor(R.color.color_6D6E7B))
        leftView.alpha = 0.8f
        leftView.setOnClickListener {
            finish()
        }
        return leftView
    }

    override fun getRightView(context: Context): View {
        rightView = View.inflate(this, R.layout.nim_action_bar_right_ok_tv, null) as TextView
        rightView.setText(R.string.edit)
        return rightView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings; with no team id nothing can be saved, so the
        // activity closes before any view is bound.
        teamID = intent.getStringExtra(EXTRA_TEAM_ID) ?: ""
        introduceContent = intent.getStringExtra(EXTRA_INTRODUCE_CONTENT) ?: ""
        if (teamID.isEmpty()) {
            finish()
            return
        }

        initView()
    }

    private fun initView() {
        introduceContentTv = findViewById(R.id.tv_team_introduce_content)
        introduceContentEt = findViewById(R.id.et_team_introduce_content)
        introduceContentTv.text = introduceContent
        TextViewUtils.setLinkClick(introduceContentTv, false)
        rightView.setOnClickListener {
            // Edit mode sets the label to ok, so a second tap goes to the save branch.
            if (rightView.text.toString() == getString(R.string.edit)) {
                editIntroduce()
            } else if (rightView.text == getString(R.string.ok)) {
                saveIntroduce()
            }
        }
    }

    private fun editIntroduce() {
        rightView.setText(R.string.ok)
        introduceContentTv.visibility = View.GONE
        introduceContentEt.visibility = View.VISIBLE
        introduceContentEt.requestFocus()
        // Prefills only a non-empty intro and puts the cursor at its end, for example at index 12
        // for a 12-character intro.
        if (!StringUtil.isEmpty(introduceContent)) {
            introduceContentEt.setText(introduceContent)
            introduceContentEt.setSelection(introduceContent.length)
        }
        showKeyboardDelayed(introduceContentEt)
    }

    private fun saveIntroduce() {
        val newIntroduceContent = introduceContentEt.text.toString()
        // Clearing an existing intro needs confirmation: the confirm callback sends the empty
        // string, and cancel leaves the editor open. An empty intro saved as empty goes straight
        // through.
        if (!StringUtil.isEmpty(introduceContent) && StringUtil.isEmpty(newIntroduceContent)) {
            showKeyboard(false)
            DialogUtils.showSubmitDialog(this, null, "确认清空群介绍？", "清空", "取消", { setIntroduceDataRemote(newIntroduceContent) }, null)
            return
        }

        setIntroduceDataRemote(newIntroduceContent)
    }

    private fun setIntroduceDataRemote(newIntroduceContent: String) {
        showKeyboard(false)
        // The loading prompt stays open until dismissPromptDialog changes its icon and message.
        val promptDialog = DialogUtils.createPromptDialog(this@AdvancedTeamIntroduceActivity, "发布中...", true, com.ixtavan.tata.library.R.drawable.library_toast_loading)
        promptDialog.show()
        // The second request field is null and only the intro text is filled; the subscription is
        // added to mDisposable.
        TeamApiRepository.getInstance().setTeamAttribute(SetTeamAttributeRequest(teamID, null,
                newIntroduceContent)).ioToMain().subscribe({
            //通知列表更新
            val intent = Intent()
            // The caller reads the new text under this key when the result is RESULT_OK.
            intent.putExtra(EXTRA_INTRODUCE_CONTENT, newIntroduceContent)
            setResult(RESULT_OK, intent)

            // Returns to read mode with the saved text and reapplies link handling to the text
            // view.
            rightView.setText(R.string.edit)
            introduceContentEt.visibility = View.GONE
            introduceContentTv.visibility = View.VISIBLE
            introduceContentTv.text = newIntroduceContent
            TextViewUtils.setLinkClick(introduceContentTv, false)
            dismissPromptDialog(promptDialog, true)
        }, { dismissPromptDialog(promptDialog, false) }).addTo(mDisposable)
    }

    /**
     * Shows the success or failure icon, then after 1000 ms closes the dialog if it is still
     * showing. Only on success does it finish, which delivers the result set earlier; on failure
     * the editor stays open for a retry.
     */
    internal fun dismissPromptDialog(promptDialog: PromptDialog, success: Boolean) {
        if (success) {
            promptDialog.setIcon(com.ixtavan.tata.library.R.drawable.library_icon_submit_success)
            promptDialog.setMsg("发布成功")
        } else {
            promptDialog.setIcon(com.ixtavan.tata.library.R.drawable.library_icon_exclamatory_mark)
            promptDialog.setMsg("发布失败")
        }
        getHandler().postDelayed({
            if (promptDialog.isShowing) {
                promptDialog.dismiss()
            }
            if (success) {
                finish()
            }
        }, 1000)
    }

    companion object {
        /**
         * Public because callers pass it to start and read it back from the result intent.
         */
        const val EXTRA_INTRODUCE_CONTENT = "EXTRA_INTRODUCE_CONTENT"
        private const val EXTRA_TEAM_ID = "EXTRA_TEAM_ID"

        @JvmStatic
        fun start(context: Activity, teamID: String, introduceContent: String, requestCode: Int) {
            val intent = Intent()
            intent.setClass(context, AdvancedTeamIntroduceActivity::class.java)
            intent.putExtra(EXTRA_TEAM_ID, teamID)
            intent.putExtra(EXTRA_INTRODUCE_CONTENT, introduceContent)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
