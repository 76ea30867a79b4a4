/*
 * Carries one integer count, named selectMessageSize, as its only field.
 */
package com.ixtavan.tata.common.event

class SelectMoreMessageEvent(val selectMessageSize: Int)
