/*
 * Holds a read-only List reference, though a MutableList passed in can still change.
 */
package com.ixtavan.tata.common.event

class MeetingAddUserEvent(val newUserList: List<String>)
