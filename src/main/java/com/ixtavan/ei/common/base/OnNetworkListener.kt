/*
 * One-method callback interface; implementers put their response in onNetwork.
 */
package com.ixtavan.ei.common.base

interface OnNetworkListener {
    fun onNetwork()
}
