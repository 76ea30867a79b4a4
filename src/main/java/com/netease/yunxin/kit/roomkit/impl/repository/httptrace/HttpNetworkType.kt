/*
 * Kinds of network a snapshot can report, including NONE and NOT_AVAILABLE.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal enum class HttpNetworkType {
  WIFI,
  CELLULAR,
  ETHERNET,
  VPN,
  OTHER,
  NONE,
  NOT_AVAILABLE
}
