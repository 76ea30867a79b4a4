/*
 * Fills a horizontal avatar strip on the in-session search screen with the members chosen as the
 * sender filter. setSelectedMemberView clears the LinearLayout that was found at construction and
 * rebuilds it from the member list given to the constructor. Each avatar is an ImageView created
 * by addImageView and filled by Glide from the member's avatarThumb.
 */
package com.netease.nim.uikit.business.search.view

import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import kotlin.math.min

class SearchInSessionAvatarContainerPrompt(
    context: SearchInSessionActivity,
    currentSelectedMember: List<SessionMemberBean>
) {


    var context: SearchInSessionActivity = context
    private var currentSelectedMember: List<SessionMemberBean> = currentSelectedMember
    /**
     * This is looked up when the object is built, so the activity's content view must already
     * contain ll_search_filter_avatar.
     */
    private val avatarContainer: LinearLayout = context.findViewById(R.id.ll_search_filter_avatar)

    /**
     * Every avatar except the last placed view gets an end margin of AVATAR_SPACE, so the strip
     * has no trailing gap.
     */
    private fun addAvatarView(index: Int){
        val avatarView = addImageView(dp2px(AVATAR_SIZE))
        (avatarView.layoutParams as LinearLayout.LayoutParams).marginEnd = dp2px(AVATAR_SPACE)
        loadAvatar(avatarView, currentSelectedMember[index])
    }

    private fun addLastMemberAvatar(avatarSize: Int) {
        loadAvatar(addImageView(avatarSize), currentSelectedMember.last())
    }

    private fun addMoreIconAvatar(avatarSize: Int) {
        addImageView(avatarSize).setImageResource(R.drawable.black_icon_more)
    }

    /**
     * Sizes are in pixels, so callers convert from dp first.
     */
    private fun addImageView(avatarSize: Int): ImageView {
        val imageView = ImageView(context)
        avatarContainer.addView(imageView, LinearLayout.LayoutParams(avatarSize, avatarSize))
        return imageView
    }

    private fun loadAvatar(avatarView: ImageView, member: SessionMemberBean) {
        Glide.with(context).load(member.avatarThumb).apply(GlideUtils.getCommonRequestOptions()).into(avatarView)
    }

    /**
     * The chosen senders' avatars on the sender filter: up to [MAX_AVATAR_COUNT], the last place
     * taken by a "more" icon when there are more.
     */
    fun setSelectedMemberView(){
        avatarContainer.removeAllViews()
        val avatarSize = dp2px(AVATAR_SIZE)
        val shown = min(currentSelectedMember.size, MAX_AVATAR_COUNT)
        // Worked cases with MAX_AVATAR_COUNT 4. With 6 members, shown is 4, the loop adds indices
        // 0 to 2, and the more icon becomes the fourth view. With 4 members, indices 0 to 2 are
        // added and then the last member, index 3. With 2 members, index 0 is added and then index
        // 1. With 0 members, the range is empty and nothing is added.
        for (index in 0 until shown - 1) {
            addAvatarView(index)
        }
        if (currentSelectedMember.size > MAX_AVATAR_COUNT) {
            addMoreIconAvatar(avatarSize)
        } else if (shown > 0) {
            addLastMemberAvatar(avatarSize)
        }
    }

    companion object {
        private const val MAX_AVATAR_COUNT = 4
        private const val AVATAR_SIZE = 20f
        private const val AVATAR_SPACE = 2f
    }
}
