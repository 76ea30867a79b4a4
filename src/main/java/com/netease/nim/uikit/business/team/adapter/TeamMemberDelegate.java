/*
 * Implemented by the owner of a team member list. It tells the adapter which member-row holder to
 * build and receives the current account's role once that is known.
 */
package com.netease.nim.uikit.business.team.adapter;

/**
 * 群成员列表的用途，决定每行用哪种 holder。
 */
public interface TeamMemberDelegate {

    enum TYPE {
        /** 浏览成员 */
        LIST,
        /** 选择要移出的成员 */
        REMOVE_LIST,
        /** 选择 @ 的成员 */
        AIT_LIST,
        /** 选择成员（如发起通话） */
        SELECT,
        /** 选择新管理员 */
        ADD_MANAGER
    }

    TYPE getListViewType();

    /** 查到自己在群里的身份后回调：是否群主、是否管理员 */
    void notifySelfPermissionResult(boolean isSelfAdmin, boolean isSelfManager);
}
