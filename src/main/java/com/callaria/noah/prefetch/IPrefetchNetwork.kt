/*
 * Contract for running one request and passing its PrefetchDownloadResp to a callback.
 */
package com.callaria.noah.prefetch

interface IPrefetchNetwork {

    fun downloadData(
        url: String, method: Method?, headers: Map<String, Any>?, body: Map<String, Any?>?,
        callback: (PrefetchDownloadResp) -> Unit
    )
}
