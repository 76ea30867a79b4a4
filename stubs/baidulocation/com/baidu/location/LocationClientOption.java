// Stand-in for Baidu location SDK LocationClientOption: the request settings the app sets (kept, unused).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode locationMode;
    private String coorType;
    private int scanSpan;
    private boolean locationNotify;
    private boolean needAltitude;

    public void setLocationMode(LocationMode mode) { locationMode = mode; }
    public void setCoorType(String type) { coorType = type; }
    public int getScanSpan() { return scanSpan; }
    public void setScanSpan(int span) { scanSpan = span; }
    /**
     * These setters ignore their argument in this stub, whereas the Baidu SDK keeps each setting
     * in the option.
     */
    public void setIsNeedAddress(boolean b) {}
    public void setIsNeedLocationDescribe(boolean b) {}
    public void setNeedDeviceDirect(boolean b) {}
    public boolean isLocationNotify() { return locationNotify; }
    public void setLocationNotify(boolean b) { locationNotify = b; }
    public void setIgnoreKillProcess(boolean b) {}
    public void setIsNeedLocationPoiList(boolean b) {}
    public void SetIgnoreCacheException(boolean b) {}
    public void setOpenGps(boolean b) {}
    public boolean isNeedAltitude() { return needAltitude; }
    public void setNeedAltitude(boolean b) { needAltitude = b; }
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {}
}
