/*
 * Carries one team id string, named teamID here, as its only field.
 */
package com.ixtavan.tata.common.event

class MessageAllMuteEvent(val teamID: String)
