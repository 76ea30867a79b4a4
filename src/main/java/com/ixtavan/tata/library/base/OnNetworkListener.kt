/*
 * Network action callback from the state layout; base classes route it to onNetworkRetry.
 */
package com.ixtavan.tata.library.base

interface OnNetworkListener {
    /**
     * 点击网络访问的时候
     */
    fun onNetwork()
}
