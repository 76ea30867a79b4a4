/*
 * Singleton that wraps a LocationService for one-shot location requests. requestLocation queues a
 * callback and starts the service with the shared listener. The first location received runs
 * onResult, which vets it with checkResult, converts the coordinates through
 * CoordinateTransformUtil and notifies the queued callbacks. onResult then clears the list,
 * unregisters the listener and stops the service. SDK diagnostic messages only produce log lines.
 */
package com.ixtavan.tata.common.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ToastUtils;

import java.util.ArrayList;

public class BaiduLocationProvider implements ILocationProvider {

    private static final String TAG = "BaiduLocationProvider";

    private static BaiduLocationProvider INSTANCE;
    private LocationService locationService;
    /**
     * Callbacks waiting for the next location. requestLocation fills it, and onResult or stop
     * empties it.
     */
    private final ArrayList<Callback> callbackList = new ArrayList<>();

    @Override
    public void stop() {
        if (locationService != null) {
            locationService.stop();
            callbackList.clear();
        }
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized BaiduLocationProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BaiduLocationProvider();
        }
        return INSTANCE;
    }

    private BaiduLocationProvider() {
    }

    /**
     * One listener object serves every request, so unregisterListener in onResult removes the same
     * listener that requestLocation registered.
     */
    final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(final BDLocation bdLocation) {
            Blog.d(TAG, "onReceiveLocation: bdLocation==" + bdLocation);
            onResult(bdLocation);
        }

        @Override
        public void onLocDiagnosticMessage(int locType, int diagnosticType, String message) {
            super.onLocDiagnosticMessage(locType, diagnosticType, message);
            BaiduLocationProvider.onLocDiagnosticMessage(locType, diagnosticType, message);
        }
    };


    /**
     * Appends fixed text chosen by the locType and diagnosticType pair, followed by the SDK
     * message. An unmatched pair leaves only the prefix. The result goes only to the debug log.
     */
    public static void onLocDiagnosticMessage(int locType, int diagnosticType, String message) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("诊断结果: ");
        if (locType == 161) {
            if (diagnosticType == 1) {
                sb.append("网络定位成功，没有开启GPS，建议打开GPS会更好");
                sb.append("\n" + message);
            } else if (diagnosticType == 2) {
                sb.append("网络定位成功，没有开启Wi-Fi，建议打开Wi-Fi会更好");
                sb.append("\n" + message);
            }
        } else if (locType == 67) {
            if (diagnosticType == 3) {
                sb.append("定位失败，请您检查您的网络状态");
                sb.append("\n" + message);
            }
        } else if (locType == 62) {
            if (diagnosticType == 4) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + message);
            } else if (diagnosticType == 5) {
                sb.append("定位失败，无法获取有效定位依据，请检查运营商网络或者Wi-Fi网络是否正常开启，尝试重新请求定位");
                sb.append(message);
            } else if (diagnosticType == 6) {
                sb.append("定位失败，无法获取有效定位依据，请尝试插入一张sim卡或打开Wi-Fi重试");
                sb.append("\n" + message);
            } else if (diagnosticType == 7) {
                sb.append("定位失败，飞行模式下无法获取有效定位依据，请关闭飞行模式重试");
                sb.append("\n" + message);
            } else if (diagnosticType == 9) {
                sb.append("定位失败，无法获取任何有效定位依据");
                sb.append("\n" + message);
            }
        } else if (locType == 167) {
            if (diagnosticType == 8) {
                sb.append("定位失败，请确认您定位的开关打开状态，是否赋予APP定位权限");
                sb.append("\n" + message);
            }
        }
        Blog.d(TAG, "onLocDiagnosticMessage: type=" + locType + ", message=" + sb.toString());
    }


    /**
     * Returns false for null. Otherwise it returns false, after showing a toast, only when the
     * mock probability equals 3 and the anti-cheat bypass below does not apply. Every other
     * location passes.
     */
    public static boolean checkResult(BDLocation l) {
        if (l == null) {
            Blog.d(TAG, "bdLocation == null");
            return false;
        } else {
            Blog.d(TAG, "checkResult cj02= " + l.getLongitude() + "," + l.getLatitude() + ",locationID=" + l.getLocationID());
        }

        int noCheat = l.getMockGpsStrategy();
        int mock = l.getMockGpsProbability();// 虚假概率仅供参考
        Blog.d(TAG, "MockGpsProbability: " + mock + ",strategy=" + noCheat);
        // Details of the real location are read only for logging here and do not affect the
        // result.
        BDLocation location = l.getReallLocation();
        if (l.getMockGpsStrategy() > 0 && location != null) {
            double dis = l.getDisToRealLocation();
            int type = location.getLocType();
            long time = location.getTime();
            double realLat = location.getLatitude();
            double realLng = location.getLongitude();
            String coor = location.getCoorType();
            Blog.d(TAG, "mock dis = " + dis + " realLat=" + realLat + " realLng=" + realLng);
        }

        // With anti-cheat disabled or a dev APK type, every non-null location passes regardless of
        // its mock probability.
        if (RockUtils.disableGpsAntiCheat() || AppConfig.versionInfo.getApkType().equals("dev")) {
            Blog.d(TAG, "disableGpsAntiCheat return true");
            return true;
        }


        if (mock != 3) {//非概率高的情况，认为是正常数据，进入业务逻辑
            return true;
        }
        Blog.d(TAG, "gps定位高概率作弊 return false");
        ToastUtils.showToast("当前定位信息异常，无法使用移动打卡功能，请检查手机相关设置，如有疑问可在“帮助与反馈”中咨询");
        return false;
    }

    @Override
    public synchronized void requestLocation(Context context, Callback callback) {
        if (locationService == null) {
            locationService = new LocationService(context.getApplicationContext());
        }
        // Callbacks accumulate until the next location arrives, and each call registers the
        // listener and starts the service again.
        callbackList.add(callback);
        locationService.registerListener(locationListener);
        locationService.start();
        Blog.d(TAG, "locationService.start()");
    }

    @Override
    public void openMap(Context context, double lat, double lng, String address) {
    }

    private synchronized void onResult(BDLocation bdLocation) {
        if (checkResult(bdLocation)) {
            double lng = 0, lat = 0;
            // A locType of 167 leaves lng and lat at 0, and callbacks still receive onSuccess with
            // 0, 0.
            if (bdLocation != null && bdLocation.getLocType() != 167) {
                double[] cj02 = new double[]{
                        bdLocation.getLongitude(), bdLocation.getLatitude()
                };
                double[] wgs84 = CoordinateTransformUtil.gcj02towgs84(cj02[0], cj02[1]);
                lng = wgs84[0];
                lat = wgs84[1];
            }
            Blog.d(TAG, "onResult wgs84= " + lng + "," + lat);
            for (Callback callback : callbackList) {
                Blog.d(TAG, "onResult: " + callback);
                // Null entries in the list are skipped rather than failing the loop.
                if (callback != null) {
                    callback.onSuccess(lng, lat, "");
                }
            }
        }
        // Runs whether or not checkResult passed, so any single location ends the request.
        // Callbacks waiting on a rejected location are discarded without a call.
        callbackList.clear();
        locationService.unregisterListener(locationListener);
        Blog.d(TAG, "locationService.stop()");
        locationService.stop();
    }
}
