/*
 * Contract for reading the current network snapshot and the history after a given version.
 */
package com.netease.yunxin.kit.roomkit.impl.repository.httptrace

internal interface HttpNetworkStateProvider {
  fun snapshot(): HttpNetworkSnapshot
  fun historyAfter(version: Long): HttpNetworkHistory
}
