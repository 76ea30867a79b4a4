package com.ixtavan.tata.common.event

/**
 * The init status of sessions, keyed by counselor yxUserId.
 */
class SessionInitStatusResponseEvent(val statusMap: Map<String, Int>)
