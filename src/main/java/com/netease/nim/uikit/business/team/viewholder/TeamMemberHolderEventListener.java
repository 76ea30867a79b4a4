/*
 * Click callbacks from member rows and avatars, each given the clicked imCode.
 */
package com.netease.nim.uikit.business.team.viewholder;

public interface TeamMemberHolderEventListener {

    void onHolderViewClick(String imCode);

    void onHeadImageViewClick(String imCode);

}
