/*
 * Shows an appointment card message with a title, a body and an optional button that opens a jump
 * URL. inflateContentView runs once per holder and widens the bubble body, the reply-tip container
 * (when present) and the content container to match their parent, so the card fills the row.
 * bindContentView then fills the text from the attachment payload for each message. Both sides use
 * the common bubble backgrounds.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.demo.session.extension.AppointmentCardAttachment
import com.netease.nim.uikit.impl.NimUIKitImpl

class MsgViewHolderAppointmentCard(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private lateinit var tvTitle: TextView
    private lateinit var tvBody: TextView
    private lateinit var tvButton: TextView

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_appointment_card
    }

    override fun inflateContentView() {
        tvTitle = findViewById(R.id.tv_appointment_card_title)
        tvBody = findViewById(R.id.tv_appointment_card_body)
        tvButton = findViewById(R.id.tv_appointment_card_button)

        // 让气泡容器宽度填充父控件
        val frameLayoutBody: RelativeLayout? = view.findViewById(R.id.message_item_body)
        // The bubble body may be absent, so it is only widened when found; assigning layoutParams
        // back makes the new width take effect.
        frameLayoutBody?.let {
            val layoutParams: ViewGroup.LayoutParams = it.layoutParams
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
            it.layoutParams = layoutParams
        }

        // 让内容容器宽度填充父控件
        val contentContainerWithReplyTip = this.contentContainerWithReplyTip
        contentContainerWithReplyTip?.let {
            val layoutParams = it.layoutParams
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
            it.layoutParams = layoutParams
        }
        val contentContainer = this.contentContainer
        // Unlike the two containers above, this one is used without a null check.
        val layoutParams = contentContainer.layoutParams
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT
        contentContainer.layoutParams = layoutParams
    }

    override fun bindContentView() {

        val attachment: AppointmentCardAttachment =
            message.attachment as? AppointmentCardAttachment ?: return

        val payload = attachment.payload
        tvTitle.text = payload.title
        tvBody.text = payload.content
        // isEmpty treats both null and "" as no button.
        if (TextUtils.isEmpty(payload.button)) {
            tvButton.visibility = View.GONE
        } else {
            tvButton.visibility = View.VISIBLE
            tvButton.text = payload.button
        }
        // The listener is set even when the button is hidden. Each tap is reported to the tracker
        // first, and an empty jumpUrl does nothing else.
        tvButton.setOnClickListener {
            Tracker.onClick(it)
            if (!TextUtils.isEmpty(payload.jumpUrl)) {
                TaTaRNUtils.clickNotificationWithUrl(payload.jumpUrl, true)
            }
        }

        // A long press on the button goes through the normal message long-click handling.
        bindMessageLongClick(tvButton)
    }

    override fun leftBackground(): Int {
        return NimUIKitImpl.getOptions().msgLeftCommonBg
    }

    override fun rightBackground(): Int {
        return NimUIKitImpl.getOptions().msgRightCommonBg
    }

    /**
     * Empty, so tapping the bubble itself does nothing.
     */
    override fun onItemClick() {
    }
}
