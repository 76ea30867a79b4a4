/*
 * Pairs a list of strings with a RecentType for creating a conversation.
 */
package com.ixtavan.tata.common.event

import com.ixtavan.tata.common.data.RecentType

class CreateConversationEvent(
  val list: List<String>,
  val type: RecentType
)
