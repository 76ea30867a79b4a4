package com.netease.nim.demo.session.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.demo.session.viewholder.AckMsgViewHolder
import com.netease.nim.demo.session.vo.AckMsgDetailItem
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

import java.util.Locale

class AckMsgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mDataList = mutableListOf<AckMsgDetailItem>()
    /**
     * This copies the entries, so later changes to the caller's list don't reach the adapter.
     */
    fun setData(list: List<AckMsgDetailItem>) {
        mDataList.clear()
        mDataList.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AckMsgViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.ack_msg_detail_item, parent, false))

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mDataList[position]
        // The cast holds because onCreateViewHolder only creates AckMsgViewHolder.
        val ackHolder = holder as AckMsgViewHolder
        // Both branches are needed because holders are recycled. Only the first row hides its top
        // divider.
        if (position == 0) {
            ackHolder.top_line.visibility = View.GONE
        } else {
            ackHolder.top_line.visibility = View.VISIBLE
        }

        ackHolder.nameTextView.text = item.name
        Glide.with(holder.itemView)
                .load(item.avatar)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(ackHolder.avatarImageView)

        /**
         * 设置name后面的公司标签
         */
        setCompanyShortName(ackHolder, item)

    }

    /**
     * The tag shows only when account is non-null and the short name is non-empty, e.g. "ABC"
     * becomes "[ABC]". Otherwise it is hidden, so a recycled row never keeps an old tag.
     */
    private fun setCompanyShortName(holder: AckMsgViewHolder, item: AckMsgDetailItem) {
        /**
         * 在显示名字的这里取账号对应的
         */
        if (item.account != null) {
            val shortName = UserInfoHelper.getCompanyShortName(item.account)
            if (!shortName.isNullOrEmpty()) {
                holder.companyShortNameTv.text = String.format(Locale.getDefault(), "[%s]", shortName)
                holder.companyShortNameTv.visibility = View.VISIBLE;
                return;
            };
        }
        holder.companyShortNameTv.visibility = View.GONE

    }
}
