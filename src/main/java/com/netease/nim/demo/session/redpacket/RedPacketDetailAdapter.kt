/*
 * Binds one `RedPacketDetail` to a row of the detail list: the avatar, name, grab time and amount,
 * an optional bracketed company short name, and a role label with an icon. Rows are recycled, so
 * each optional view is explicitly shown or hidden on every bind to avoid state left over from the
 * row's previous item.
 */
package com.netease.nim.demo.session.redpacket

import android.content.Context
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.RedPacketDetail
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

import java.util.Locale

class RedPacketDetailAdapter(recyclerView: RecyclerView, layoutId: Int) :
    BaseQuickAdapter<RedPacketDetail, BaseViewHolder>(recyclerView, layoutId, null) {


    override fun convert(
        helper: BaseViewHolder,
        item: RedPacketDetail,
        position: Int,
        isScrolling: Boolean
    ) {
        // The application context is used here, so the image load is not tied to any activity's
        // lifecycle.
        Glide.with(AppConfig.getApplication()).load(item.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(helper.getView<ImageView>(R.id.avatarImageView))
        helper.setText(R.id.nameTextView, item.name)

        helper.setText(R.id.timeTextView, Utils.formatGrabTime(item.drawTime))

        // The amount is shown as the raw string with 元 appended, the same way as in the activity
        // header.
        helper.setText(R.id.moneyTextView, "${item.money}元")


        setCompanyShortName(helper, item)

        // A role of 1 shows the ouhuang text, its colour and its icon, and a role of 2 shows the
        // feiqiu set. Any other value, including 0, hides both views.
        when (item.role) {
            1 -> {
                helper.setVisible(R.id.roleTextView, true)
                helper.setVisible(R.id.roleImageView, true)
                helper.setText(R.id.roleTextView, R.string.message_ouhuang)
                helper.setTextColor(
                    R.id.roleTextView,
                    ContextCompat.getColor(AppConfig.getApplication(), R.color.color_FF6C00)
                )
                helper.setImageResource(
                    R.id.roleImageView,
                    R.drawable.message_red_packet_ouhuang
                )
            }
            2 -> {
                helper.setVisible(R.id.roleTextView, true)
                helper.setVisible(R.id.roleImageView, true)
                helper.setText(R.id.roleTextView, R.string.message_feiqiu)
                helper.setTextColor(
                    R.id.roleTextView,
                    ContextCompat.getColor(AppConfig.getApplication(), R.color.color_6D6E7B)
                )
                helper.setImageResource(
                    R.id.roleImageView,
                    R.drawable.message_red_packet_feiqiu
                )
            }
            else -> {
                // Both views are hidden explicitly, because a recycled row may still show a badge
                // from a role 1 or 2 item.
                helper.setVisible(R.id.roleTextView, false)
                helper.setVisible(R.id.roleImageView, false)
            }
        }

    }

    /**
     * A name such as "ABC" is shown as "[ABC]"; a null or empty result hides the view, so a
     * recycled row keeps no old name.
     */
    private fun setCompanyShortName(helper: BaseViewHolder, item: RedPacketDetail) {
        val companyShortName = UserInfoHelper.getCompanyShortName(item)
        if (!companyShortName.isNullOrEmpty()) {
            helper.setText(
                R.id.companyShortNameTextView,
                String.format(Locale.getDefault(), "[%s]", companyShortName)
            )
            helper.setVisible(R.id.companyShortNameTextView, true)
        } else {
            helper.setVisible(R.id.companyShortNameTextView, false)
        }
    }
}
