/*
 * Marker class with no fields, so only its type reaches receivers.
 */
package com.ixtavan.tata.common.event

class MessageTabDoubleClickEvent
