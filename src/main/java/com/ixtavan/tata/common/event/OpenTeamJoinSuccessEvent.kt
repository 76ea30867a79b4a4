/*
 * Carries one team IM id string as its only data.
 */
package com.ixtavan.tata.common.event

class OpenTeamJoinSuccessEvent(val teamImId: String)
