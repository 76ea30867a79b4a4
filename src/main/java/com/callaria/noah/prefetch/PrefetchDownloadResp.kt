/*
 * Carries a download's status code, headers, optional body stream and message.
 */
package com.callaria.noah.prefetch

import java.io.InputStream

data class PrefetchDownloadResp(
    val code: Int,
    val header: Map<String, String>,
    val dataInput: InputStream?,
    val msg: String = ""
)
