/*
 * Shows a chat message whose attachment is an AI response: text with emoji and links, images,
 * cards, extended content, external links and a like/unlike feedback bar. bindData sets the time,
 * binds the content and wires the feedback buttons. bindContent stores the response in the
 * aiResponse field before filling each sub-layout. Later feedback callbacks and card or
 * extended-content clicks read that field, so it always reflects the latest bind. Feedback goes
 * through the shared repo, and clicked URLs are passed to the view model through doAction.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.util.VisionMessageHelper
import com.ixtavan.tata.message.vision.view.CardLayout
import com.ixtavan.tata.message.vision.view.ExtContentLayout
import com.ixtavan.tata.message.vision.view.ExtLinksLayout
import com.ixtavan.tata.message.vision.view.ImageLayout
import com.netease.nim.demo.session.extension.AIResponse
import com.netease.nim.demo.session.extension.AIResponseAttachment
import com.netease.nim.demo.session.extension.Card
import com.netease.nim.demo.session.extension.ExtContent
import com.netease.nim.demo.session.extension.ExternalLink
import com.netease.nim.demo.session.extension.Image
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.zoom.MessageZoomCopyActivity
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMsgAIResponseViewHolder(parent: ViewGroup) :
    NewMessageViewHolder(parent, R.layout.message_vision_item_ai_response), IMsgAIResponseViewHolder {

    private val messageContentView: TextView = itemView.findViewById(R.id.messageContentView)
    private val messageTime: TextView = itemView.findViewById(R.id.messageTime)
    private val messageImageLayout: ImageLayout = itemView.findViewById(R.id.messageImageLayout)
    private val messageCardLayout: CardLayout = itemView.findViewById(R.id.messageCardLayout)
    private val extContentLayout: ExtContentLayout = itemView.findViewById(R.id.extContentLayout)
    private val externalLinksLayout: ExtLinksLayout = itemView.findViewById(R.id.externalLinksLayout)
    private val feedbackLayout: ViewGroup = itemView.findViewById(R.id.feedbackLayout)
    private val likeBtn: View = itemView.findViewById(R.id.likeBtn)
    private val unlikeBtn: View = itemView.findViewById(R.id.unlikeBtn)
    private var messageBackground: ImageView = itemView.findViewById(R.id.aiResponseContentLayoutBg)

    val repo: VisionRepo
    /**
     * The response currently bound, or null before the first bind. Network callbacks compare it by
     * identity to tell whether the holder was rebound while a request was in flight.
     */
    private var aiResponse: AIResponse? = null

    init {
        repo = VisionRepo.INSTANCE
    }

    override fun bindData(messageList: List<IMMessage>, position: Int) {
        val imMessage = messageList[position]
        setMessageTime(messageTime, messageList, position)
        // The cast throws if the attachment is another type, so this holder must only be bound to
        // AIResponseAttachment messages.
        val attachment = imMessage.attachment as AIResponseAttachment
        val aiResponse = attachment.aiResponse
        bindContent(aiResponse, messageList)
        setLikeLayout(aiResponse, messageList, position)

        itemView.setTag(this)
        // Tapping the item toggles the feedback bar. The next bind resets it through
        // setLikeLayout.
        itemView.setOnClickListener {
            if (feedbackLayout.visibility == View.VISIBLE) {
                feedbackLayout.visibility = View.GONE
            } else {
                feedbackLayout.visibility = View.VISIBLE
            }
        }

        setBackground()
    }

    private fun setBackground() {
        messageBackground.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
    }

    // Like status codes: 1 = liked, 3 = like cancelled, 0 = unliked, 2 = unlike cancelled
    private fun setLikeLayout(
        aiResponse: AIResponse,
        iMMessages: List<IMMessage>,
        position: Int
    ) {
        // Only the newest message shows the feedback bar by default. With five messages, position
        // 4 shows it and positions 0 to 3 hide it.
        if (position == iMMessages.size - 1) {
            feedbackLayout.visibility = View.VISIBLE
        } else {
            feedbackLayout.visibility = View.GONE
        }

        val imMessage = iMMessages[position]
        // The stored status 1 selects like, and 0 selects unlike. Any other value, such as 2 or 3,
        // leaves both buttons unselected.
        likeBtn.isSelected = VisionMessageHelper.getLikeStatus(imMessage) == 1
        likeBtn.setOnFastClickListener {
            val isSelected = likeBtn.isSelected
            // A selected like sends 3 to cancel it. Otherwise it sends 1 to like.
            val status = if (isSelected) 3 else 1
            repo.likeFeedback(aiResponse.aiLogId, status).ioToMain()
                .subscribe({
                    if (it) {
                        // The holder may now show another message, so the buttons change only if
                        // the same response is still bound. The status is still saved on the
                        // message captured at click time.
                        if (this.aiResponse === aiResponse) {
                            likeBtn.isSelected = !isSelected
                            // Like and unlike are exclusive on screen, so selecting one clears the
                            // other.
                            if (likeBtn.isSelected) {
                                unlikeBtn.isSelected = false
                            }
                        }

                        // The saved status lets getLikeStatus restore the selection when the
                        // message is bound again.
                        VisionMessageHelper.setLikeStatus(status, imMessage)
                    }
                }, {
                    // On failure the error is only printed, and both the buttons and the stored
                    // status stay unchanged.
                    it.printStackTrace()
                })
        }

        unlikeBtn.isSelected = VisionMessageHelper.getLikeStatus(imMessage) == 0
        unlikeBtn.setOnFastClickListener {
            val isSelected = unlikeBtn.isSelected
            // A selected unlike sends 2 to cancel it. Otherwise it sends 0.
            val status = if (isSelected) 2 else 0
            repo.likeFeedback(aiResponse.aiLogId, status).ioToMain()
                .subscribe({
                    if (it) {
                        if (this.aiResponse === aiResponse) {
                            unlikeBtn.isSelected = !isSelected

                            if (unlikeBtn.isSelected) {
                                likeBtn.isSelected = false
                            }
                        }

                        VisionMessageHelper.setLikeStatus(status, imMessage)
                    }
                }, {
                    it.printStackTrace()
                })
        }
    }

    private fun bindContent(aiResponse: AIResponse, messageList: List<IMMessage>) {
        // The field is set first so that handleCardClick, handleExtContentClick and the feedback
        // callbacks see the new response.
        this.aiResponse = aiResponse
        setText(aiResponse.content.text)
        setImage(aiResponse.content.image, messageList)
        setCard(aiResponse.cardList)
        setExtContent(aiResponse.extContent)
        setExternalLinks(aiResponse.externalLinks)
    }

    private fun setExternalLinks(externalLinks: List<ExternalLink>) {
        externalLinksLayout.setExtLinks(externalLinks)
    }

    private fun setExtContent(extContent: ExtContent?) {
        extContentLayout.setExtContent(extContent)
    }

    private fun setCard(cardList: List<Card>) {
        messageCardLayout.setCards(cardList)
    }

    private fun setImage(image: List<Image>, messageList: List<IMMessage>) {
        messageImageLayout.setImages(image, messageList)
    }

    private fun setText(content: String) {
        // Empty text only hides the view. The rest still runs, so the text and listeners are reset
        // for a recycled view.
        if (content.isEmpty()) {
            messageContentView.visibility = View.GONE
        } else {
            messageContentView.visibility = View.VISIBLE
        }

        // MoonUtil puts the content into the view, aligning its image spans to the bottom.
        MoonUtil.identifyFaceExpression(
            NimUIKit.getContext(),
            messageContentView,
            content,
            ImageSpan.ALIGN_BOTTOM
        )
        // LinkMovementMethod is needed for clickable spans in the text to react to touches.
        messageContentView.movementMethod = LinkMovementMethod.getInstance()
        TextViewUtils.setLinkClick(messageContentView, true)
        val context = messageContentView.context
        val textViewGestureListener: GestureDetector.SimpleOnGestureListener =
            object : GestureDetector.SimpleOnGestureListener() {
                // A double tap opens MessageZoomCopyActivity with the raw content. For empty
                // content the tap is consumed and nothing opens.
                override fun onDoubleTap(e: MotionEvent): Boolean {
                    if (TextUtils.isEmpty(content)) {
                        return true
                    }
                    MessageZoomCopyActivity.start(context, content, false)
                    return true
                }
            }
        // A new detector is built on every bind, so it always captures the current content.
        val clickGestureDetector = GestureDetector(context, textViewGestureListener)
        messageContentView.setOnTouchListener { v: View?, event: MotionEvent ->
            clickGestureDetector.onTouchEvent(event)
            // Returning false lets the link handling and click listeners still receive the event.
            // The detector only observes it.
            return@setOnTouchListener false
        }
    }

    override fun handleCardClick(url: String, card: Card) {
        // Card feedback is sent only when a response has been bound. The URL action runs either
        // way.
        val logId = this.aiResponse?.aiLogId
        if (logId != null) {
            repo.cardFeedback(logId, card).exec()
        }
        doAction(url)
    }

    override fun handleExtContentClick(url: String, index: Int) {
        // Feedback records the index of the clicked extended-content entry and is skipped when no
        // response is bound.
        val logId = this.aiResponse?.aiLogId
        if (logId != null) {
            repo.extFeedback(logId, index).exec()
        }
        doAction(url)
    }

    override fun doAction(url: String) {
        // If there is no view model, the click does nothing.
        getViewModel()?.doAction(url, itemView.context)
    }
}
