/*
 * Fallback row for messages no other holder handles: it binds only the time label and leaves the
 * rest to the static layout.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.view.ViewGroup
import android.widget.TextView
import com.ixtavan.tata.message.R
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMsgUnknownViewHolder(parent: ViewGroup) :
    NewMessageViewHolder(parent, R.layout.message_vision_item_unknown) {

    private val messageTime = itemView.findViewById<TextView>(R.id.messageTime)

    /**
     * No content is read from the message, so any message type can be bound here without failing.
     */
    override fun bindData(messageList: List<IMMessage>, position: Int) {
        setMessageTime(messageTime, messageList, position)
    }
}
