/*
 * Immutable network state stamped with a version; networkId, validated and metered may be null.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal data class HttpNetworkSnapshot(
  val version: Long,
  val networkId: String?,
  val type: HttpNetworkType,
  val validated: Boolean?,
  val metered: Boolean?
)
