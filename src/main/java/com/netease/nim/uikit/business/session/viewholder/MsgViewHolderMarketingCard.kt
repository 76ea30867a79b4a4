/*
 * Shows a marketing card message with an image, title, content and an optional button that opens
 * the payload's jump URL. inflateContentView stretches the body, the reply-tip wrapper and the
 * content container to the full width. bindContentView fills these views from the payload. The
 * button appears only when the current user's type code is in the payload's allowed list and a
 * label exists.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.extension.MarketingCardAttachment
import com.netease.nim.uikit.impl.NimUIKitImpl

import utils.DefaultUtils

class MsgViewHolderMarketingCard(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private lateinit var rivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvButton: TextView

    override fun getContentResId(): Int = R.layout.nim_message_item_marketing_card

    override fun inflateContentView() {
        rivIcon = findViewById(R.id.riv_marketing_card_icon)
        tvTitle = findViewById(R.id.tv_marketing_card_title)
        tvContent = findViewById(R.id.tv_marketing_card_content)
        tvButton = findViewById(R.id.tv_marketing_card_button)
        // Reassigning layoutParams applies the new width; if the body view is not found, the block
        // is skipped.
        view.findViewById<RelativeLayout>(R.id.message_item_body)?.run {
            layoutParams = layoutParams.apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
            }
        }
        contentContainerWithReplyTip?.run {
            layoutParams = layoutParams.apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
            }
        }
        contentContainer.run {
            layoutParams = layoutParams.apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun bindContentView() {
        // Other attachment types return early and leave the views as they were.
        val attachment = message.attachment as? MarketingCardAttachment ?: return
        val data = attachment.payload
        tvTitle.text = data.title
        tvContent.text = data.content
        if (!TextUtils.isEmpty(data.backgroundUrl)) {
            Glide.with(rivIcon).load(data.backgroundUrl).into(rivIcon)
        } else {
            // Clearing the image keeps a recycled holder from showing the previous card's picture.
            rivIcon.setImageDrawable(null)
        }
        updateActionButtonVisibility(data)
        // The listener captures this bind's data, and an empty jumpUrl makes the tap do nothing.
        tvButton.setOnClickListener {
            if (!TextUtils.isEmpty(data.jumpUrl)) {
                TaTaRNUtils.clickNotificationWithUrl(data.jumpUrl, true)
            }
        }
        // The button takes the message's long press so the menu is still reachable from it.
        bindMessageLongClick(tvButton)
    }

    private fun updateActionButtonVisibility(data: MarketingCardAttachment.Data) {
        val showUserTypes = data.buttonShowUserTypes
        // With no allowed types or an empty label, the button is hidden.
        if (showUserTypes.isNullOrEmpty() || TextUtils.isEmpty(data.button)) {
            tvButton.visibility = View.GONE
            return
        }

        val currentType = currentUserMarketingType()
        // For example, a teacher maps to 2, and the button shows only if the list contains 2; the
        // label is set only then.
        val shouldShow = currentType != null && showUserTypes.contains(currentType)
        tvButton.visibility = if (shouldShow) View.VISIBLE else View.GONE
        if (shouldShow) {
            tvButton.text = data.button
        }
    }

    private fun currentUserMarketingType(): Int? {
        // The checks run in order, so a user matching several gets the first code; null means no
        // match and hides the button.
        return when {
            DefaultUtils.isKeFu(null) -> 3
            DefaultUtils.isTeacher() -> 2
            DefaultUtils.isStu() -> 1
            else -> null
        }
    }

    override fun leftBackground(): Int = NimUIKitImpl.getOptions().msgLeftCommonBg

    override fun rightBackground(): Int = NimUIKitImpl.getOptions().msgRightCommonBg

    /**
     * An empty override means tapping the item does nothing; only the button reacts.
     */
    override fun onItemClick() {}
}
