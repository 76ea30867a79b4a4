/*
 * Shows an AI daily report chat message made of text with emoji and links, an image layout and a
 * list of cards. inflateContentView looks up the views and adjusts padding and background, and it
 * has to run before bindContentView, which reads the AIDayWorkAttachment from the current message.
 * bindContent then fills the text, images and cards in turn, and the image layout also receives
 * the adapter's full message list. Link actions are passed to AiMessageViewHolderHelper, which
 * gets this holder and the shared VisionRepo.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.ixtavan.tata.message.vision.IMessageSender
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.view.DayWorkCardLayout
import com.ixtavan.tata.message.vision.view.ImageLayout
import com.ixtavan.tata.message.vision.viewholder.AiMessageViewHolderHelper
import com.ixtavan.tata.message.vision.viewholder.IMsgAIViewHolder
import com.netease.nim.demo.session.extension.AIDayWork
import com.netease.nim.demo.session.extension.AIDayWorkAttachment
import com.netease.nim.demo.session.extension.DayWorkCard
import com.netease.nim.demo.session.extension.Image
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * ai日报
 *
 * @param adapter
 */
class MsgViewHolderAIDayWork(adapter: BaseMultiItemFetchLoadAdapter<*, *>?) : MsgViewHolderBase(
    adapter
), IMessageSender, IMsgAIViewHolder {

    private lateinit var messageImageLayout: ImageLayout
    private lateinit var messageContentView: TextView
    private lateinit var messageTime: TextView
    private lateinit var messageCardLayout: DayWorkCardLayout
    /**
     * Holds the report bound most recently, and it is replaced on every bind.
     */
    private var aiDayWork: AIDayWork? = null
    val repo = VisionRepo.INSTANCE


    private val aiMessageHelper = AiMessageViewHolderHelper(this, repo)
    override fun getContentResId(): Int {
        return R.layout.message_vision_item_ai_daywork
    }

    override fun inflateContentView() {
        messageContentView = view.findViewById(R.id.messageContentView)

        messageTime = view.findViewById(R.id.messageTime)
        messageImageLayout = view.findViewById(R.id.messageImageLayout)
        messageCardLayout = view.findViewById(R.id.messageCardLayout)

        // The time label is always hidden for this message type.
        messageTime.visibility = View.GONE

        // Padding is removed in every case, and the content background is removed only inside the
        // search-results screen.
        findViewById<View>(R.id.aiDayWorkLayout).setPadding(0, 0, 0, 0);
        // 优化搜索结果聊天页面样式
        if (context is SearchSessionResultActivity) {
            findViewById<View>(R.id.aiDayWorkContentLayout).setBackgroundResource(0);
        }
    }

    override fun bindContentView() {
        val messageList = msgAdapter.getData()
        // The cast assumes the attachment is an AIDayWorkAttachment; any other type throws
        // ClassCastException.
        val aiData = (message.attachment as AIDayWorkAttachment).mAIDayWork
        bindContent(aiData, messageList)

        // Tags the view with this holder so that code holding only the view can get the holder
        // back.
        view.setTag(this)
    }

    private fun bindContent(aiDayWork: AIDayWork, messageList: List<IMMessage?>) {
        this.aiDayWork = aiDayWork

        setText(aiDayWork.content.text)
        setImage(aiDayWork.content.image, messageList)
        // A null card list shows as an empty set of cards.
        setCard(aiDayWork.cardList)
    }

    private fun setCard(cardList: List<DayWorkCard>?) {
        messageCardLayout.setCards(cardList ?: emptyList())
    }

    private fun setImage(imageList: List<Image>, messageList: List<IMMessage?>) {
        // Null entries in the adapter data are filtered out before the list reaches the image
        // layout.
        messageImageLayout.setImages(imageList, messageList.filterNotNull())
    }


    private fun setText(content: String) {
        // The link mask is set before the text is applied, so email addresses and phone numbers in
        // the content become links.
        messageContentView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS)
        //默认显示富文本
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), messageContentView, content, ImageSpan.ALIGN_BOTTOM)
        // LinkMovementMethod is needed for the link spans to respond to taps.
        messageContentView.setMovementMethod(LinkMovementMethod.getInstance())
        TextViewUtils.setLinkClick(messageContentView, true);
    }

    override fun doAction(url: String) {
        aiMessageHelper.doAction(url, context)
    }

    /**
     * Returns 0, so no left bubble background resource is supplied.
     */
    override fun leftBackground(): Int {
        return 0
    }

    /**
     * Returns true to report the long click as handled.
     */
    override fun onItemLongClick(): Boolean {
        return true
    }

    override fun sendMessage(text: String, source: Int, payload: String?) {

    }
}
