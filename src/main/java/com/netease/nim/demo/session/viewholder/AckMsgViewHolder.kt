/*
 * Caches the four child views of one list row when the holder is built, so an adapter can fill a
 * reused row without looking the views up again.
 */
package com.netease.nim.demo.session.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.tata.message.R

/**
 * Each id must exist in the inflated layout, because the non-null property types make a missing
 * view throw at construction.
 */
class AckMsgViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val top_line: View = view.findViewById<View>(R.id.top_line)  //上边的线条
    val nameTextView: TextView = view.findViewById<TextView>(R.id.nameTextView) //谁给你发消息
    val avatarImageView: RoundedImageView = view.findViewById<RoundedImageView>(R.id.avatarImageView)  //头像
    val companyShortNameTv: TextView = view.findViewById<TextView>(R.id.companyShortNameTv)   //公司简称
}
