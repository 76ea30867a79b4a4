/*
 * Carries one upgrade-check result: availability, version info or null, and whether the upgrade is
 * forced.
 */
package com.ixtavan.tata.common.version

interface NewVersionCallback {

    fun onResult(hasNewVersion: Boolean, newVersionInfo: NewVersionInfo?, isForce: Boolean)

}
