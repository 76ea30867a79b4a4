/*
 * Pairs a version number with the network snapshot recorded for it.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal data class HttpNetworkTransition(val version: Long, val snapshot: HttpNetworkSnapshot)
