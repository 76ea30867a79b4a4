/*
 * Carries the RecentContact that this deletion event refers to.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.RecentContact

class DeleteRecentContactEvent(
  val recentContact: RecentContact
)
