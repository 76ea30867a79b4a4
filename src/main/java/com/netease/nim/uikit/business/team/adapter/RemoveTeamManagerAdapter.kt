/*
 * Binds each DeleteTeamManagerDetailData row to its name, department and avatar views, and passes
 * taps on the row's remove button to the optional RemoveTeamManagerCallback as the row position. A
 * timestamp stored on the button view drops repeated taps.
 */
package com.netease.nim.uikit.business.team.adapter

import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.lastClickTime
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseQuickAdapter
import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide

class RemoveTeamManagerAdapter(
    recyclerView: RecyclerView,
    layoutId: Int,
    private val callBack: RemoveTeamManagerCallback?
) : BaseQuickAdapter<DeleteTeamManagerDetailData, BaseViewHolder>(
    recyclerView,
    layoutId,
    null
) {

    override fun convert(
        helper: BaseViewHolder,
        item: DeleteTeamManagerDetailData,
        position: Int,
        isScrolling: Boolean
    ) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_department, item.department)
        // The request uses the application context, so Glide ties it to the application lifecycle
        // rather than to the screen showing the list.
        Glide.with(AppConfig.getApplication()).load(item.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(helper.getView(R.id.avatarImageView) as ImageView)
        val tvRemoveTeamManager = helper.getView<TextView>(R.id.tv_remove_team_manager)
        tvRemoveTeamManager.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // 1 秒内的重复点击忽略
            if (currentTimeMillis - tvRemoveTeamManager.lastClickTime > 1000L || tvRemoveTeamManager is Checkable) {
                tvRemoveTeamManager.lastClickTime = currentTimeMillis
                // The position is the one captured when the row was bound. With a null callback
                // the tap still updates the timestamp but does nothing else.
                callBack?.onRemove(position)
            }
        }//绑定点击事件
    }
}
