package com.ixtavan.tata.common.event

/**
 * Carries no data: asks for the init status of the sessions to be checked.
 */
class SessionInitStatusCheckEvent
