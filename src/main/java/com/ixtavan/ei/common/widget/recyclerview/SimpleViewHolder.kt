/*
 * Gives RecyclerView adapters a holder that adds nothing to the item view.
 */
package com.ixtavan.ei.common.widget.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
