/*
 * Callback contract for receiving a boolean each time an active state changes.
 */
package com.ixtavan.tata.library.utils

interface AppActiveChangeListener {
    fun onActiveChanged(active: Boolean)
}
