/*
 * Binds a daily-work AI message. After the shared timestamp logic, it casts the attachment and
 * fills the text, image and card views from its content, then sets the common left bubble
 * background from the UI kit options. doAction passes a URL to the fragment's view model along
 * with the item's context.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.ixtavan.tata.message.vision.view.DayWorkCardLayout
import com.ixtavan.tata.message.vision.view.ImageLayout
import com.netease.nim.demo.session.extension.AIDayWork
import com.netease.nim.demo.session.extension.AIDayWorkAttachment
import com.netease.nim.demo.session.extension.DayWorkCard
import com.netease.nim.demo.session.extension.Image
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMsgAIDayWorkViewHolder(parent: ViewGroup) :
  NewMessageViewHolder(parent, R.layout.message_vision_item_ai_daywork), IMsgAIViewHolder {

  private val messageContentView: TextView = itemView.findViewById(R.id.messageContentView)
  private val messageTime: TextView = itemView.findViewById(R.id.messageTime)
  private val messageImageLayout: ImageLayout = itemView.findViewById(R.id.messageImageLayout)

  private val messageCardLayout: DayWorkCardLayout = itemView.findViewById(R.id.messageCardLayout)

  private val messageBackground: ImageView = itemView.findViewById<ImageView>(R.id.aiDayWorkContentLayoutBg)

  /**
   * Holds the day-work data from the most recent bind; each bindData replaces it.
   */
  private var aiDayWork: AIDayWork? = null

  override fun bindData(messageList: List<IMMessage>, position: Int) {
    val message = messageList[position]
    setMessageTime(messageTime, messageList, position)
    // The attachment must be an AIDayWorkAttachment; any other type makes this cast throw
    // ClassCastException.
    val attachment: AIDayWorkAttachment = message.attachment as AIDayWorkAttachment
    bindContent(attachment.mAIDayWork, messageList)
    // Exposes this holder through the item view's tag, so code that has only the view can reach
    // it.
    itemView.tag = this
    setMsgContentBackground()
  }



  private fun setMsgContentBackground() {
    messageBackground.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
  }

  private fun bindContent(aiDayWork: AIDayWork, messageList: List<IMMessage>) {
    this.aiDayWork = aiDayWork
    setText(aiDayWork.content.text)
    // The image layout gets the whole message list along with the images.
    setImage(aiDayWork.content.image,messageList)
    setCard(aiDayWork.cardList)
  }


  private fun setCard(cardList: List<DayWorkCard>) {
    messageCardLayout.setCards(cardList)
  }


  private fun setImage(imageList: List<Image>, messageList: List<IMMessage>) {
    messageImageLayout.setImages(imageList, messageList)
  }


  private fun setText(content: String) {
    // The link mask is set before MoonUtil gets the view and content, because a TextView applies
    // its autolink mask at the moment text is set.
    messageContentView.setAutoLinkMask(
        Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS
    )
    MoonUtil.identifyFaceExpression(
        NimUIKit.getContext(), messageContentView,
        content, ImageSpan.ALIGN_BOTTOM
    )

    // LinkMovementMethod lets the link spans in the text respond to taps.
    messageContentView.movementMethod = LinkMovementMethod.getInstance()
    TextViewUtils.setLinkClick(messageContentView, true)
  }

  /**
   * 交给 ViewModel 处理点击行为
   */
  override fun doAction(url: String) {
    // Does nothing when no view model is found.
    getViewModel()?.doAction(url, itemView.context)
  }
}
