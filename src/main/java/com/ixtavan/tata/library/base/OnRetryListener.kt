/*
 * Retry callback from the state layout; base classes route it to onRetry.
 */
package com.ixtavan.tata.library.base

interface OnRetryListener {

    //在重试时回调
    fun onRetry()

}
