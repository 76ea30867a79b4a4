/*
 * Renders TeamRobotListItem rows with name, description, avatar and an operate button whose look
 * and behaviour depend on isInTeam. Robots already in the team get a grey "已添加" label, no icon and
 * no click action. The others get an orange "添加" label with an add icon, and a tap passes the
 * item's imCode to the adapter's context as an InviteRobotCallback. The context must implement
 * InviteRobotCallback, or the tap throws ClassCastException.
 */
package com.netease.nim.uikit.business.team.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.team.activity.InviteRobotCallback
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

class TeamRobotAdapter(
    val context: Context, recyclerView: RecyclerView,
    layoutId: Int
) : BaseQuickAdapter<TeamRobotListItem, BaseViewHolder>(recyclerView, layoutId, null) {

    override fun convert(
        helper: BaseViewHolder,
        item: TeamRobotListItem,
        position: Int,
        isScrolling: Boolean
    ) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_description, item.description)
        Glide.with(AppConfig.getApplication()).load(item.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(helper.getView(R.id.avatarImageView) as ImageView)

        val tvOperateRobot = helper.getView<TextView>(R.id.tv_operate_robot)
        // The button's parent must be a RelativeLayout. Its background is swapped to show the
        // state.
        val relativeLayout = tvOperateRobot.parent as RelativeLayout
        if (item.isInTeam) {
            tvOperateRobot.text = "已添加"
            tvOperateRobot.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_9899A8
                )
            )
            relativeLayout.background = ContextCompat.getDrawable(
                context,
                R.drawable.message_shape_team_robot_exist_bg
            )
            // The icon and listener are cleared explicitly because holders are recycled. A view
            // last bound to a robot not yet added would otherwise keep the add icon and the invite
            // action.
            tvOperateRobot.setCompoundDrawables(
                null, null, null,
                null
            )
            tvOperateRobot.setOnClickListener(null)
        } else {
            tvOperateRobot.text = "添加"
            val drawable =
                ContextCompat.getDrawable(context, R.drawable.message_robot_add_icon)
            // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
            // would have zero size. If the drawable is null, the label shows with no icon.
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            // Sets a 2 dp gap between the add icon and the label text.
            tvOperateRobot.compoundDrawablePadding = dp2px(2f)
            tvOperateRobot.setCompoundDrawables(drawable, null, null, null)
            tvOperateRobot.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_FF6C00
                )
            )
            relativeLayout.background = ContextCompat.getDrawable(
                context,
                R.drawable.message_shape_team_robot_add_bg
            )
            tvOperateRobot.setOnClickListener {
                (this.context as InviteRobotCallback).inviteRobot(item.imCode)
            }
        }
    }
}
