/*
 * Only declares the refresh callback interface. The class has no other members.
 */
package com.netease.nim.uikit.common.ui.ptr2;

/**
 * 下拉刷新
 */
public class SuperSwipeRefreshLayout {

    /** 下拉到位松手后开始刷新 */
    public interface OnPullRefreshListener {
        void onRefresh();
    }
}
