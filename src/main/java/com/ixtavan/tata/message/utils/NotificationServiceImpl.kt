/*
 * Exposes the notification on/off switch as an ARouter-registered service, reading and writing the
 * stored value in UserPreferences on every access, with no copy kept here.
 */
package com.ixtavan.tata.message.utils

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import com.ixtavan.tata.common.provider.NotificationStatusService
import com.netease.nim.demo.config.preference.UserPreferences

@Route(path = "/message/notification/status")
class NotificationServiceImpl : NotificationStatusService {

    override var notificationToggle: Boolean
        get() {
            return UserPreferences.getNotificationToggle()
        }
        set(enable) {
            UserPreferences.setNotificationToggle(enable)
        }

    override fun init(context: Context?) {

    }
}
