package com.ixtavan.rock.provider

/**
 * A position sent with toggle requests, so toggles can depend on where the user is.
 */
data class LatLng(val latitude: Double, val longitude: Double)
