/*
 * Fills LoginManagerActivity's routed fields when ARouter.inject is called on it. It looks up the
 * "/message/feedback" provider and assigns it to the activity's iStartP2PFeedbackProvider.
 */
package com.ixtavan.tata.message

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IStartMessageActivityProvider

class `LoginManagerActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(`object`: Any) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        `object`.run {
            this as LoginManagerActivity
            // The cast is to a nullable type, so if no provider is found the field is simply left
            // null.
            this.iStartP2PFeedbackProvider = ARouter.getInstance().build("/message/feedback").navigation() as IStartMessageActivityProvider?
        }
    }
}
