/*
 * Callbacks a screen overrides to react to status views and retries.
 */
package com.ixtavan.ei.common.base

import android.view.View

interface IStatusLayout {
    fun onShowView(view: View, id: Int)
    fun onHideView(view: View, id: Int)
    fun onNetworkRetry()
    fun onRetry()
}
