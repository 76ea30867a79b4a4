/*
 * Shows each Action as an icon and a name in a list, and sends the action's text into the chat
 * when its row is tapped.
 */
package com.ixtavan.tata.message.vision

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.setOnFastClickListener
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.vision.model.Action
import com.bumptech.glide.Glide

class ActionAdapter(val data: List<Action>, val viewModel: AIAssistantViewModel) : RecyclerView.Adapter<ActionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.message_vision_input_action_item_layout, parent, false)
        return ActionViewHolder(view);
    }

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        val action = data[position]

        // Loads with the application context rather than the row's, applying the shared
        // error-image options.
        Glide.with(AppConfig.getApplication())
            .asBitmap()
            .load(action.actionIcon)
            .apply(GlideUtils.getImageLoadErrorRequestOptions())
            .into(holder.icon)
        holder.text.text = action.actionName
        // The send goes through the view model, so the message joins messageList and raises
        // addMessageLiveData like typed input.
        holder.itemView.setOnFastClickListener {
            // 3: query source for actions
            viewModel.sendMessage(action.actionText, 3)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
