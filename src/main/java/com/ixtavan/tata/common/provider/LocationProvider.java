/*
 * Looks up the device's position in one shot and reports it through the callback. GetProviders
 * picks the GPS provider if it is enabled, else the network one, and reads that provider's last
 * known fix when fine or coarse permission is held. A cached fix is reported at once. Without one,
 * requestLocationUpdates reuses the same LocationManager and provider to register a listener whose
 * first update is reported. When no provider is enabled or neither permission is granted, the
 * callback is never called. init, openMap and stop do nothing.
 */
package com.ixtavan.tata.common.provider;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ixtavan.tata.common.location.ILocationProvider;
import com.ixtavan.tata.library.utils.Blog;

import java.util.List;

/**
 * Serves device location through ILocationProvider and is registered as an ARouter IProvider.
 * Callback.onSuccess receives longitude first, then latitude, and an empty address (the Kotlin callback takes no null).
 */
@Route(path = "/common/location")
public class LocationProvider implements ILocationProvider, IProvider {

	/**
	 * Built from the runtime class, so a subclass would log under its own simple name.
	 */
	private final String TAG = getClass().getSimpleName();

	@Override
	public void requestLocation(Context context, Callback callback) {
		Blog.i(TAG, "获取定位 - 开始");
		// invoke must run before any getter, since it is what fills the manager, provider and
		// location fields; before it they are all null.
		GetProviders getProviders = new GetProviders(context).invoke();
		Location location = getProviders.getLocation();
		// The location is null when no provider is enabled, when permission is missing, or when
		// the system has no cached fix for the chosen provider.
		if (location != null) {
			// A null callback is allowed; the fix is then only logged.
			if(callback!=null){
				callback.onSuccess(location.getLongitude(), location.getLatitude(), "");
			}
			Blog.i(TAG, "经纬度：" + location.getLongitude() + "," + location.getLatitude());
		} else {
			Blog.i(TAG, "位置信息获取失败,等待回调");
			// The same GetProviders is passed on, so updates are requested from the manager and
			// provider that the cached lookup already chose.
			requestLocationUpdates(context, getProviders,  callback);
		}
	}

	private void requestLocationUpdates(Context context, GetProviders getProviders,  Callback callback) {
		LocationManager mLocationManager = getProviders.getmLocationManager();
		String locationProvider = getProviders.getLocationProvider();
		// If permission is missing or no provider was chosen, this returns without registering
		// anything and the callback hears nothing.
		if(checkPermission(context)) {
			if (null != locationProvider) {
				// Updates come at most every 6000 ms and only after 10 m of movement. The listener
				// is removed after the first fix.
				mLocationManager.requestLocationUpdates(locationProvider, 6000, 10, new LocationListener() {

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						Blog.i(TAG, "onStatusChanged：" + provider);
					}

					@Override
					public void onProviderEnabled(String provider) {
						Blog.i(TAG, "onProviderEnabled：" + provider);
					}

					@Override
					public void onProviderDisabled(String provider) {
						Blog.i(TAG, "onProviderDisabled：" + provider);
					}

					@Override
					public void onLocationChanged(Location location) {
						Blog.i(TAG, "onLocationChanged：" + location.getLongitude() + "," + location.getLatitude());
						mLocationManager.removeUpdates(this);
						if (callback != null) {
							callback.onSuccess(location.getLongitude(), location.getLatitude(), "");
						}
					}
				});
			}
		}
	}

	private boolean checkPermission(Context context) {
		// Either permission is enough. GetProviders uses this same check before reading the cached
		// fix.
		return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void init(Context context) {
	}

	@Override
	public void openMap(Context context, double latitude, double longitude, String address) {
	}

	@Override
	public void stop() {

	}

	/**
	 * Holds the result of one provider lookup. It keeps the application context, not the context
	 * passed in, so the lookup does not reference the caller's Activity.
	 */
	private class GetProviders {
		private Context context;
		private Location location;
		private String locationProvider;
		private LocationManager mLocationManager;

		public GetProviders(Context context) {
			this.context = context.getApplicationContext();
		}

		public Location getLocation() {
			return location;
		}

		public String getLocationProvider() {
			return locationProvider;
		}

		public LocationManager getmLocationManager() {
			return mLocationManager;
		}

		/**
		 * getProviders(true) lists only enabled providers. GPS wins over network when both are
		 * enabled. If neither is enabled, locationProvider and location stay null.
		 */
		public GetProviders invoke() {
			mLocationManager = (LocationManager) context.getSystemService(context.LOCATION_SERVICE);
			List<String> providers = mLocationManager.getProviders(true);
			//挑选定位方式
			if (providers.contains(LocationManager.GPS_PROVIDER)) {
				//如果是GPS
				locationProvider = LocationManager.GPS_PROVIDER;
				Blog.i(TAG, "定位方式GPS");
			} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				//如果是网络
				locationProvider = LocationManager.NETWORK_PROVIDER;
				Blog.i(TAG, "定位方式Network");
			} else {
				Blog.i(TAG, "没有可用的位置提供器");
			}
			if (checkPermission(context)) {
				if (locationProvider != null) {
					// Returns the provider's cached fix, which may be null even with permission,
					// for example before any fix has been made.
					location = mLocationManager.getLastKnownLocation(locationProvider);
				}
			}
			return this;
		}
	}
}
