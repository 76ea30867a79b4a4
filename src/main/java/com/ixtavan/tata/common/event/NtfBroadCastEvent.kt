/*
 * Carries a method name plus optional untyped arguments, which default to null.
 */
package com.ixtavan.tata.common.event

class NtfBroadCastEvent(val method: String, val arguments: Any? = null) {
    override fun toString(): String {
        return "NtfBroadCastEvent(method='$method', arguments=$arguments)"
    }
}
