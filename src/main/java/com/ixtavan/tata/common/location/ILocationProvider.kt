/*
 * Declares how location sources work: requestLocation reports a point through Callback.onSuccess,
 * openMap shows a point, and stop ends the work.
 */
package com.ixtavan.tata.common.location

import android.content.Context

interface ILocationProvider {
    interface Callback {
        fun onSuccess(longitude: Double, latitude: Double, address: String)
    }

    fun requestLocation(context: Context, callback: Callback)
    fun openMap(context: Context, longitude: Double, latitude: Double, address: String)
    fun stop()
}
