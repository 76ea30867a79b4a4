package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 客户端设置消息通知开关
 */
interface NotificationStatusService : IProvider {

    /**
     * Declared var, so implementations must provide both a getter and a setter.
     */
    var notificationToggle: Boolean
}
