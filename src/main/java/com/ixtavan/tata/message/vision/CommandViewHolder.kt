/*
 * Caches one command row's two text views; CommandAdapter puts the description in nameText and the
 * command text in commandText.
 */
package com.ixtavan.tata.message.vision

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R

class CommandViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.nameTextView)
    val commandText: TextView = view.findViewById(R.id.commandTextView)
}
