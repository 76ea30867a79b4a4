/*
 * Shows Medal icons in a RecyclerView, using one row layout for the whole adapter, chosen by the
 * constructor's type rather than per item. setData replaces the list and redraws everything.
 * onCreateViewHolder and onBindViewHolder both branch on the same type, which keeps each holder
 * cast valid.
 */
package com.ixtavan.tata.common.medal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.vo.Medal
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.ext.setSingleClickListener
import com.bumptech.glide.Glide

/**
 * type 0 (TYPE_PERSONAL_INFO) gives 50dp icons with names, 2 gives 18dp icons, and the default 1
 * gives 16dp icons.
 */
class MedalAdapter(val type: Int = TYPE_TYPE_COMMON_16, val activity: BaseActivity? = null) : Adapter<ViewHolder>() {
    private var mMedalList: List<Medal> = ArrayList()

    // 通用的奖杯实体类（16dp / 18dp）
    class CommonMedalViewHolder(v: View) : ViewHolder(v) {
        val medalIcon: ImageView = v.findViewById(R.id.commonMedalItemIcon)
    }

    // 个人信息界面的奖杯实体类（50dp * 50dp）
    class PersonInfoMedalViewHolder(v: View) : ViewHolder(v) {
        val medalIcon: ImageView = v.findViewById(R.id.meMedalItemIcon)
        val medalName: TextView = v.findViewById(R.id.meMedalItemName)
    }

    /**
     * viewType is ignored and only type decides, so every holder from this adapter is the same
     * class.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (type) {
            TYPE_PERSONAL_INFO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.common_personal_homepage_medal_item, parent, false)
                PersonInfoMedalViewHolder(view)
            }
            TYPE_TYPE_COMMON_18 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.common_medal_item_18, parent, false)
                CommonMedalViewHolder(view)
            }
            else -> {
                // Any type other than 0 or 2, such as 5, falls back to the 16dp layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.common_medal_item_16, parent, false)
                CommonMedalViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return mMedalList.size
    }

    /**
     * Stores the caller's list itself rather than a copy.
     */
    fun setData(medals: List<Medal>) {
        mMedalList = medals
        // This is a full refresh; without it the RecyclerView keeps the old count and rows.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val medal = mMedalList[position]
        // The casts depend on onCreateViewHolder having picked the holder from the same type, so
        // changing one branch alone throws ClassCastException. A type such as 5 binds nothing, and
        // its 16dp icon stays empty.
        when (type) {
            TYPE_TYPE_COMMON_18 -> {
                (holder as CommonMedalViewHolder).let {
                    // Passes 18 to GlideUtils.getSizeRequestOptions to match the 18dp layout.
                    Glide.with(it.itemView)
                        .load(medal.large)
                        .apply(GlideUtils.getSizeRequestOptions(18))
                        .into(it.medalIcon)
                }
            }
            TYPE_TYPE_COMMON_16 -> {
                (holder as CommonMedalViewHolder).let {
                    Glide.with(it.itemView)
                        .load(medal.large)
                        .apply(GlideUtils.getSizeRequestOptions(16))
                        .into(it.medalIcon)
                }
            }
            TYPE_PERSONAL_INFO -> {
                (holder as PersonInfoMedalViewHolder).let {
                    // Set on every bind, because a recycled holder would otherwise keep the
                    // previous medal's name.
                    it.medalName.text = medal.name
                    Glide.with(it.itemView)
                        .load(medal.large)
                        .apply(GlideUtils.getSizeRequestOptions(50))
                        .into(it.medalIcon)
                    it.itemView.setSingleClickListener {
                        // 暂时可能不需要点击
                    }
                }
            }
            else -> {
            }
        }
    }
}
