/*
 * Holds the views of one member row in a RecyclerView list. The constructor looks up an avatar
 * image, name, position and signature text, and a selection image inside the row view, and makes
 * the position text visible once, at creation.
 */
package com.netease.nim.uikit.business.search.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter
import com.netease.nim.uikit.business.search.adapter.FilterMemberSearchAdapter

class SearchFilterMemberViewHolder(
    private val context: Context,
    val view: View,
    private val searchAdapter: FilterMemberSearchAdapter,
    private val dataSource: ArrayList<FilterMemberListAdapter.TeamMemberItem>,
    val teamId: String
) : RecyclerView.ViewHolder(view) {

    /**
     * The row layout must contain each of these five ids, because a missing one leaves the
     * non-null property without a view and construction of the holder fails.
     */
    private val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)
    private val groupShowNameTextView: TextView = view.findViewById(R.id.groupShowNameTextView)
    private val positionTextView: TextView = view.findViewById(R.id.positionTextView)
    private val signatureTextView: TextView = view.findViewById(R.id.signatureTextView)
    private val selectCheckBox: ImageView = view.findViewById(R.id.selectCheckBox)

    /**
     * This runs once per holder, not per bind, so a recycled row keeps its position text shown
     * unless other code hides it.
     */
    init {
        positionTextView.visibility = View.VISIBLE
    }

    fun refresh(bean: Employee) {
    }
}
