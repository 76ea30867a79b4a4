/*
 * Shows Command rows in a RecyclerView. setCommands replaces the whole backing list and redraws
 * it. Each bound row shows the command's text and description, and tapping the row passes that
 * row's Command to the listener.
 */
package com.ixtavan.tata.message.vision

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.Command

class CommandAdapter(val listener: CommandItemClickListener) :
    RecyclerView.Adapter<CommandViewHolder>() {
    var data = mutableListOf<Command>()

    fun setCommands(data: List<Command>) {
        this.data.clear()
        this.data.addAll(data)
        // The list was replaced in place, so the whole list is refreshed and no item-level change
        // events are sent.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_vision_input_command_item_layout, parent, false)
        return CommandViewHolder(view)
    }

    override fun onBindViewHolder(holder: CommandViewHolder, position: Int) {
        val command = data[position]
        holder.commandText.text = command.commandText
        holder.nameText.text = command.commandDesc
        // The listener is set again on every bind, so a recycled row reports the Command it
        // currently shows.
        holder.itemView.setOnClickListener {
            listener.onItemClick(command)
        }
    }

    override fun getItemCount(): Int = data.size
}
