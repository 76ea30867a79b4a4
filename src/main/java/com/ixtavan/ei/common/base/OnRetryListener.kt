/*
 * One-method callback interface; implementers put their retry handling in onRetry.
 */
package com.ixtavan.ei.common.base

interface OnRetryListener {
    fun onRetry()
}
