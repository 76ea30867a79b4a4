package com.ixtavan.tata.common.event

/**
 * The session groups changed; changeType tells what changed (subscribers skip 10).
 */
class SessionGroupChangeEvent(val changeType: Int)
