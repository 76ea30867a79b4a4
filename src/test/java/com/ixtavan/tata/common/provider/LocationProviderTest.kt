/*
 * Checks the location provider found on the ARouter route LOCATION_PROVIDER against Robolectric's
 * LocationManager. The request helper grants fine location, enables GPS and asks for a location,
 * collecting each answer. A stored last-known fix must answer at once. Without one, the first
 * simulated update answers once the main looper runs. The request is then removed, so no GPS
 * request remains.
 */
package com.ixtavan.tata.common.provider

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.location.ILocationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(LocationManager::class.java)
    /**
     * Each answer is stored as (longitude, latitude, address). These tests expect an empty
     * address.
     */
    private val answers = ArrayList<Triple<Double, Double, String>>()

    /** The provider on its route, asked by a Kotlin caller. */
    private fun request() {
        // Permission and an enabled GPS provider are set up on every request, before the provider
        // is asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val provider = ARouter.getInstance().build(RouterPath.LOCATION_PROVIDER).navigation() as ILocationProvider
        provider.requestLocation(app, object : ILocationProvider.Callback {
            override fun onSuccess(longitude: Double, latitude: Double, address: String) {
                answers += Triple(longitude, latitude, address)
            }
        })
    }

    /**
     * A GPS fix with a time and an accuracy set. Its arguments take longitude first.
     */
    private fun fix(longitude: Double, latitude: Double) =
        Location(LocationManager.GPS_PROVIDER).apply { this.longitude = longitude; this.latitude = latitude; time = 1; accuracy = 5f }

    @Test
    fun lastKnownFixAnswersAtOnce() {
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(116.4, 39.9))
        request()
        // Exactly one answer, with the fix's coordinates and an empty address.
        assertEquals(listOf(Triple(116.4, 39.9, "")), answers)
    }

    @Test
    fun withoutAFixTheNextUpdateAnswers() {
        request()
        // With no last fix, nothing answers until an update arrives.
        assertEquals(0, answers.size)
        shadowOf(manager).simulateLocation(fix(121.5, 31.2))
        // Updates are delivered through the main looper, so it is drained before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Triple(121.5, 31.2, "")), answers)
    }

    @Test
    fun theFirstUpdateAnswersAndEndsTheRequest() {
        request()
        shadowOf(manager).simulateLocation(fix(121.5, 31.2))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Triple(121.5, 31.2, "")), answers)
        // The request is removed after its first answer.
        assertEquals(0, shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).size)
    }
}
