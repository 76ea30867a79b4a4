/*
 * Holds the icon and text views of one inflated row, looked up once so binding code can fill them
 * directly.
 */
package com.ixtavan.tata.message.vision

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.message.R

class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon = view.findViewById<ImageView>(R.id.action_icon)
    val text = view.findViewById<TextView>(R.id.action_text)
}
