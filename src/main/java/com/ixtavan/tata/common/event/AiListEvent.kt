/*
 * Data class wrapping a list of recent contacts, so equality compares that list.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.RecentContact

data class AiListEvent(
  val aiList: List<RecentContact>
)
