/*
 * Renders an AI-response chat message as a left-side bubble built from emoji-aware text, an image
 * strip, a card list and a common background. The base class calls getContentResId and
 * inflateContentView to look up and trim the views, then calls bindContentView for each message.
 * Binding casts the attachment and keeps its AIResponse, so later card and extra-content clicks
 * can send feedback tied to that response's aiLogId. After the optional feedback request, every
 * click URL is handed to AiMessageViewHolderHelper, which acts on it against the holder's context.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.content.Context
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.ixtavan.tata.message.vision.IMessageSender
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.view.CardLayout
import com.ixtavan.tata.message.vision.view.ExtContentLayout
import com.ixtavan.tata.message.vision.view.ExtLinksLayout
import com.ixtavan.tata.message.vision.view.ImageLayout
import com.ixtavan.tata.message.vision.viewholder.AiMessageViewHolderHelper
import com.ixtavan.tata.message.vision.viewholder.IMsgAIResponseViewHolder
import com.netease.nim.demo.servicenum.SystemNumActivity
import com.netease.nim.demo.session.extension.AIResponse
import com.netease.nim.demo.session.extension.AIResponseAttachment
import com.netease.nim.demo.session.extension.Card
import com.netease.nim.demo.session.extension.ExtContent
import com.netease.nim.demo.session.extension.ExternalLink
import com.netease.nim.demo.session.extension.Image
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.zoom.MessageZoomCopyActivity
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage

class MsgViewHolderAIResponse(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter),
    IMsgAIResponseViewHolder, IMessageSender {

    /**
     * A single shared repository instance, used both by the helper and by the feedback calls in
     * the click handlers.
     */
    val repo = VisionRepo.INSTANCE
    /**
     * The helper receives this holder and the repo, and doAction forwards each URL to it.
     */
    private val aiMessageHelper = AiMessageViewHolderHelper(this, repo)

    private lateinit var messageContentView: TextView
    private lateinit var messageTime: TextView
    private lateinit var messageCardLayout: CardLayout
    private lateinit var messageImageLayout: ImageLayout
    private lateinit var messageBackground: ImageView
    private lateinit var extContentLayout: ExtContentLayout
    private lateinit var externalLinksLayout: ExtLinksLayout
    private lateinit var feedbackLayout: ViewGroup
    private lateinit var likeBtn: View
    private lateinit var unlikeBtn: View

    /**
     * Holds the response from the most recent bind and is null before the first one; it is
     * overwritten each time the holder is reused, so click feedback always uses the log id of the
     * item currently shown.
     */
    private var aiResponse: AIResponse? = null

    override fun getContentResId(): Int {
        return R.layout.message_vision_item_ai_response
    }

    override fun inflateContentView() {
        messageContentView = view.findViewById(R.id.messageContentView)
        messageTime = view.findViewById(R.id.messageTime)
        messageImageLayout = view.findViewById(R.id.messageImageLayout)
        messageCardLayout = view.findViewById(R.id.messageCardLayout)
        extContentLayout = view.findViewById(R.id.extContentLayout)
        feedbackLayout = view.findViewById(R.id.feedbackLayout)
        likeBtn = view.findViewById(R.id.likeBtn)
        unlikeBtn = view.findViewById(R.id.unlikeBtn)
        externalLinksLayout = view.findViewById(R.id.externalLinksLayout)
        messageBackground = view.findViewById(R.id.aiResponseContentLayoutBg)

        // The feedback row, time, extra content and external links start hidden, and the outer
        // layout loses its padding.
        feedbackLayout.visibility = View.GONE
        messageTime.visibility = View.GONE
        findViewById<View>(R.id.aiResponseLayout).setPadding(0, 0, 0, 0)
        extContentLayout.visibility = View.GONE
        externalLinksLayout.visibility = View.GONE

        // Search results drop the bubble background; team and system-number screens cap the card
        // width at screen width minus 136dp, for example 1080px minus 408px at density 3, giving
        // 672px.
        if (context is SearchSessionResultActivity) {
            findViewById<View>(R.id.aiResponseContentLayout).setBackgroundResource(0)
        } else if (context is TeamMessageActivity || context is SystemNumActivity) {
            messageCardLayout.layoutParams.width = ScreenUtil.screenWidth - dp2px(136f)
        }
    }

    override fun bindContentView() {
        // The whole adapter list, not only this message, is passed on to the image layout.
        val messageList = msgAdapter.data
        // Unchecked cast: this holder must only be bound to messages whose attachment is an
        // AIResponseAttachment, otherwise a ClassCastException is thrown here.
        val attachment = message.attachment as AIResponseAttachment
        bindContent(attachment.aiResponse, messageList)
        // Tagging the view with this holder lets code that only has the view reach the holder.
        view.tag = this
    }

    private fun bindContent(aiResponse: AIResponse, messageList: List<IMMessage?>) {
        // Stored before the views are filled so the click handlers see the new response.
        this.aiResponse = aiResponse
        setText(aiResponse.content.text)
        setImage(aiResponse.content.image, messageList)
        setCard(aiResponse.cardList)
        setBackground()
    }


    private fun setExternalLinks(externalLinks: List<ExternalLink>?) {
        // A null list becomes empty, so the layout always receives a list.
        externalLinksLayout.setExtLinks(externalLinks ?: emptyList())
    }

    private fun setExtContent(extContent: ExtContent?) {
        if (extContent != null) extContentLayout.setExtContent(extContent) else extContentLayout.visibility = View.GONE
    }

    private fun setCard(cardList: List<Card>?) {
        messageCardLayout.setCards(cardList ?: emptyList())
    }

    private fun setImage(imageList: List<Image>?, messageList: List<IMMessage?>) {
        // Null image lists become empty, and null entries are dropped from the message list before
        // it is handed over.
        messageImageLayout.setImages(imageList ?: emptyList(), messageList.filterNotNull())
    }

    private fun setText(content: String) {
        // Empty text hides the view, but the text is still set below, so a reused row never keeps
        // the old text.
        if (content.isEmpty()) {
            messageContentView.visibility = View.GONE
        } else {
            messageContentView.visibility = View.VISIBLE
        }
        // Replaces emoji codes in the content with inline image spans aligned to the text bottom.
        MoonUtil.identifyFaceExpression(
            NimUIKit.getContext(), messageContentView, content, ImageSpan.ALIGN_BOTTOM
        )
        // LinkMovementMethod makes the link spans respond to taps.
        messageContentView.setMovementMethod(LinkMovementMethod.getInstance())
        TextViewUtils.setLinkClick(messageContentView, true)
        // A new detector is built on every bind, capturing this bind's content, so a double tap
        // always opens the zoom-copy screen with the current text.
        val detector =
            GestureDetector(messageContentView.context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (TextUtils.isEmpty(content)) {
                        return true
                    }
                    MessageZoomCopyActivity.start(
                        messageContentView.context, content, TextViewUtils.isSystemNumberText(message)
                    )
                    return true
                }
            })
        // Returning false lets the text view keep handling link clicks
        messageContentView.setOnTouchListener { v, event ->
            detector.onTouchEvent(event)
            false
        }
    }

    override fun handleCardClick(url: String, card: Card) {
        // Feedback is sent only when the response carries a log id; the URL action runs either
        // way.
        aiResponse?.aiLogId?.let {
            repo.cardFeedback(it, card).exec()
        }
        doAction(url)
    }

    override fun handleExtContentClick(url: String, index: Int) {
        // Same as card clicks, but the feedback records the tapped item's index instead of the
        // card.
        aiResponse?.aiLogId?.let {
            repo.extFeedback(it, index).exec()
        }
        doAction(url)
    }

    override fun doAction(url: String) {
        aiMessageHelper.doAction(url, context)
    }

    /**
     * Intentionally empty; nothing is sent from this holder.
     */
    override fun sendMessage(text: String, source: Int, payload: String?) {

    }

    /**
     * Returns no left bubble resource, because the background is applied to messageBackground in
     * setBackground instead.
     */
    override fun leftBackground(): Int {
        return 0
    }

    override fun onItemLongClick(): Boolean {
        // Returns true for every long click.
        return true
    }

    private fun setBackground() {
        messageBackground.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
    }
}
