/*
 * Converts GCJ-02 to WGS-84 by computing the GCJ-02 offset at the given point and subtracting it.
 * Two series give raw offsets around the origin (105, 35), and ellipsoid radii then scale those
 * offsets to degrees.
 */
package com.ixtavan.tata.common.location;

/**
 * Coordinate conversion from GCJ-02 (China's offset system, used by the location SDK) to WGS-84.
 * Points outside China are not offset and come back unchanged.
 */
public class CoordinateTransformUtil {

    private static final double PI = 3.1415926535897932384626;
    /** Semi-major axis of the Krasovsky 1940 ellipsoid. */
    private static final double A = 6378245.0;
    /** Its eccentricity squared. */
    private static final double EE = 0.00669342162296594323;

    /**
     * @return {longitude, latitude} in WGS-84
     */
    public static double[] gcj02towgs84(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        double dlat = transformLat(lng - 105.0, lat - 35.0);
        double dlng = transformLng(lng - 105.0, lat - 35.0);
        double radlat = lat / 180.0 * PI;
        double magic = Math.sin(radlat);
        // magic = 1 − e²·sin²φ, the term shared by both ellipsoid radii of curvature.
        magic = 1 - EE * magic * magic;
        double sqrtmagic = Math.sqrt(magic);
        // The meridian radius a(1−e²)/magic^1.5 turns the northward offset into degrees.
        dlat = (dlat * 180.0) / ((A * (1 - EE)) / (magic * sqrtmagic) * PI);
        // The prime vertical radius a/√magic times cos φ is the radius of the parallel, which
        // turns the eastward offset into degrees.
        dlng = (dlng * 180.0) / (A / sqrtmagic * Math.cos(radlat) * PI);
        double mglat = lat + dlat;
        double mglng = lng + dlng;
        // The offset is evaluated at the GCJ point rather than the true one, so subtracting it is
        // a one-step approximation: result = 2·input − (input + offset).
        return new double[]{lng * 2 - mglng, lat * 2 - mglat};
    }

    private static double transformLat(double lng, double lat) {
        double ret = -100.0 + 2.0 * lng + 3.0 * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lat * PI) + 40.0 * Math.sin(lat / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(lat / 12.0 * PI) + 320 * Math.sin(lat * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double lng, double lat) {
        double ret = 300.0 + lng + 2.0 * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        ret += (20.0 * Math.sin(6.0 * lng * PI) + 20.0 * Math.sin(2.0 * lng * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(lng * PI) + 40.0 * Math.sin(lng / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(lng / 12.0 * PI) + 300.0 * Math.sin(lng / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * A rectangular box, not the border, so points in neighbouring countries that fall inside it
     * are still converted.
     */
    private static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
