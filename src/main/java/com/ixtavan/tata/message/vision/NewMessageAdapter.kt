/*
 * Renders a fixed list of IM messages. NewMsgViewHolderFactory picks a view type for each message
 * and builds the matching holder. Each holder is given the whole list and its position rather than
 * a single message.
 */
package com.ixtavan.tata.message.vision

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.vision.viewholder.NewMessageViewHolder
import com.ixtavan.tata.message.vision.viewholder.NewMsgViewHolderFactory
import com.netease.nimlib.sdk.msg.model.IMMessage

class NewMessageAdapter(private val messageList: List<IMMessage>) :
    RecyclerView.Adapter<NewMessageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewMessageViewHolder {
        return NewMsgViewHolderFactory.createViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int = messageList.size

    /**
     * The factory maps each message to an int view type, which RecyclerView later passes back to
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val message = messageList[position]
        return NewMsgViewHolderFactory.getViewType(message)
    }

    override fun onBindViewHolder(holder: NewMessageViewHolder, position: Int) {
        holder.bindData(messageList, position)
    }
}
