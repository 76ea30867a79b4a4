/*
 * Has no fields, so subscribers can match it only by its type.
 */
package com.ixtavan.tata.common.event

class AVCallReceiveEvent
