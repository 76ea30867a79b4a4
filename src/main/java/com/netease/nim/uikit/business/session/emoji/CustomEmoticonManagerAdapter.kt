/*
 * Binds a grid of square cells, each a quarter of the display width, where position 0 is always
 * the add tile and every later position shows list[position] as an icon. In MANAGER mode each icon
 * shows a selection mark: an empty circle, or its 1-based order in selectList with a cover over
 * the image. The caller owns list and selectList, so changes to them appear only after a notify
 * call or a mode assignment.
 */
package com.netease.nim.uikit.business.session.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem
import com.ixtavan.tata.message.widget.imageView.RoundCornerImageView
import com.bumptech.glide.Glide
import java.util.LinkedList

class CustomEmoticonManagerAdapter(private val context: Context, private val list: List<CollectionEmoticonItem?>, private val selectList: LinkedList<String>) : RecyclerView.Adapter<CustomEmoticonManagerAdapter.AddItemViewHolder>() {
    private val defaultItemWidth = ScreenUtil.dip2px(64f)
    /**
     * Cell side length, a quarter of the display width, forced onto every cell's root in
     * onBindViewHolder.
     */
    private val borderWidth = ScreenUtil.getDisplayWidth() / 4
    /**
     * Cell side minus 14dp on each side; the icon uses the smaller of this and 64dp. For example,
     * if 14dp is 42px and 64dp is 192px on a 1080px-wide screen, 270 − 84 = 186, so icons are
     * 186px.
     */
    private val itemWidth = borderWidth - ScreenUtil.dip2px(14f) * 2
    /**
     * Each assignment rebinds all items, even when the value is unchanged, so the selection marks
     * follow the new mode.
     */
    var emoticonManagerEnum: CustomEmoticonManagerEnum = CustomEmoticonManagerEnum.NORMAL
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    enum class ViewType(var ID: Int) {
        ADD(0), ICON(1)
    }

    enum class CustomEmoticonManagerEnum(var ID: Int) {
        NORMAL(0), MANAGER(1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddItemViewHolder {
        return if (viewType == ViewType.ICON.ID) {
            ItemViewHolder(R.layout.nim_message_collect_manager_item_icon)
        } else AddItemViewHolder(R.layout.nim_message_collect_manager_item_add)
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is ADD, so list[0] is never drawn as an icon, yet getItemCount still
        // counts it.
        return (if (position == 0) ViewType.ADD else ViewType.ICON).ID
    }

    override fun onBindViewHolder(holder: AddItemViewHolder, position: Int) {
        val layoutParams = holder.rootView.layoutParams
        layoutParams.width = borderWidth
        layoutParams.height = borderWidth
        holder.rootView.layoutParams = layoutParams

        if (getItemViewType(position) == ViewType.ICON.ID) {
            val collectionEmoticonInfo = list[position]
            // The cast holds because onCreateViewHolder builds an ItemViewHolder for every ICON
            // position.
            val itemHolder = holder as ItemViewHolder
            // A null item leaves the selection views as they were last bound, and Glide is given a
            // null url.
            if (collectionEmoticonInfo != null) {
                updateCheckBoxStatus(itemHolder, collectionEmoticonInfo)
            }
            val minWidth = Math.min(defaultItemWidth, itemWidth)

            val contactSelectAreaImageLayoutParam = itemHolder.avatarImageView.layoutParams
            contactSelectAreaImageLayoutParam.width = minWidth
            contactSelectAreaImageLayoutParam.height = minWidth
            itemHolder.avatarImageView.layoutParams = contactSelectAreaImageLayoutParam

            Glide.with(context)
                    .asBitmap()
                    .apply(GlideUtils.getImageLoadErrorRequestOptions())
                    .load(collectionEmoticonInfo?.url)
                    .into(itemHolder.avatarImageView)

        }
    }

    private fun updateCheckBoxStatus(itemViewHolder: ItemViewHolder, collectionEmoticonInfo: CollectionEmoticonItem) {

        if (isNormalMode()) {
            itemViewHolder.selectLayout.visibility = View.GONE
            itemViewHolder.coverView.visibility = View.GONE
        } else {
            itemViewHolder.selectLayout.visibility = View.VISIBLE
            // The position in selectList gives the shown number: with selectList [a, b], item b
            // shows 2, and once a is removed and the item is rebound, it shows 1.
            val index = selectList.indexOf(collectionEmoticonInfo.id)
            if (index == -1) {
                itemViewHolder.selectNormalView.visibility = View.VISIBLE
                itemViewHolder.selectedView.visibility = View.GONE
                itemViewHolder.selectedView.text = null
                itemViewHolder.coverView.visibility = View.GONE
            } else {
                itemViewHolder.selectNormalView.visibility = View.GONE
                itemViewHolder.selectedView.visibility = View.VISIBLE
                itemViewHolder.selectedView.text = (index + 1).toString()
                itemViewHolder.coverView.visibility = View.VISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Icon cell: image, a selection layout holding an empty-circle view and a numbered view, and a
     * cover shown over selected items.
     */
    inner class ItemViewHolder(resId: Int) : AddItemViewHolder(resId) {
        val avatarImageView: RoundCornerImageView = itemView.findViewById<RoundCornerImageView>(R.id.contact_select_area_image)
        val selectLayout: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.selectLayout)
        val selectNormalView: ImageView = itemView.findViewById<ImageView>(R.id.selectNormalView)
        val selectedView: TextView = itemView.findViewById<TextView>(R.id.selectedView)
        val coverView: View = itemView.findViewById(R.id.cover_view)
    }

    /**
     * Open base holder used directly for the add tile; ItemViewHolder extends it, so both share
     * rootView, whose size onBindViewHolder sets.
     */
    open inner class AddItemViewHolder(resId: Int) : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(resId, null)) {
        val rootView: RelativeLayout=itemView.findViewById(R.id.item_root)
    }

    fun isNormalMode() = emoticonManagerEnum == CustomEmoticonManagerEnum.NORMAL

}
