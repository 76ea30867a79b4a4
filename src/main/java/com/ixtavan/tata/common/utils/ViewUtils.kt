/*
 * Preset SmartRefreshLayout settings that give a list an over-scroll drag effect instead of
 * pull-to-refresh. Every preset disables refresh, allows over-scroll drag without bounce and sets
 * a 700 ms rebound. The presets differ only in drag rate, header sizing and whether load-more is
 * on.
 */
package com.ixtavan.tata.common.utils

import com.scwang.smart.refresh.layout.SmartRefreshLayout

object ViewUtils {

    @JvmStatic
    fun setOverScrollBounce(smartRefreshLayout: SmartRefreshLayout) {
        smartRefreshLayout.setEnableOverScrollBounce(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        smartRefreshLayout.setDragRate(0.7f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableLoadMore(false)
    }

    fun setOverScrollBounceForRecentContactList(smartRefreshLayout: SmartRefreshLayout) {
        // Caps how far the header can be pulled relative to its height, on top of a softer 0.5
        // drag rate.
        smartRefreshLayout.setHeaderMaxDragRate(1f)
        smartRefreshLayout.setDragRate(0.5f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableOverScrollBounce(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        smartRefreshLayout.setEnableRefresh(false)
        smartRefreshLayout.setEnableLoadMore(false)
    }

    fun setOverScrollBounceForMedalWall(smartRefreshLayout: SmartRefreshLayout) {
        // The header height is zeroed first, then the same settings as setOverScrollBounce are
        // applied.
        smartRefreshLayout.setHeaderHeight(0f)
        setOverScrollBounce(smartRefreshLayout)
    }

    fun setOverScrollBounceCommon(smartRefreshLayout: SmartRefreshLayout) {
        smartRefreshLayout.setEnableOverScrollBounce(false)
        smartRefreshLayout.setEnableOverScrollDrag(true)
        smartRefreshLayout.setDragRate(0.5f)
        smartRefreshLayout.setReboundDuration(700)
        smartRefreshLayout.setEnableRefresh(false)
        // This is the only preset with load-more on: it triggers automatically at the end of the
        // list, but not while the content is shorter than the view.
        smartRefreshLayout.setEnableLoadMore(true)
        smartRefreshLayout.setEnableAutoLoadMore(true)
        smartRefreshLayout.setEnableLoadMoreWhenContentNotFull(false)
    }
}
