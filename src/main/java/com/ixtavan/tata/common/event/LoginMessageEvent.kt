/*
 * Holds a single read-only Boolean success flag and nothing else.
 */
package com.ixtavan.tata.common.event

class LoginMessageEvent(val isSuccess: Boolean)
