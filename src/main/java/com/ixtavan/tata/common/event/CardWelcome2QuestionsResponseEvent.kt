/*
 * Wraps a single questions response object as the event's payload.
 */
package com.ixtavan.tata.common.event

import com.ixtavan.tata.common.utils.CardWelcome2QuestionsResponse

class CardWelcome2QuestionsResponseEvent(
  val data: CardWelcome2QuestionsResponse.QuestionsResponse
)
