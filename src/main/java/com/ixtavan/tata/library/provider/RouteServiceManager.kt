/*
 * Looks up ARouter provider services either by route path or by interface class. Both lookups
 * print any exception and return null instead of throwing.
 */
package com.ixtavan.tata.library.provider

import android.text.TextUtils
import com.alibaba.android.arouter.facade.template.IProvider
import com.alibaba.android.arouter.launcher.ARouter

object RouteServiceManager {
    fun <T : IProvider> provide(clz: Class<T>, path: String?): T? {
        var service: T? = null
        // A null or empty path skips navigation and yields null.
        if (!TextUtils.isEmpty(path)) {
            try {
                // A null or non-IProvider result makes the cast throw, and the catch turns that
                // into null. The cast to T is unchecked, so a type that does not match clz fails
                // only at the caller.
                service = ARouter.getInstance().build(path).navigation() as IProvider as T
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return service
    }

    fun <T : IProvider> provide(clz: Class<T>): T? {
        var service: T? = null
        try {
            service = ARouter.getInstance().navigation(clz)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return service
    }
}
