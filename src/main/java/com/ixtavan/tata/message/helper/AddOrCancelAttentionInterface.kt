/*
 * Callback for the result of a follow or unfollow request.
 */
package com.ixtavan.tata.message.helper

interface AddOrCancelAttentionInterface {
    fun onSuccess(opType: Int)
    fun onFailed()
}
