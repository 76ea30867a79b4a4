package com.netease.nim.uikit.business.search.view

import com.netease.nim.uikit.business.search.data.SessionMemberBean

/**
 * Holds the hosting activity and the selected-member list given at construction. The list can only
 * be replaced from inside this class.
 */
class SearchInSessionAvatarContainerPrompt(
    context: SearchInSessionActivity,
    currentSelectedMember: List<SessionMemberBean>
) {


    var context: SearchInSessionActivity = context
    private var currentSelectedMember: List<SessionMemberBean> = currentSelectedMember

    private fun addAvatarView(index: Int){

    }

    private fun addLastMemberAvatar(avatarSize: Int) {

    }

    private fun addMoreIconAvatar(avatarSize: Int) {

    }

    fun setSelectedMemberView(){

    }

}
