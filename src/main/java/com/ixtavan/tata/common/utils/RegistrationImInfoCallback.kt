package com.ixtavan.tata.common.utils

import com.ixtavan.tata.common.event.RefreshTabEvent
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import utils.DEFAULT_KEY_USER_REGISTRATION_IM_INFO
import utils.DefaultUtils
import utils.data.RegistrationImInfo

/**
 * Acts only when error is null. Entries are keyed by yxUserId, with later duplicates winning. Parse
 * errors are dropped and no refresh event is posted.
 */
internal fun registrationImInfoCallback(error: Any?, message: String) {
    if (error == null) {
        try {
            val type = object : TypeToken<List<RegistrationImInfo>>() {}.type
            val map = LinkedHashMap<String, RegistrationImInfo>().apply {
                clear()
                GsonUtils.fromJson<List<RegistrationImInfo>>(message, type).forEach {
                    put(it.yxUserId, it)
                }
            }
            DefaultUtils.setDataByKey(DEFAULT_KEY_USER_REGISTRATION_IM_INFO, map)
            EventBus.getDefault().post(RefreshTabEvent())
        } catch (e: Throwable) {
        }
    }
}
