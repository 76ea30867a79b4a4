/*
 * Empty class; with no state, every instance is interchangeable by type.
 */
package com.ixtavan.tata.common.event

class NotificationNotifyEvent
