/*
 * Network transitions paired with an end version and a truncation flag.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal data class HttpNetworkHistory(
    val endVersion: Long,
    val events: List<HttpNetworkTransition>,
    val truncated: Boolean,
)
