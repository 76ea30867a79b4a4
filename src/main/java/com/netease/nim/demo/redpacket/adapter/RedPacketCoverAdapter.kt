/*
 * Pages a red-packet cover picker. Page 0 is the built-in default cover, and pages 1..n map to
 * redPacketCoverList entries shifted by one, so getItemCount adds one and getData undoes the
 * shift. Each bind goes through showCover, which shows either the exclusive frame or the normal
 * frame and hides the other. Remote backgrounds load through Glide into SimpleTarget objects kept
 * on the ViewHolder. A recycled holder clears its previous request before starting new ones, so a
 * late image cannot land on another page. Every Glide call uses the application context.
 */
package com.netease.nim.demo.redpacket.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.data.vo.RedPacketCover
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.netease.nim.demo.redpacket.RedPacketTypeEnum

class RedPacketCoverAdapter(
        private val redPacketCoverList: List<RedPacketCover>,
        private val redPacketType: Int,
        private val sendToWhoSessionBean: SessionListBean? = null) :
        RecyclerView.Adapter<RedPacketCoverAdapter.ViewHolder>() {

    /**
     * Holds the views of both cover layouts. The target fields remember in-flight background loads
     * so the next bind can clear them.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //第一种红包封面
        val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)
        val nameTextView: TextView = view.findViewById(R.id.nameTextView)
        val upperFrame: View = view.findViewById(R.id.upperFrame)
        /**
         * Target of the normal cover's background load; set to null on every normal bind before a
         * new load may replace it.
         */
        var upperFrameTarget: SimpleTarget<Drawable>? = null

        //第二种红包封面
        val exclusiveUpperFrame: FrameLayout = view.findViewById(R.id.exclusiveUpperFrame)
        val exclusiveOverlayUrl: ImageView = view.findViewById(R.id.exclusiveOverlayUrl)
        val exclusiveAvatar: ImageView = view.findViewById(R.id.exclusiveAvatarImage)
        val exclusiveDesc: TextView = view.findViewById(R.id.exclusiveDesc)
        /**
         * Target of the exclusive body image; it is cleared at the start of each exclusive bind.
         */
        var exclusiveBodyTarget: SimpleTarget<Drawable>? = null
        var exclusiveOverlayTarget: SimpleTarget<Drawable>? = null

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.redpacket_cover_page, parent, false)
        return ViewHolder(itemView)
    }

    /**
     * With 3 covers, positions 1..3 return entries 0..2. Position 0 and any position above 3
     * return null, so null means the default page.
     */
    fun getData(position: Int): RedPacketCover? {
        // 因为第一个位置是放默认背景（没有背景图），需要减1
        if (position > 0 && position <= redPacketCoverList.size) {
            return redPacketCoverList[position - 1]
        }
        return null
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //红包封面轮换逻辑，需要多加一张默认封面
        showCover(holder, position)
    }

    private fun showCover(holder: ViewHolder, position: Int) {
        // redPacketType is a raw Int, so any value other than EXCLUSIVE's ID takes the normal
        // branch.
        if (redPacketType == RedPacketTypeEnum.EXCLUSIVE.ID) {
            holder.exclusiveUpperFrame.visibility = View.VISIBLE
            holder.upperFrame.visibility = View.GONE
            showExclusiveCover(holder, position)
        } else {
            holder.exclusiveUpperFrame.visibility = View.GONE
            holder.upperFrame.visibility = View.VISIBLE
            showNormalCover(holder, position)
        }
    }

    private fun showExclusiveCover(holder: ViewHolder, position: Int) {
        //第二种红包封面，设置是给大佬的个性封面
        sendToWhoSessionBean?.position
        // A missing bean or name becomes an empty string before extraction. The !! assertion
        // throws if extractAndMerge returns null.
        val who = StringUtils.extractAndMerge(sendToWhoSessionBean?.name ?: "")!!
        // The name is padded with a space on each side. That padded string is also what
        // showExclusiveDescription searches for to colour.
        val sendToWhoName = if (who.isEmpty()) " 伙伴 " else " $who "
        holder.exclusiveDesc.text = showExclusiveDescription(holder.exclusiveDesc.context, sendToWhoName)
        //设置大佬头像
        val avatarOptions = RequestOptions()
            .placeholder(R.drawable.red_packet_avatar_default)
            .fallback(R.drawable.red_packet_avatar_default)
            .error(R.drawable.red_packet_avatar_default)
        Glide.with(AppConfig.getApplication())
            .load(sendToWhoSessionBean?.avatar)
            .apply(avatarOptions)
            .into(holder.exclusiveAvatar)

        // Cancels loads left over from this holder's previous page, so their callbacks cannot
        // overwrite this page's images.
        Glide.with(AppConfig.getApplication()).clear(holder.exclusiveBodyTarget)
        Glide.with(AppConfig.getApplication()).clear(holder.exclusiveOverlayTarget)
        if (position == 0) {
            // The overlay background is reset because a custom page sets the overlay as a
            // background rather than as the image source.
            holder.exclusiveUpperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
            holder.exclusiveOverlayUrl.background = null
            Glide.with(AppConfig.getApplication())
                .load(R.drawable.message_red_packet_exclusive_dialog_bg_overlay)
                .apply(GlideUtils.getCommonRequestOptions())
                .into(holder.exclusiveOverlayUrl)
        } else {
                // Clears the image source that a page-0 bind may have set, since custom overlays
                // are applied as backgrounds.
                Glide.with(AppConfig.getApplication()).clear(holder.exclusiveOverlayUrl)
                // Indexing with position - 1 stays in range because getItemCount limits position
                // to 0..size and page 0 is handled above. A failed body load restores the default
                // background.
                holder.exclusiveBodyTarget = Glide.with(AppConfig.getApplication())
                        .load(redPacketCoverList[position - 1].bodyUrl)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                holder.exclusiveUpperFrame.background = resource
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                holder.exclusiveUpperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
                            }
                        })

                // A failed overlay load falls back to the local overlay drawable as the
                // background.
                holder.exclusiveOverlayTarget = Glide.with(AppConfig.getApplication())
                        .load(redPacketCoverList[position - 1].overlayUrl)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                holder.exclusiveOverlayUrl.background = resource
                            }

                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                holder.exclusiveOverlayUrl.setBackgroundResource(R.drawable.message_red_packet_exclusive_dialog_bg_overlay)
                            }
                        })
                }
    }

    private fun showExclusiveDescription(context: Context, sendToWhoName: String): SpannableString {
        // Formats exclusive_tips with the padded name, then colours its first occurrence.
        val desc = context.resources.getString(R.string.exclusive_tips, sendToWhoName)
        val spannableString = SpannableString(desc)
        try {
            // Example: if " Bob " starts at index 4, the span covers 4 to 9. If the name is
            // absent, indexOf gives -1 and setSpan throws; the catch then returns the text
            // uncoloured.
            val startIndex = desc.indexOf(sendToWhoName)
            val endIndex = startIndex + sendToWhoName.length
            spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_FEF6B1)),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return spannableString
    }

    private fun showNormalCover(holder: ViewHolder, position: Int) {
        // The normal cover always shows the current user's name and avatar and ignores
        // sendToWhoSessionBean.
        val userInfo = AuthManager.getInstance().currentUserInfo
        holder.nameTextView.text = userInfo.displayName
        Glide.with(AppConfig.getApplication())
            .load(AuthManager.getInstance().currentUserInfo.avatar)
            .apply(GlideUtils.getCommonRequestOptions())
            .into(holder.avatarImageView)

        // Clearing and then nulling the field means page 0 keeps no stale target for the next
        // rebind.
        Glide.with(AppConfig.getApplication()).clear(holder.upperFrameTarget)
        holder.upperFrameTarget = null
        if (position == 0) {
            holder.upperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
        } else {
            // Same body-image handling as the exclusive cover: the image becomes the frame
            // background, and a failure restores the default.
            holder.upperFrameTarget = Glide.with(AppConfig.getApplication())
                .load(redPacketCoverList[position - 1].bodyUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        holder.upperFrame.background = resource
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        holder.upperFrame.setBackgroundResource(R.drawable.message_red_packet_dialog_bg_up)
                    }
                })
        }

    }

    override fun getItemCount(): Int {
        // The extra page is the default cover at position 0, so an empty list still gives one
        // page.
        return redPacketCoverList.size + 1
    }

}
