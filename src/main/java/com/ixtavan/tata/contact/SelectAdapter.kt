package com.ixtavan.tata.contact

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.message.R

/**
 * One row a session or person, checked while it is in [selected]. A click checks or unchecks the row
 * in [selected] (compared by contactId) and then calls [onChange].
 */
class SelectAdapter(
    private val items: List<RecentPersonBean>,
    private val selected: MutableList<RecentPersonBean>,
    private val onChange: () -> Unit
) : RecyclerView.Adapter<SelectAdapter.Holder>() {

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.contact_select_item, parent, false) as CheckBox)

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.box.text = item.name
        holder.box.isChecked = item in selected
        // The box has already toggled itself when the listener runs.
        holder.box.setOnClickListener {
            if (holder.box.isChecked) selected.add(item) else selected.remove(item)
            onChange()
        }
    }
}
