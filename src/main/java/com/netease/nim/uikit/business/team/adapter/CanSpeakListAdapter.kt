/*
 * Binds each CanSpeakListData row to its view: name, department, avatar, an optional company label
 * and a role badge. The company label is looked up by account through UserInfoHelper rather than
 * read from the item. The badge shows owner text and colours for TeamMemberType.Owner; every other
 * type is shown as manager.
 */
package com.netease.nim.uikit.business.team.adapter

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.team.constant.TeamMemberType

import java.util.Locale

class CanSpeakListAdapter(recyclerView: RecyclerView, layoutId: Int, data: MutableList<CanSpeakListData>) :
    BaseQuickAdapter<CanSpeakListData, BaseViewHolder>(recyclerView, layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: CanSpeakListData, position: Int, isScrolling: Boolean) {
        helper.setText(R.id.groupShowNameTextView, item.name)
        helper.setText(R.id.signatureTextView, item.department)

        val avatarImageView = helper.getView(R.id.avatarImageView) as ImageView
        // The application context is used, so the image load is not tied to any activity's
        // lifecycle.
        Glide.with(AppConfig.getApplication()).load(item.avatar).apply(GlideUtils.getCommonRequestOptions()).into(avatarImageView)

        val tvLabelCompanyShortName = helper.getView(R.id.tv_label_company_short_name) as TextView
        //赋值标签
        val companyShortName = UserInfoHelper.getCompanyShortName(item.account)
        // Both branches set visibility, so a recycled row never keeps an old label. A short name
        // "ABC" is shown as "[ABC]", while an empty or null name hides the label and its space.
        if (!TextUtils.isEmpty(companyShortName)) {
            tvLabelCompanyShortName.visibility = View.VISIBLE
            val content = String.format(Locale.getDefault(), "[%s]", companyShortName)
            tvLabelCompanyShortName.text = content
        } else {
            tvLabelCompanyShortName.visibility = View.GONE
        }

        // This local position shadows the method's position parameter and refers to the role badge
        // TextView.
        val position = helper.getView(R.id.positionTextView) as TextView
        if (item.type == TeamMemberType.Owner) {
            position.text = helper.context.getString(R.string.message_team_owner)
            position.setTextColor(Color.parseColor("#FF8933"))
            position.setBackgroundResource(R.drawable.message_team_member_type_admin_bg)
        } else {
            position.setTextColor(Color.parseColor("#F7B500"))
            position.text = helper.context.getString(R.string.message_team_manager)
            position.setBackgroundResource(R.drawable.message_team_member_type_manager_bg)
        }
    }
}
