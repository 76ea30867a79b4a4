/*
 * Shared integer constants used as event type codes on the event bus.
 */
package com.ixtavan.ei.event_bus

object CommonBusEventConstant {
    /**
     * 刷新Home首页重新请求
     */
    const val RefreshHomeType = 1


    /**
     * 购买成功通知前端刷新
     */
    const val noticeRNBuy = 2

    /**
     * 告诉rn解散房间了
     */
    const val noticeRNMemoryFinish = 3

}
