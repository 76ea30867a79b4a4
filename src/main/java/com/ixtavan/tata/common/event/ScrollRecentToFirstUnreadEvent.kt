/*
 * Field-less marker; its class is the whole message.
 */
package com.ixtavan.tata.common.event

class ScrollRecentToFirstUnreadEvent
