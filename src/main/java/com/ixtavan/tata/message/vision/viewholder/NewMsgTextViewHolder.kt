/*
 * Renders one text chat message as a row: it draws the text with emoji, colored @-mentions and
 * clickable links, shows a sending or failed indicator for outgoing messages, places the bubble on
 * the left for received messages or the right for sent ones, and fills the time label through the
 * base class. Each bind rewrites every view it touches, because the same holder is reused for
 * other messages. Status is set before background because the bubble width cap reads the indicator
 * visibility. Tapping the failed icon asks for confirmation and then resends the message.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.utils.TextViewUtils
import com.ixtavan.tata.message.vision.util.VisionMessageHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.emoji.MoonUtil
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMsgTextViewHolder(parent: ViewGroup) :
    NewMessageViewHolder(parent, R.layout.message_vision_item_text_out_layout) {

    private val messageContentView = itemView.findViewById<TextView>(R.id.messageContentView)
    private val messageStatusImage = itemView.findViewById<ImageView>(R.id.messageStatusImage)
    private val messageProgress = itemView.findViewById<ProgressBar>(R.id.messageProgress)
    private val messageStatusLayout = itemView.findViewById<ViewGroup>(R.id.messageStatusLayout)
    private val messageTime = itemView.findViewById<TextView>(R.id.messageTime)

    /**
     * setStatus must run before setBackground: the width cap reads the progress and icon
     * visibility that setStatus sets, so the reverse order would size the bubble from the
     * previously bound message.
     */
    override fun bindData(messageList: List<IMMessage>, position: Int) {
        val message = messageList[position]
        setText(message)
        setStatus(message)
        setBackground(message)
        setMessageTime(messageTime, messageList, position)
    }

    private fun setBackground(message: IMMessage) {
        // The cast assumes the content view sits in a RelativeLayout. Each branch removes the
        // opposite alignment rule before adding its own, so a reused holder never keeps both start
        // and end rules.
        val params = messageContentView.layoutParams as RelativeLayout.LayoutParams
        if (MessageHelper.isReceivedMessage(message)) {
            messageContentView.setBackgroundResource(NimUIKitImpl.getOptions().msgLeftCommonBg)
            params.removeRule(RelativeLayout.ALIGN_PARENT_END)
            params.addRule(RelativeLayout.ALIGN_PARENT_START)
            // Received bubbles get no width cap, which clears any cap left from an earlier
            // outgoing message.
            messageContentView.maxWidth = Int.MAX_VALUE
        } else {
            messageContentView.setBackgroundResource(NimUIKitImpl.getOptions().msgRightCommonBg)
            params.removeRule(RelativeLayout.ALIGN_PARENT_START)
            params.addRule(RelativeLayout.ALIGN_PARENT_END)
            // Leave extra room when the sending/failed indicator is shown
            if (messageProgress.visibility == View.VISIBLE || messageStatusImage.visibility == View.VISIBLE) {
                // The indicator takes extra room. For example, on a 1080px-wide screen where
                // dp2px(56f) gives 168, the cap is 912px. Without an indicator, if dp2px(32f)
                // gives 96, the cap is 984px.
                messageContentView.maxWidth = ScreenUtil.screenWidth - dp2px(56f)
            } else {
                messageContentView.maxWidth = ScreenUtil.screenWidth - dp2px(32f)
            }
        }
    }

    private fun setStatus(message: IMMessage) {
        // Received messages hide the whole status area and return early, so no resend listener is
        // attached for them.
        if (MessageHelper.isReceivedMessage(message)) {
            messageStatusLayout.visibility = View.GONE
            return
        }
        messageStatusLayout.visibility = View.VISIBLE
        when (message.status) {
            MsgStatusEnum.fail -> {
                messageProgress.visibility = View.GONE
                messageStatusImage.visibility = View.VISIBLE
            }

            MsgStatusEnum.success -> {
                messageProgress.visibility = View.GONE
                messageStatusImage.visibility = View.GONE
            }

            MsgStatusEnum.sending -> {
                messageProgress.visibility = View.VISIBLE
                messageStatusImage.visibility = View.GONE
            }

            else -> {}
        }
        // The listener is replaced on every bind so it always captures the currently bound
        // message. It is set even while the icon is hidden, but it only fires when the icon is
        // visible.
        messageStatusImage.setOnClickListener {
            showReResendConfirmDlg(message)
        }
    }

    private fun showReResendConfirmDlg(message: IMMessage) {
        // This throws ClassCastException if the item view's context is not an Activity.
        val activity = itemView.context as Activity
        val okStr = activity.getString(R.string.repeat_send_message)
        val commitStr = activity.getString(R.string.ok)
        val cancelStr = activity.getString(R.string.cancel)
        // Only the confirm callback resends. The cancel action is null, so dismissing does nothing
        // else.
        DialogUtils.showSubmitDialog(activity, null, okStr, commitStr, cancelStr, {
            VisionMessageHelper.sendMessage(message, true)
        }, null)
    }

    private fun setText(message: IMMessage) {
        val extension = MessageHelper.getContentWithAitColor(message.content, message)
        // The mention-colored content is rendered with emoji replaced by image spans, written
        // straight into the text view.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(), messageContentView, extension, ImageSpan.ALIGN_BOTTOM)
        // Without LinkMovementMethod, clickable spans in the text would not respond to taps.
        messageContentView.movementMethod = LinkMovementMethod.getInstance()
        TextViewUtils.setLinkClick(messageContentView, TextViewUtils.isSystemNumberText(message))
    }
}
