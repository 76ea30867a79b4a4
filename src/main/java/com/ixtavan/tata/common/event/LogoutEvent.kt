/*
 * Empty class with no properties, so its type alone conveys the signal.
 */
package com.ixtavan.tata.common.event

class LogoutEvent
