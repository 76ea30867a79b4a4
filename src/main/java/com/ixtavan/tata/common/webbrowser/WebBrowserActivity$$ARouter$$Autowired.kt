/*
 * ARouter's field injector for WebBrowserActivity: inject casts the target to that activity and
 * copies its launching intent's "url" extra into the url field, after fetching the serialization
 * service into a private field.
 */
package com.ixtavan.tata.common.webbrowser

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by name to inject the activity's fields
class `WebBrowserActivity$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(
                SerializationService::class.java
        )
        val targetCast: WebBrowserActivity = target as WebBrowserActivity
        targetCast.url = targetCast.intent.getStringExtra("url")
    }

    private var serializationService: SerializationService? = null
}
