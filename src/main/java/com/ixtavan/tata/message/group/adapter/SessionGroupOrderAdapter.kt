/*
 * Binds a list of SingleGroup rows into a RecyclerView. Each row shows either an on/off switch or
 * an arrow with a session count, depending on the group's type. addData replaces the whole list
 * and redraws it. onBindViewHolder then fills each row's views and wires its clicks: switch
 * changes go to the registered OnGroupSwitchCheckedChangeListener, and taps on arrow rows open the
 * group edit page.
 */
package com.ixtavan.tata.message.group.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SingleGroup

class SessionGroupOrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
  private var onGroupSwitchCheckedChangeListener: OnGroupSwitchCheckedChangeListener? = null
  private var onItemClickListener: OnItemClickListener? = null
  /**
   * The adapter owns this list. addData swaps its contents rather than the reference, so
   * getItemCount and onBindViewHolder always read the same list.
   */
  private val groupOrderList = mutableListOf<SingleGroup>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.message_session_group_order_item, parent, false)
    return ItemViewHolder(view)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Returns early for a position past the end, leaving that row's views showing whatever they
    // were last bound to.
    if (position >= groupOrderList.size)
      return

    val element = groupOrderList[position]
    // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
    with(holder as ItemViewHolder) {
      groupOrderSessionName.text = element.name

      val checkSwitch = checkGroupSwitch(element.groupType)
      if (checkSwitch) {
        groupOrderRightArrow.visibility = View.GONE
        groupOrderSwitch.visibility = View.VISIBLE
        // A value of 1 means checked, and any other value unchecks. Setting the state explicitly
        // on each bind matters because a recycled holder keeps the previous row's switch state.
        if (element.visible == 1)
          groupOrderSwitch.isChecked = true
        else
          groupOrderSwitch.isChecked = false

        // INVISIBLE, unlike GONE, keeps the count's space in the layout.
        groupOrderSessionNumber.visibility = View.INVISIBLE
      } else {
        groupOrderRightArrow.visibility = View.VISIBLE
        groupOrderSwitch.visibility = View.GONE

        groupOrderSessionNumber.visibility = View.VISIBLE
        val session = element.sessionList
        // A null sessionList counts as 0, so the text shows a count of 0 rather than failing.
        val size = session?.size ?: 0
        groupOrderSessionNumber.text = String.format(groupOrderSessionNumber.getResources().getString(R.string.message_group_session_number), size)
      }

      // Every row gets this listener, but it acts only on arrow rows; taps on a switch row's body
      // do nothing.
      holder.itemView.setOnClickListener {
        if (!checkSwitch) {
          // Opens the edit page with page type 1 and this row's group id.
          ARouter.getInstance().build("/message/group/edit_create")
            .withInt("INTENT_KEY_PAGE_TYPE", 1)
            .withString("INTENT_KEY_GROUP_ID", element.id)
            .navigation(holder.itemView.context)
        }
      }
      // By the time this runs, the switch has already flipped, which is why the offline branch
      // flips it back.
      groupOrderSwitch.setOnClickListener {
        if (!NetUtil.isConnected()) {
          // Offline: revert the toggle
          holder.groupOrderSwitch.isChecked = !holder.groupOrderSwitch.isChecked
          ToastUtils.showToast(R.string.common_connect_fail)
          return@setOnClickListener
        }

        val checked = holder.groupOrderSwitch.isChecked
        if (holder.groupOrderSwitch.isChecked != checked) {
          holder.groupOrderSwitch.setCheckedAndStartAnimate(checked)
        }
        // The listener gets the post-tap state and the row's group. The adapter never updates
        // element.visible, so a later rebind restores the old state unless the caller refreshes
        // the data.
        onGroupSwitchCheckedChangeListener?.onCheckedChanged(
          holder.groupOrderSwitch, checked, element)
      }
    }
  }

  /**
   * Replaces rather than appends: it clears the list, copies the new items in, then redraws every
   * row.
   */
  fun addData(groupOrderList: List<SingleGroup>) {
    this.groupOrderList.clear()
    this.groupOrderList.addAll(groupOrderList)
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return groupOrderList.size
  }

  fun setOnItemClickListener(listener: OnItemClickListener) {
    onItemClickListener = listener
  }

  fun setOnGroupSwitchCheckedChangeListener(listener: OnGroupSwitchCheckedChangeListener) {
    onGroupSwitchCheckedChangeListener = listener
  }

  interface OnGroupSwitchCheckedChangeListener {
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean, group: SingleGroup)
  }

  // Group types 3, 5 and 6 show a visibility switch instead of the edit arrow
  private fun checkGroupSwitch(groupType: Int): Boolean {
    return groupType == 3 || groupType == 5 || groupType == 6
  }

  /**
   * Looks up the four child views once per holder, so binding doesn't search the view tree again.
   */
  class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val groupOrderSessionName: TextView = v.findViewById(R.id.groupOrderSessionName)
    val groupOrderRightArrow: ImageView = v.findViewById(R.id.groupOrderRightArrow)
    val groupOrderSwitch: SwitchButton = v.findViewById(R.id.groupOrderSwitch)
    val groupOrderSessionNumber: TextView = v.findViewById(R.id.groupOrderSessionNumber)
  }
}
