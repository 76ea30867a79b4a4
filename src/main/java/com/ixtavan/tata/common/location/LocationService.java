package com.ixtavan.tata.common.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * One location client set up for single GCJ-02 fixes (the provider converts them to WGS-84).
 */
public class LocationService {

    private final LocationClient client;

    public LocationService(Context context) {
        LocationClient locationClient;
        try {
            // The SDK declares that creating a client may throw (privacy consent not given).
            locationClient = new LocationClient(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        client = locationClient;
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
