/*
 * Serializable pair of a session id and a session type, with data-class equality.
 */
package com.ixtavan.tata.common.event

import java.io.Serializable

data class CustomMsgExtra(
  val skipSessionId: String,
  val skipSessionType: Int,
) : Serializable
