/*
 * A RecyclerView adapter that shows sessions as rows with avatar, name, a label and a delete icon,
 * plus a special entry with contactId "addSession" drawn as an add button. The owning screen fills
 * it with addData, removes rows with delete and reads the list back with getAllData or
 * getDataNoAddSession. Every click goes to one OnItemClickListener with the bound position: for
 * the add entry a tap anywhere on the row counts, for other rows only a tap on the delete icon
 * counts, so the listener tells them apart by the entry at that position. setNameLabel shows at
 * most one label per row, chosen from user or team info.
 */
package com.ixtavan.tata.message.group.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

import java.util.ArrayList
import java.util.Locale

class SessionGroupEditAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * 消息列表
     */
    private var sessionList = arrayListOf<RecentPersonBean>()

    private var onItemClickListener:OnItemClickListener? = null

    /**
     * There is a single view type, so every row, including the add entry, uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ItemViewHolder(
            LayoutInflater.from(parent.context).inflate(com.ixtavan.tata.message.R.layout.message_session_group_edit_item, parent, false)
        )
        return holder
    }

    override fun getItemCount(): Int {
        return sessionList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An out-of-range position leaves the holder showing whatever it showed before.
        if (position >= sessionList.size) {
            return
        }
        val bean = sessionList[position]
        val itemViewHolder = holder as ItemViewHolder
        // Holders are recycled, so each branch clears the click listener and visibility the other
        // branch may have set. INVISIBLE keeps the icon's space so the add entry lines up with the
        // others.
        if (bean.contactId == "addSession"){
            itemViewHolder.sessionDelete.visibility = View.INVISIBLE
            holder.itemView.setOnClickListener {
                // The position is captured at bind time; delete rebinds the shifted rows so these
                // captured positions stay correct.
                onItemClickListener?.onItemClick(it,position)
            }
            itemViewHolder.sessionDelete.setOnClickListener(null)
            Glide.with(holder.itemView)
                .load(R.drawable.message_team_member_info_item_add_icon_bg)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(itemViewHolder.sessionAvatar)
        }else{
            itemViewHolder.sessionDelete.visibility = View.VISIBLE
            holder.itemView.setOnClickListener(null)
            itemViewHolder.sessionDelete.setOnClickListener {
                onItemClickListener?.onItemClick(it,position)
            }
            Glide.with(holder.itemView)
                .load(bean.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(itemViewHolder.sessionAvatar)
        }

        // A null name is shown as empty text.
        itemViewHolder.sessionName.text = bean.name ?: ""
        setNameLabel(bean, itemViewHolder.nameLabelTv)
    }

    fun addData(dataList: ArrayList<RecentPersonBean>) {
        sessionList.clear()
        sessionList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The row is reported removed, then dropped, then every row after it is rebound. With 5 rows,
     * delete(1) leaves 4 and rebinds positions 1 to 3, so their click handlers capture their new
     * positions.
     */
    fun delete(position: Int) {
        if (position < sessionList.size) {
            Blog.d("position","removeAt position:$position")
            notifyItemRemoved(position)
            sessionList.removeAt(position)
            notifyItemRangeChanged(position,sessionList.size-position)
        }
    }

    /**
     * Returns a new list in the same order without the add entry; it is empty if only the add
     * entry is present.
     */
    fun getDataNoAddSession():ArrayList<RecentPersonBean>{
        val list = arrayListOf<RecentPersonBean>()
        sessionList.forEach {
            if (it.contactId != "addSession")
                list.add(it)
        }
        return list
    }

    fun getAllData():ArrayList<RecentPersonBean>{
        // The live list is returned, so changes made to it by a caller reach the adapter without
        // any notify call.
        return sessionList
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    private fun setNameLabel(session: RecentPersonBean, nameLabelTv: TextView) {
        // Hidden first so a recycled row never keeps the previous session's label.
        nameLabelTv.visibility = View.GONE
        // For a one-to-one chat, a label shows only if the user info is a SessionListBean: the
        // service-account label wins, otherwise a non-empty company short name X is shown as
        // "[X]".
        if (session.type == RecentType.P2P) {
            val userInfo = NimUIKit.getUserInfoProvider().getUserInfo(session.contactId)
            if (userInfo is SessionListBean) {
                if (userInfo.isServiceNum) {
                    nameLabelTv.setText(R.string.common_service_account)
                    nameLabelTv.setTextColor(ContextCompat.getColor(nameLabelTv.context, R.color.color_FF8933))
                    nameLabelTv.setBackgroundResource(R.drawable.message_contact_service_num_type_text_view_bg)
                    nameLabelTv.visibility = View.VISIBLE
                } else {
                    val companyShotName: String? = UserInfoHelper.getCompanyShortName(session.contactId)
                    if (!TextUtils.isEmpty(companyShotName)) {
                        val title: String = String.format(Locale.getDefault(), "[%s]", companyShotName)
                        nameLabelTv.text = title
                        nameLabelTv.setTextColor(ContextCompat.getColor(nameLabelTv.context, R.color.color_1E90FC))
                        nameLabelTv.background = null
                        nameLabelTv.visibility = View.VISIBLE
                    }
                }
            }
        } else if (session.type == RecentType.Team) {
            // For a team, the first match wins: a team the user is not in gets the quit label,
            // then an all-members team, then an external team; any other team, and any other
            // session type, shows no label.
            if (!session.isMyTeam) {
                nameLabelTv.setText(R.string.message_group_quit_team)
                nameLabelTv.setTextColor(ContextCompat.getColor(nameLabelTv.context, R.color.color_E9E9EB))
                nameLabelTv.setBackgroundResource(R.drawable.message_hr_status_bg)
                nameLabelTv.visibility = View.VISIBLE
            } else {
                if (MessageHelper.isAllMembersTeam(session.contactId)) {
                    nameLabelTv.setText(R.string.common_all_members_team)
                    nameLabelTv.setTextColor(ContextCompat.getColor(nameLabelTv.context, R.color.color_F5232D))
                    nameLabelTv.setBackgroundResource(R.drawable.message_contact_all_members_team_type_text_view_bg)
                    nameLabelTv.visibility = View.VISIBLE
                } else {
                    if (TeamHelper.isExternalTeam(session.contactId)) {
                        nameLabelTv.setText(R.string.message_external)
                        nameLabelTv.setTextColor(ContextCompat.getColor(nameLabelTv.context, R.color.color_1E90FC))
                        nameLabelTv.setBackgroundResource(R.drawable.message_contact_external_team_type_text_view_bg)
                        nameLabelTv.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val sessionDelete: ImageView = v.findViewById(R.id.sessionDelete)
        val sessionName: TextView = v.findViewById(R.id.sessionName)
        val nameLabelTv: TextView = v.findViewById(R.id.nameLabelTv)
        val sessionAvatar: ImageView = v.findViewById(R.id.sessionAvatar)
    }
}
