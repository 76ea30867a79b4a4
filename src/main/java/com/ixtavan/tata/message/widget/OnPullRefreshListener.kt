/*
 * Callback with a single onRefresh hook for pull-to-refresh.
 */
package com.ixtavan.tata.message.widget

interface OnPullRefreshListener {
    fun onRefresh()
}
