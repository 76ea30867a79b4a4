/*
 * Shows a consultant card in a chat session, but only when DefaultUtils.isStu() is true.
 * bindContentView chooses where the card data comes from. If the "VOICE_ROOM_USER_OFFLINE"
 * preference is not "true", it shows the card ConsultantCardManager holds for the session;
 * otherwise it tries cachedData, then the stored card, then a network recommendation.
 * fetchResignationData sends the request and parseResignationResponse turns its "content" into
 * card data; on the main thread the result is cached, drawn by fillWithData and made clickable by
 * setupCardClickListener. The change button clears the cache and fetches again, with isRequesting
 * and cachedData shared by all these paths.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.google.gson.Gson
import com.netease.nim.demo.session.extension.ConsultantCardAttachment
import com.netease.nim.demo.session.extension.ConsultantCardManager
import java.util.HashMap
import utils.DefaultUtils

/**
 * cachedData and isRequesting are fields of the holder, so they keep their values across repeated
 * bindContentView calls on the same instance.
 */
class MsgViewHolderConsultantCard(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var ivCardBackground: ImageView
    private lateinit var ivAvatar: ImageView
    private lateinit var tvName: TextView
    private lateinit var ivGender: ImageView
    private lateinit var ivLevelIcon: ImageView
    private lateinit var tvConstellationTag: TextView
    private lateinit var tvMbtiTag: TextView
    private lateinit var tvServiceDuration: TextView
    private lateinit var tvRating: TextView
    private lateinit var tvFollowers: TextView
    private lateinit var tvSkills: TextView
    private lateinit var tvExpertise: TextView
    private lateinit var llSkillsRow: LinearLayout
    /**
     * Visible only in the offline branch of bindContentView; a click disables it, and the fetch's
     * onComplete callback enables it again.
     */
    lateinit var btnChangeConsultant: ImageButton

    // 防止重复请求的标记
    private var isRequesting: Boolean = false
    // 缓存当前显示的顾问数据
    private var cachedData: ConsultantCardAttachment.Data? = null

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_consultant_card
    }

    /**
     * Every lateinit view field is assigned here, so this must run before bindContentView touches
     * them, or the access throws.
     */
    override fun inflateContentView() {
        ivCardBackground = findViewById(R.id.iv_card_background)
        ivAvatar = findViewById(R.id.iv_avatar)
        tvName = findViewById(R.id.tv_name)
        ivGender = findViewById(R.id.iv_gender)
        ivLevelIcon = findViewById(R.id.iv_level_icon)
        tvConstellationTag = findViewById(R.id.tv_constellation_tag)
        tvMbtiTag = findViewById(R.id.tv_mbti_tag)
        tvServiceDuration = findViewById(R.id.tv_service_duration)
        tvRating = findViewById(R.id.tv_rating)
        tvFollowers = findViewById(R.id.tv_followers)
        tvSkills = findViewById(R.id.tv_skills)
        tvExpertise = findViewById(R.id.tv_expertise)
        llSkillsRow = findViewById(R.id.ll_skills_row)
        btnChangeConsultant = findViewById(R.id.btn_change_consultant)
    }

    override fun bindContentView() {
        // Any exception, such as a null sessionId reaching !!, is only printed, which can leave
        // the card partly bound.
        try {
            // Non-student users get an empty, hidden content area; shouldIgnore hides the whole
            // holder for them as well.
            if (!DefaultUtils.isStu()) {
                contentContainer.visibility = View.GONE
                return
            }
            contentContainer.visibility = View.VISIBLE

            // A missing preference yields "", which is not "true", so the skills row is shown by
            // default.
            val isToolsRemoved = context.getSharedPreferences("sp_default", Context.MODE_PRIVATE)
                .getString("CONFIG_NO_TOOLS", "") == "true"
            llSkillsRow.visibility = if (isToolsRemoved) View.GONE else View.VISIBLE
            // This flag picks between the read-only stored card and the changeable card that can
            // be fetched over the network.
            val isOffline = context.getSharedPreferences("sp_default", Context.MODE_PRIVATE)
                .getString("VOICE_ROOM_USER_OFFLINE", "") == "true"
            val sessionId = message.sessionId
            // 处理长按事件
            bindMessageLongClick(
                this.ivCardBackground,
                this.btnChangeConsultant
            )

            // 判断是否显示更换顾问按钮
            if (!isOffline) {
                // This branch never touches the network; if getCardData returns null, fillWithData
                // clears the views and the card becomes unclickable.
                btnChangeConsultant.visibility = View.GONE
                // 显示DB中记录的顾问数据
                val dbData = ConsultantCardManager.getCardData(sessionId!!)
                fillWithData(dbData)
                // 设置点击跳转（使用DB数据中的顾问ID）
                setupCardClickListener(dbData?.counselorUserId)
                // Returning here means no click listener is set on the change button in this
                // branch.
                return
            }

            // 显示更换顾问按钮
            btnChangeConsultant.visibility = View.VISIBLE

            // 首先填充缓存数据或DB数据
            if (cachedData != null) {
                // Reusing the last recommendation lets a rebind redraw the card without a new
                // request.
                fillWithData(cachedData)
                setupCardClickListener(cachedData?.counselorUserId)
            } else {
                // A stored card seeds cachedData, so later rebinds take the cached branch.
                val dbData = ConsultantCardManager.getCardData(sessionId!!)
                if (dbData != null) {
                    cachedData = dbData
                    fillWithData(dbData)
                    setupCardClickListener(dbData.counselorUserId)
                } else {
                    // 网络自动请求推荐顾问
                    fetchResignationData(sessionId)
                }
            }

            // 点击更换
            btnChangeConsultant.setOnClickListener { v ->
                Tracker.onClick(v)
                // onComplete runs after both success and failure, so the button is always enabled
                // again once the response is handled.
                btnChangeConsultant.isEnabled = false
                // 清空缓存，重新请求
                cachedData = null
                // Clearing the flag keeps the guard in fetchResignationData from dropping a user
                // click.
                isRequesting = false
                // If the request fails, cachedData stays null and the previous consultant stays on
                // screen, because fillWithData only runs for non-null data.
                fetchResignationData(sessionId!!) {
                    btnChangeConsultant.isEnabled = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 请求推荐顾问接口（带防重复请求）
     * @param sessionId 会话ID
     * @param onComplete 请求完成回调（用于恢复UI状态）
     */
    private fun fetchResignationData(sessionId: String, onComplete: (() -> Unit)? = null) {
        // A call made while a request is still in flight returns here without invoking onComplete.
        if (isRequesting) return
        isRequesting = true

        // All UI work below is posted to the main looper, so this callback is not assumed to run
        // on the main thread.
        TaTaRNUtils.reqNetworkNew("/tata-master/resignation/counselor/recommend", "GET", HashMap<String, Any>(), HashMap<String, Any>()) { error, response ->
            val data: ConsultantCardAttachment.Data? = if (error == null && response != null) {
                // Parsing happens in the callback, before anything is posted; an error or a null
                // response skips it and gives null.
                parseResignationResponse(response)
            } else {
                null
            }
            Handler(Looper.getMainLooper()).post {
                // The flag is cleared on the main thread, the same thread the click handler and
                // bindContentView use to set and read it.
                isRequesting = false
                // Null data leaves the current views and click target as they are.
                if (data != null) {
                    cachedData = data
                    fillWithData(data)
                    setupCardClickListener(data.counselorUserId)
                }
                onComplete?.invoke()
            }
        }
    }

    /**
     * 解析推荐顾问接口响应
     */
    private fun parseResignationResponse(response: Map<String, Any?>): ConsultantCardAttachment.Data? {
        return try {
            // 响应格式: { "content": { ... } }
            val contentObj = response["content"]
            Log.e("ConsultantCard", "parseResignationResponse content class=${contentObj?.javaClass?.simpleName}")

            // content may arrive as a map or as a JSON string; Gson parses a string into a Map,
            // any other type gives null, and malformed JSON throws into the catch, which also
            // returns null.
            val contentMap: Map<*, *>? = when (contentObj) {
                is Map<*, *> -> contentObj
                is String -> Gson().fromJson(contentObj, Map::class.java)
                else -> null
            }
            if (contentMap == null) return null

            ConsultantCardManager.mapToConsultantData(contentMap)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Each call replaces the listener from the previous binding; a null or empty id removes it and
     * makes the background unclickable.
     */
    private fun setupCardClickListener(counselorUserId: String?) {
        if (counselorUserId.isNullOrEmpty()) {
            ivCardBackground.setOnClickListener(null)
            ivCardBackground.isClickable = false
        } else {
            ivCardBackground.setOnClickListener { v ->
                Tracker.onClick(v)
                TaTaRNUtils.openTalentHomePage(counselorUserId)
            }
            ivCardBackground.isClickable = true
        }
    }

    /**
     * 将顾问卡片数据填充到UI控件
     */
    private fun fillWithData(data: ConsultantCardAttachment.Data?) {
        // dp_8 converted to pixels sets the avatar's corner rounding.
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.dp_8)
        val requestOptions = RequestOptions().transform(RoundedCorners(cornerRadius))

        // Null data resets every field, so no earlier consultant shows through; the two tags are
        // hidden rather than emptied.
        if (data == null) {
            // 显示占位/默认状态
            ivAvatar.setImageDrawable(null)
            tvName.text = ""
            ivGender.setImageDrawable(null)
            ivLevelIcon.setImageDrawable(null)
            tvConstellationTag.visibility = View.GONE
            tvMbtiTag.visibility = View.GONE
            tvServiceDuration.text = ""
            tvRating.text = ""
            tvFollowers.text = ""
            tvSkills.text = ""
            tvExpertise.text = ""
            return
        }

        // 头像
        if (data.avatar.isNotEmpty()) {
            Glide.with(context).load(data.avatar)
                .apply(requestOptions)
                .into(ivAvatar)
        } else {
            ivAvatar.setImageDrawable(null)
        }

        // 昵称
        tvName.text = data.nickname

        // 性别图标：1=男，其余=女
        val genderIconUrl = if (data.gender == 1) {
            "https://static.example/tarot/astrolabe/male-icon.png"
        } else {
            "https://static.example/tarot/astrolabe/woman-icon.png"
        }
        // data.gender == 1 selects the first icon URL, and every other value, including 0, selects
        // the second.
        Glide.with(ivGender).load(genderIconUrl).into(ivGender)

        // 等级图标
        if (data.levelIcon.isNotEmpty()) {
            Glide.with(context).load(data.levelIcon).into(ivLevelIcon)
        } else {
            // Clearing first cancels any pending load into this view, so an earlier level icon
            // cannot appear after it was emptied.
            Glide.with(context).clear(ivLevelIcon)
            ivLevelIcon.setImageDrawable(null)
        }

        // 星座
        if (data.constellation.isNotEmpty()) {
            tvConstellationTag.text = data.constellation
            tvConstellationTag.visibility = View.VISIBLE
        } else {
            tvConstellationTag.visibility = View.GONE
        }

        // MBTI
        if (data.mbti.isNotEmpty()) {
            tvMbtiTag.text = data.mbti
            tvMbtiTag.visibility = View.VISIBLE
        } else {
            tvMbtiTag.visibility = View.GONE
        }


        // 服务时长
        tvServiceDuration.text = data.linkSeconds.toString()

        // 评分
        tvRating.text = data.score.toString()

        // 粉丝数
        tvFollowers.text = data.fansNum.toString()

        // 技能：技能之间用浅色 "|" 分隔
        tvSkills.text = createTextWithSeparator(data.skills)

        // 擅长领域：领域之间用浅色 "|" 分隔
        tvExpertise.text = createTextWithSeparator(data.fields)
    }

    /**
     * Non-students have the holder view hidden and the message reported as ignored; otherwise the
     * base class decides.
     */
    override fun shouldIgnore(): Boolean {
        if (!DefaultUtils.isStu()) {
            hideHolderView(true)
            return true
        } else {
            return super.shouldIgnore()
        }
    }

    /**
     * 创建带有分隔符的文本
     */
    private fun createTextWithSeparator(items: List<String>): SpannableString {
        // An empty list gives empty text, so the loop below never sees a negative bound.
        if (items.isEmpty()) return SpannableString("")

        // For example, ["A", "BC"] joins to "A | BC", which has length 6.
        val fullText = items.joinToString(" | ")
        val spannableString = SpannableString(fullText)

        // 定义颜色
        val normalColor = Color.parseColor("#99000000") // 普通文字颜色
        // The base color covers the whole text, and the separator spans laid over it below give
        // the lighter color.
        val dividerColor = Color.parseColor("#0d000000") // 分隔符颜色

        // 设置默认文字颜色
        spannableString.setSpan(
            ForegroundColorSpan(normalColor),
            0,
            fullText.length, // 覆盖整个文本
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置分隔符的颜色（除最后一项外，每一项后面紧跟一个 " | "）
        var currentIndex = 0
        // Separators are found from item lengths, not by searching the text, so an item that
        // itself contains " | " keeps the normal color. For ["A", "BC"]: i = 0 moves currentIndex
        // to 1, colors [1, 4), and moves it to 4, then the loop ends because there are n - 1 = 1
        // separators.
        for (i in 0 until items.size - 1) {
            currentIndex += items[i].length
            // 设置 " | " 的颜色
            spannableString.setSpan(
                ForegroundColorSpan(dividerColor),
                currentIndex,
                currentIndex + 3, // " | " 长度为 3
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            currentIndex += 3 // 跳过分隔符
        }

        return spannableString
    }

    /**
     * The card is laid out without a head image.
     */
    override fun isShowHeadImage(): Boolean {
        return false
    }

    /**
     * It is always treated as a received message, whoever sent it.
     */
    override fun isReceivedMessage(): Boolean {
        return true
    }

    /**
     * No bubble is drawn around the card.
     */
    override fun isShowBubble(): Boolean {
        return false
    }

    /**
     * Reported as a middle item for every message.
     */
    override fun isMiddleItem(): Boolean {
        return true
    }

    /**
     * No read receipt is shown for this card.
     */
    override fun shouldDisplayReceipt(): Boolean {
        return false
    }

    /**
     * Returns false; long presses on the card background and button are bound separately in
     * bindContentView through bindMessageLongClick.
     */
    override fun onItemLongClick(): Boolean {
        return false
    }
}
