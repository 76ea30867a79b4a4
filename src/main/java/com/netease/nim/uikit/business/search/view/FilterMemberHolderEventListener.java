/*
 * Receives the two tap events of member filtering, each carrying the tapped member.
 */
package com.netease.nim.uikit.business.search.view;

import com.netease.nim.uikit.business.search.data.SessionMemberBean;

/**
 * 按成员筛选页里点成员行、点已选头像
 */
public interface FilterMemberHolderEventListener {

    void onHolderViewClick(SessionMemberBean member);

    void onHeadImageViewClick(SessionMemberBean member);
}
