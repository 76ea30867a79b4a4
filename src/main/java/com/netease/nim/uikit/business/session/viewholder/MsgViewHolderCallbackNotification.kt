/*
 * Shows a callback notification as a centered line of warning text, with no avatar, bubble or read
 * receipt. Binding builds the text from the attachment and the display name for the session id.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.widget.TextView

import androidx.core.widget.TextViewCompat

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.extension.CallbackNotificationAttachment
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

class MsgViewHolderCallbackNotification(adapter: BaseMultiItemFetchLoadAdapter<*, *>) :
    MsgViewHolderBase(adapter) {

    private var tvContent: TextView? = null

    override fun getContentResId(): Int {
        return R.layout.nim_message_item_text_warn
    }

    override fun inflateContentView() {
        tvContent = findViewById(R.id.tvContent)
        tvContent?.let {
            // Line height of 18dp converted to pixels
            TextViewCompat.setLineHeight(it, (18 * it.resources.displayMetrics.density).toInt())
        }
    }

    override fun bindContentView() {

        // Any exception, including a wrong attachment type, is swallowed and the text is left as
        // it was.
        try {
            val attachment = message.attachment as CallbackNotificationAttachment
            // The name comes from the session id, not from the message sender.
            val userName = UserInfoHelper.getUserName(message.sessionId)
            tvContent?.text = attachment.getDisplayText(userName)
        } catch (e: Exception) {
        }
    }

    /**
     * Along with the overrides below, this places the item in the middle and drops the receipt,
     * avatar and bubble, while still treating it as received.
     */
    override fun isMiddleItem(): Boolean {
        return true
    }

    override fun shouldDisplayReceipt(): Boolean {
        return false
    }

    override fun isShowHeadImage(): Boolean {
        return false
    }

    override fun isReceivedMessage(): Boolean {
        return true
    }

    override fun isShowBubble(): Boolean {
        return false
    }


    override fun onItemLongClick(): Boolean {
        // Returns true for every long click.
        return true
    }
}
