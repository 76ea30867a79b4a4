/*
 * Event that carries a single boolean result and no other data.
 */
package com.ixtavan.tata.common.flutter

class ResetPasswordEvent(val result: Boolean)
