/*
 * Carries one NotifyType value, the enum of update kinds, as its only field.
 */
package com.ixtavan.tata.common.event

class NotifyMainDataEvent(val type: NotifyType)
