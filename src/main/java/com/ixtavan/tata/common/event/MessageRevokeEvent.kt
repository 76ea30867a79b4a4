/*
 * Carries a single uuid string and no other data or logic.
 */
package com.ixtavan.tata.common.event

class MessageRevokeEvent(val uuid: String)
