/*
 * Settings screen for the vision assistant. It loads the remote personal setting once, then fills
 * the skill grid, the nickname and the greeting switch from it. User edits go through
 * AIAssistantSettingViewModel, which updates VisionManager's cached setting and the server, while
 * this screen updates its own views directly. A skill either opens the scanner or a browser, or is
 * posted over EventBus as a UseSkillEvent before the screen closes. Clearing history likewise
 * posts a ClearChatHistoryEvent for other listeners.
 */
package com.ixtavan.tata.message.vision

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.ScanCodeHelper
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.StatusBarUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.ClearChatHistoryEvent
import com.ixtavan.tata.message.vision.model.Skill
import com.ixtavan.tata.message.vision.model.UseSkillEvent
import com.ixtavan.tata.message.vision.util.VisionManager
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.netease.nim.uikit.business.team.activity.SearchInSessionOnClickListener
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.greenrobot.eventbus.EventBus

class AIAssistantSettingActivity : BaseActivity() {


    companion object {
        const val TAG = "AIAssistantSettingActivity"
    }

    private lateinit var mViewModel: AIAssistantSettingViewModel
    private var changeNameDialog: Dialog? = null
    val sessionType = SessionTypeEnum.P2P
    /**
     * Read once when the activity is constructed, so the search listeners use the session id
     * VisionManager held at that moment.
     */
    val sessionId = VisionManager.getInstance().sessionId

    override fun getLayout(): Int = R.layout.message_vison_activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_vison_activity_setting)

        StatusBarUtil.setColor(this, Color.WHITE)

        mViewModel = ViewModelProvider(this).get(AIAssistantSettingViewModel::class.java)
        initData()
        initView()
    }

    private fun initView() {
        // One listener instance is shared by the search row and the file, media and link rows.
        val listener = SearchInSessionOnClickListener(sessionId, sessionType, this)
        findViewById<View>(R.id.rl_message_search_history).setOnClickListener(listener)
        findViewById<View>(R.id.message_user_profile_history_content_details_file).setOnClickListener(listener)
        findViewById<View>(R.id.message_user_profile_history_content_details_media).setOnClickListener(listener)
        findViewById<View>(R.id.message_user_profile_history_content_details_link).setOnClickListener(listener)
        findViewById<View>(R.id.visionSettingNickNameRow).setOnClickListener { changeName() }
        // setSayHello also fires this listener when it sets the switch from code, but
        // changeAIStatus sends nothing when the status equals the cached aiStatus.
        findViewById<CompoundButton>(R.id.visionSettingSayHello).setOnCheckedChangeListener { _, on ->
            mViewModel.changeAIStatus(if (on) 1 else 0)
        }
        findViewById<View>(R.id.visionSettingClearHistory).setOnClickListener { clearChatHistory() }
    }

    private fun initData() {
        // The isFinishing check stops view updates once the screen is closing, and the
        // subscription is tied to mDisposable.
        VisionManager.getInstance().getRemotePersonalSetting().subscribe({
            if (!isFinishing) {
                initSkills(it.skill)
                setNickName(it.nickName)
                setSayHello(it.aiStatus == 1)
            }
        }, { it.printStackTrace() }).addTo(mDisposable)
    }


    private fun initSkills(skills: ArrayList<Skill>?) {

        // A null or empty skill list leaves the grid untouched.
        if (skills.isNullOrEmpty()) {
            return
        }

        val layout = findViewById<FlexboxLayout>(R.id.skillLayout)

        val itemWidth = dp2px(84f) // dp

        // Spacing for four fixed-width columns. For example, a 1080 px screen with 30 px padding
        // and 84 dp = 252 px items gives (1080 - 60 - 1008) / 3 = 4 px between items. Integer
        // division drops any remainder.
        val margin = (ScreenUtil.screenWidth - layout.paddingStart * 2- itemWidth * 4) / 3

        for (j in 0 until skills.size) {
            var skill = skills[j]
            val view = View.inflate(this, R.layout.message_vison_activity_setting_skill, null)
            val visionSkillIcon = view.findViewById<ImageView>(R.id.visionSkillIcon)
            Glide.with(this)
                .asBitmap()
                .load(skill.skillIcon)
                .apply(GlideUtils.getImageLoadErrorRequestOptions())
                .into(visionSkillIcon)

            view.findViewById<TextView>(R.id.visionSkillName).text = skill.skillName
            // Each click listener captures the skill from its own iteration.
            view.setOnClickListener {
                Blog.d("VISION_TAG", "choose skill: ${skill.skillName}")
                useSkill(skill)
            }
            val flexboxLayoutParameter =
                FlexboxLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Gaps go between items, so the first item of each row gets no start margin.
            if (j % 4 != 0) {
                flexboxLayoutParameter.marginStart = margin
            }
            layout.addView(view, flexboxLayoutParameter)
        }
    }


    private fun hideChangeNameDialog() {
        // Does nothing when no dialog has been created. The reference is kept after dismissal and
        // is replaced on the next changeName call.
        changeNameDialog?.dismiss()
    }

    /**
     * Asks for the assistant's new nickname, starting from the current one.
     */
    private fun changeName() {
        val view = View.inflate(this, R.layout.message_vison_dialog_change_name, null)
        val nameEdit = view.findViewById<EditText>(R.id.visionChangeNameEdit)
        nameEdit.setText(VisionManager.getInstance().personalSetting.nickName)
        view.findViewById<View>(R.id.visionChangeNameCancel).setOnClickListener { hideChangeNameDialog() }
        view.findViewById<View>(R.id.visionChangeNameConfirm).setOnClickListener {
            val name = nameEdit.text.toString().trim()
            // The view model skips the request when the trimmed name equals the cached nickname,
            // but the label is set in either case. An empty name is passed on as it is.
            mViewModel.changeNickName(name)
            setNickName(name)
            hideChangeNameDialog()
        }
        changeNameDialog = DialogUtils.createDialog(this, view)
        changeNameDialog?.show()
    }

    private fun setNickName(nickName: String) {
        findViewById<TextView>(R.id.visionSettingNickName).text = nickName
    }


    private fun setSayHello(sayHello: Boolean) {
        findViewById<CompoundButton>(R.id.visionSettingSayHello).isChecked = sayHello
    }

    private fun clearChatHistory() {
        // On confirm, the clear event is posted with the current time and the view model then
        // records a new session time. Cancel has no listener, so it only closes the dialog.
        val dialog = DialogUtils.createSubmitDialog(
            this,
            "",
            "你和晓汐聊天记录将被清空，确定清空么？",
            "确定",
            "取消",
            View.OnClickListener {
                EventBus.getDefault().post(ClearChatHistoryEvent(System.currentTimeMillis()))
                mViewModel.clearChatRecord()
            },
            null
        )

        dialog?.show()
    }

    private fun useSkill(skill: Skill) {
        // Only skills with skillResult 0 are handled here: the OCR URL opens the scanner and an
        // http(s) URL opens the browser. In both cases the screen stays open.
        if (skill.skillResult == 0 && skill.skillUrl == "lingxi-ai://ocr") {
            ScanCodeHelper.getInstance().goToZxing(this, 100, false)
            return
        }
        if (skill.skillResult == 0 && skill.skillUrl.startsWith("http")) {
            WebBrowserHelper.openWebBrowser(
                this,
                skill.skillUrl
            )
            return
        }
        // Every other skill sends its command text to EventBus listeners and then closes this
        // screen.
        val commandText = skill.commandText
        EventBus.getDefault().post(UseSkillEvent(commandText))
        finish()
    }
}
