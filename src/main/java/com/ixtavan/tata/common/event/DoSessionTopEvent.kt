/*
 * Holds an id string plus an integer session type, both read-only.
 */
package com.ixtavan.tata.common.event

class DoSessionTopEvent(val id: String, val sessionType: Int)
