// Stand-in for Baidu location SDK BDLocation: one location result (the stand-in client never produces a fix).
package com.baidu.location;

/**
 * Unlike the SDK's BDLocation, this has no setters, so every field keeps its initial value.
 */
public class BDLocation {
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType;
    private long time;
    private String coorType;
    private String locationID;
    private int mockGpsStrategy;
    private int mockGpsProbability;
    private double disToRealLocation;
    private BDLocation reallLocation;

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getLocType() { return locType; }
    public long getTime() { return time; }
    public String getCoorType() { return coorType; }
    public String getLocationID() { return locationID; }
    public int getMockGpsStrategy() { return mockGpsStrategy; }
    public int getMockGpsProbability() { return mockGpsProbability; }
    public double getDisToRealLocation() { return disToRealLocation; }
    public BDLocation getReallLocation() { return reallLocation; }
}
