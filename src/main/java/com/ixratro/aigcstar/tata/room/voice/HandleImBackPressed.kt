/*
 * Reports whether the IM session named by "sessionId" is in multi-select mode, and returns true
 * only then. In that case the exit from multi-select is posted to the main thread. It reaches the
 * owner MessageFragment only if that fragment is still added, so the result returns before the
 * switch takes effect. Any exception is logged and gives false.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.utils.Blog
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nim.uikit.business.session.helper.ImSessionStateHolder

object HandleImBackPressed : ((Map<String, Any?>, Activity?) -> Boolean) {
    override fun invoke(params: Map<String, Any?>, activity: Activity?): Boolean {
        return try {
            val inMultiSelect = ImSessionStateHolder.isInMultiSelect(params["sessionId"].cast<String>())
            if (inMultiSelect) {
                AppExecutors.getInstance().mainThread().execute {
                    (ImSessionStateHolder.getOwner() as? MessageFragment)
                        ?.takeIf { it.isAdded }
                        ?.setIsMoreSelect(false)
                }
            }
            inMultiSelect
        } catch (e: Exception) {
            Blog.e("handleImBackPressed", e.message.toString())
            false
        }
    }
}
