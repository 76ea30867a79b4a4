/*
 * Renders a chat card for an answered question. It fills the header, icons and tap targets from
 * the message's OrderAnswerAttachment, shows up to two action buttons, and fills up to two answer
 * previews fetched from the server. Previews are kept in process-wide maps keyed by questionId and
 * questionType and shared by every holder, so a key is fetched once while its request is pending
 * and reused once cached. Because holders are recycled, mCacheKey records the key bound last, and
 * both the network callback and the idle-time renderer drop results whose key no longer matches.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.blankj.utilcode.util.GsonUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.netease.nim.demo.session.extension.OrderAnswerAction
import com.netease.nim.demo.session.extension.OrderAnswerAttachment
import com.netease.nim.uikit.impl.NimUIKitImpl
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import utils.DefaultUtils
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class MsgViewHolderOrderAnswer(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private var ll_answer_list: LinearLayout? = null

    // 缓存 key -> 详情列表，避免重复请求
    companion object {
        /**
         * Shared by all instances; holds at most the first two parsed previews per key, and only
         * non-empty lists are stored.
         */
        private val sCache = ConcurrentHashMap<String, List<DetailItem>>()
        /**
         * True while a fetch for the key is pending; the callback resets it to false whatever the
         * outcome, so a failed fetch is tried again on a later bind.
         */
        private val sRequesting = ConcurrentHashMap<String, Boolean>()

    }

    private var btm_iv_1: ImageView? = null
    private var btm_iv_2: ImageView? = null
    private var itemContainer1: View? = null
    private var itemContainer2: View? = null

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_order_answer
    }

    /**
     * Key of the message most recently bound here, e.g. questionId "123" with questionType 2 gives
     * "123_2"; async work compares against it to discard stale results.
     */
    var mCacheKey: String? = null

    private var tv_title: TextView? = null
    private var ll_answer_card: LinearLayout? = null
    private var iv_msg_card_what: ImageView? = null
    private var tv_card_content: TextView? = null
    private var iv_tool_icon: ImageView? = null

    private var textContainer1: View? = null
    private var textContainer2: View? = null
    private var audioContainer1: View? = null
    private var audioContainer2: View? = null

    private var tvTextContent1: TextView? = null
    private var tvTextContent2: TextView? = null
    private var tvAudioContent1: TextView? = null
    private var tvAudioContent2: TextView? = null

    private val requestOptions = RequestOptions().transform(
        CenterCrop(), RoundedCornersTransformation(
            ScreenUtil.dip2px(8f),
            0, RoundedCornersTransformation.CornerType.ALL
        )
    ).diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun inflateContentView() {
        tv_title = findViewById(R.id.tv_title)
        ll_answer_card = findViewById<LinearLayout>(R.id.ll_answer_card)
        iv_msg_card_what = findViewById<ImageView>(R.id.iv_msg_card_what)
        tv_card_content = findViewById<TextView>(R.id.tv_card_content)
        iv_tool_icon = findViewById<ImageView>(R.id.iv_tool_icon)
        ll_answer_list = findViewById<LinearLayout>(R.id.ll_answer_list)
        itemContainer1 = findViewById(R.id.item_container_1)
        itemContainer2 = findViewById(R.id.item_container_2)
        textContainer1 = findViewById(R.id.text_container_1)
        textContainer2 = findViewById(R.id.text_container_2)
        audioContainer1 = findViewById(R.id.audio_container_1)
        audioContainer2 = findViewById(R.id.audio_container_2)
        tvTextContent1 = findViewById(R.id.tv_text_content_1)
        tvTextContent2 = findViewById(R.id.tv_text_content_2)
        tvAudioContent1 = findViewById(R.id.tv_audio_content_1)
        tvAudioContent2 = findViewById(R.id.tv_audio_content_2)
        btm_ll_actions = findViewById(R.id.btm_ll_actions)
        btm_ll_iv = findViewById(R.id.btm_ll_iv)
        btm_iv_1 = findViewById(R.id.btm_iv_1)
        btm_iv_2 = findViewById(R.id.btm_iv_2)
        btm_tv_1 = findViewById(R.id.btm_tv_1)
        btm_tv_2 = findViewById(R.id.btm_tv_2)
        btm_ll_left = findViewById(R.id.btm_ll_left)
        btm_ll_right = findViewById(R.id.btm_ll_right)
    }

    private var btm_ll_actions: View? = null
    private var btm_ll_iv: View? = null
    private var btm_tv_1: TextView? = null
    private var btm_tv_2: TextView? = null
    private var btm_ll_left: View? = null
    private var btm_ll_right: View? = null

    override fun bindContentView() {
        // The cast assumes this holder is used only for OrderAnswerAttachment messages; any other
        // attachment type throws ClassCastException here.
        val orderAnswerAttachment = message.attachment as OrderAnswerAttachment

        val orderAnswerData = orderAnswerAttachment.orderAnswerData

        // Hide both preview slots first so a recycled holder does not show the previous message's
        // answers while the new ones load.
        itemContainer1?.visibility = View.GONE
        itemContainer2?.visibility = View.GONE

        mCacheKey = orderAnswerData.question.questionId + "_" + orderAnswerData.question.questionType
        // A cache hit renders straight away; a miss starts a fetch, which renders later only if
        // this holder still shows the same key.
        sCache[mCacheKey!!]?.let { renderAnswerList(it) }
            ?: queryIMDetail(orderAnswerData.question.questionId, orderAnswerData.question.questionType, mCacheKey!!)

        // 设置卡片内容
        val str = "我" + orderAnswerData.tip
        tv_title!!.text = str

        Glide.with(iv_msg_card_what!!).load(orderAnswerData.question.consultIcon).into(iv_msg_card_what!!)

        tv_card_content?.text = orderAnswerData.question.content


        // 设置悬浮图标（如果有）
        if (!TextUtils.isEmpty(orderAnswerData.question.toolIcon)) {
            iv_tool_icon?.let {
                it.visibility = View.VISIBLE
                Glide.with(it).load(orderAnswerData.question.toolIcon).into(it)
            }
        } else {
            iv_tool_icon?.visibility = View.GONE
        }

        // The list starts hidden on every bind. renderAnswerList shows it from an idle handler
        // that runs after this method returns, so a cache hit still ends up visible.
        ll_answer_list?.visibility = View.GONE

        // 设置点击事件（整个卡片可点击）
        ll_answer_card?.setOnClickListener {
            TaTaRNUtils.clickNotificationWithUrl(orderAnswerData.question.jumpUrl, true)
        }

        ll_answer_list?.setOnClickListener {
            TaTaRNUtils.clickNotificationWithUrl(orderAnswerData.question.jumpUrl, true)
        }

        // Long presses on the card, the previews and both action slots all go to the shared
        // message long-click handling.
        bindMessageLongClick(ll_answer_card, ll_answer_list, btm_ll_left, btm_ll_right)

        // Action buttons appear only for non-teachers with at least one action; otherwise the
        // alternate bottom image row is shown. The first action fills the left slot and the second
        // fills the right; any further actions are not shown.
        if (!DefaultUtils.isTeacher() && orderAnswerData.question.actions.size != 0) {
            btm_ll_iv?.visibility = View.GONE
            btm_ll_actions?.visibility = View.VISIBLE
            btm_ll_left?.let {
                setActionData(MsgViewHolderOrderAnswerViewHolder(it, btm_tv_1, btm_iv_1), orderAnswerData.question.actions.firstOrNull())
            }
            btm_ll_right?.let {
                setActionData(MsgViewHolderOrderAnswerViewHolder(it, btm_tv_2, btm_iv_2), orderAnswerData.question.actions.getOrNull(1))
            }
        } else {
            btm_ll_iv?.visibility = View.VISIBLE
            btm_ll_actions?.visibility = View.GONE
        }
    }

    /**
     * A null action hides its slot. Otherwise the slot is shown and fully rebound, including
     * clearing the icon when none is given, because the views are reused across messages.
     */
    private fun setActionData(msgViewHolderOrderAnswerViewHolder: MsgViewHolderOrderAnswerViewHolder, firstOrNull: OrderAnswerAction?) {
        if (firstOrNull == null) {
            msgViewHolderOrderAnswerViewHolder.root?.visibility = View.GONE
        } else {
            msgViewHolderOrderAnswerViewHolder.root?.visibility = View.VISIBLE
            if (firstOrNull.icon.isNotEmpty()) {
                msgViewHolderOrderAnswerViewHolder.iv?.let {
                    Glide.with(it).load(firstOrNull.icon).into(it)
                }
            } else {
                msgViewHolderOrderAnswerViewHolder.iv?.let {
                    // Clearing the Glide request stops a pending load for an earlier message from
                    // landing in this reused view.
                    Glide.with(it).clear(it)
                    it.setImageDrawable(null)
                }
            }

            msgViewHolderOrderAnswerViewHolder.tv?.let {
                it.text = firstOrNull.label
                // labelColor and labelBgColor go through Color.parseColor, which accepts forms
                // such as "#RRGGBB" and "#AARRGGBB".
                it.setTextColor(Color.parseColor(firstOrNull.labelColor))

                setTvBg(it, firstOrNull.labelBgColor)

                it.parent.let {
                    val get = it as? ViewGroup
                    // The click target is the label's parent view, so tapping anywhere in the slot
                    // opens the action's url.
                    get?.setOnClickListener {
                        TaTaRNUtils.clickNotificationWithUrl(firstOrNull.url)
                    }
                }
            }
        }


    }

    private fun setTvBg(tv: TextView, hex: String) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.setColor(Color.parseColor(hex))
        // A radius far larger than half the label's height gives fully rounded ends, so the label
        // is a pill at any text size.
        gradientDrawable.cornerRadius = 400f
        tv.background = gradientDrawable
    }

    /**
     * Fetches answer previews for one key. A caller whose key already has a request pending
     * returns early, so each key has at most one request in flight across all holders.
     */
    private fun queryIMDetail(questionId: String?, questionType: Int, cacheKey: String) {
        if (sRequesting[cacheKey] == true) return
        sRequesting[cacheKey] = true
        val url = "/tata-master/live-question/im-detail"
        val data = HashMap<String, Any?>()
        data["questionId"] = questionId
        data["questionType"] = questionType
        TaTaRNUtils.reqNetworkNew(url, "GET", HashMap(), data) { e, response ->
            sRequesting[cacheKey] = false
            if (e == null && response != null) {
                try {
                    val greet = parseResponse(response)
                    if (!greet.isNullOrEmpty()) {
                        sCache[cacheKey] = greet
                        // Render only if this holder still shows the requested key; otherwise the
                        // result waits in the cache for the next bind.
                        if (mCacheKey == cacheKey) {
                            // post runs the render on the view's UI thread, whichever thread
                            // delivers the callback.
                            ll_answer_list?.post {
                                renderAnswerList(greet)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Expects a map with success == true and a content list. Each of the first two entries carries
     * a JSON string under "content" that Gson turns into a DetailItem. Returns null when success
     * is not true, content is missing, or any cast or parse fails. An empty content list yields an
     * empty list, which the caller does not cache.
     */
    fun parseResponse(response: Any?): List<DetailItem>? {
        try {
            if (response is Map<*, *>) {
                val content = response["content"]
                val success = response["success"] as? Boolean

                if (content != null && success == true) {

                    val greets = mutableListOf<DetailItem>()
                    val replays = (content as List<Map<*, *>>).take(2)

                    replays.forEach {
                        val contentJson = it["content"] as String
                        greets.add(
                            GsonUtils.fromJson(contentJson, DetailItem::class.java)
                        )
                    }

                    return greets
                }
            }
        } catch (e: Exception) {
            // 解析异常，返回null
        }
        return null
    }

    fun renderAnswerList(contents: List<DetailItem>?) {
        if (contents.isNullOrEmpty()) return
        // Rendering waits until the main queue is idle, so it runs after the current bind
        // finishes. The key is recomputed from the message bound now, because the holder may have
        // been rebound in the meantime.
        Looper.getMainLooper().queue.addIdleHandler {
            val orderAnswerAttachment = message.attachment as? OrderAnswerAttachment
            val key = orderAnswerAttachment?.orderAnswerData?.question?.questionId + "_" + orderAnswerAttachment?.orderAnswerData?.question?.questionType
            // 仅当与最新 key 相同才渲染
            if (mCacheKey != key) return@addIdleHandler false
            ll_answer_list?.visibility = View.VISIBLE

            if (contents.isNotEmpty()) {
                val item1 = contents[0]
                // Only "text" and "audio" previews are drawn; any other contentType leaves the
                // slot hidden, as bindContentView set it.
                if (item1.contentType == "text") {
                    itemContainer1?.visibility = View.VISIBLE
                    textContainer1?.visibility = View.VISIBLE
                    audioContainer1?.visibility = View.GONE
                    tvTextContent1?.text = item1.data.content
                } else if (item1.contentType == "audio") {
                    itemContainer1?.visibility = View.VISIBLE
                    audioContainer1?.visibility = View.VISIBLE
                    textContainer1?.visibility = View.GONE
                    // Audio previews show only their length; for example, totalSeconds 12 is shown
                    // as 12".
                    tvAudioContent1?.text = "${item1.data.totalSeconds}\""
                }
            } else {
                itemContainer1?.visibility = View.GONE
            }

            if (contents.size > 1) {
                val item2 = contents[1]
                if (item2.contentType == "text") {
                    itemContainer2?.visibility = View.VISIBLE
                    textContainer2?.visibility = View.VISIBLE
                    audioContainer2?.visibility = View.GONE
                    tvTextContent2?.text = item2.data.content
                } else if (item2.contentType == "audio") {
                    itemContainer2?.visibility = View.VISIBLE
                    audioContainer2?.visibility = View.VISIBLE
                    textContainer2?.visibility = View.GONE
                    tvAudioContent2?.text = "${item2.data.totalSeconds}\""
                }
            } else {
                itemContainer2?.visibility = View.GONE
            }

            // 一次性（idle handler 运行后自动移除）
            false
        }
    }

    /**
     * Bubble backgrounds come from the global UIKit options, the same for every common message.
     */
    override fun leftBackground(): Int {
        return NimUIKitImpl.getOptions().msgLeftCommonBg
    }

    override fun rightBackground(): Int {
        return NimUIKitImpl.getOptions().msgRightCommonBg
    }

}
