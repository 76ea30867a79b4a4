package com.ixtavan.tata.common.event

/**
 * The stored customer greeting was updated; an empty customerYxUserId applies to every session.
 */
class TataCustomerGreetingDidUpdateEvent(val customerYxUserId: String?)
