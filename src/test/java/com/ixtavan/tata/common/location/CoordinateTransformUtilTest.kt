/*
 * Checks gcj02towgs84 on two points. A point inside China must move back by the expected offset,
 * to within 1e-6 degrees. A point outside must come back exactly as given, with zero tolerance.
 */
package com.ixtavan.tata.common.location

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class CoordinateTransformUtilTest {

    @Test
    fun gcj02PointInChinaIsShiftedBackToWgs84() {
        // Tiananmen: GCJ-02 (116.404, 39.915) lies about 600 m north-east of its WGS-84 position.
        val wgs = CoordinateTransformUtil.gcj02towgs84(116.404, 39.915)
        assertArrayEquals(doubleArrayOf(116.3977555, 39.9135957), wgs, 1e-6)
    }

    @Test
    fun pointOutsideChinaIsUnchanged() {
        assertArrayEquals(doubleArrayOf(-0.1276, 51.5072), CoordinateTransformUtil.gcj02towgs84(-0.1276, 51.5072), 0.0)
    }
}
