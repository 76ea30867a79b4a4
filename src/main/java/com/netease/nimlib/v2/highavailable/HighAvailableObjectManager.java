/*
 * Lazily builds one native high-availability object for a subclass, once the shared
 * HighAvailableObjectInitor reports success, then hooks its HTTP request tracker to the SDK report
 * pipeline. init is the entry point: it returns early when already initialized, creates the object
 * under the instance lock, and reports the outcome to the caller's callback outside that lock. Any
 * failure resets all cached state so that a later init can try again. registerConnectionQuery
 * needs a created object and lets the native side ask for the current network type.
 */
package com.netease.nimlib.v2.highavailable;

import com.netease.nim.highavailable.HighAvailableLBSService;
import com.netease.nim.highavailable.HighAvailableNetworkCallback;
import com.netease.nim.highavailable.HighAvailableNetworkCommunicator;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableTrackerCallback;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.highavailable.HighAvailableObjectInitor;
import com.netease.nimlib.highavailable.HighAvailableTrackerRegistry;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.utils.NetworkUtils;
import com.netease.nimlib.utils.StringUtils;

import org.json.JSONObject;

abstract class HighAvailableObjectManager {
    /**
     * Written before initialized is set to true; because both are volatile, a reader that sees
     * initialized as true also sees this object.
     */
    private volatile HighAvailableObject haObject;
    private HighAvailableNetworkCommunicator networkCommunicator;
    private HighAvailableLBSService lbsService;
    protected volatile boolean initialized = false;
    private volatile boolean connectionQueryReady = false;


    protected void init(String outerTag, final HighAvailableObjectInitor.InitResultCallback callback) {
        // Fast path outside the lock. A race with an init already in flight is settled by the
        // second check inside the synchronized block.
        if (initialized) {
            notifyResult(callback, true);
            return;
        }
        HighAvailableObjectInitor.init(outerTag, success -> {
            boolean finalSuccess = false;
            // On failure, state is reset only if no other init has succeeded meanwhile, so a late
            // failure cannot undo a working object.
            if (!success) {
                NimLog.warn("V2HighAvailableObjectManager", "V2 HighAvailable Initor failed, skip native object creation, " + "source=" + outerTag);
                resetIfNotInitialized();
                notifyResult(callback, false);
                return;
            }
            synchronized (this) {
                NimLog.info("V2HighAvailableObjectManager", "HighAvailable init result, source=" + outerTag
                        + ", appKey=" + NimConfig.getAppKey() + ", isInit=" + initialized);
                if (initialized) {
                    NimLog.info("V2HighAvailableObjectManager", "V2 HighAvailable already init, skip " + "createHAvailableObject");
                    finalSuccess = true;
                } else {
                    try {
                        HighAvailableObject haObject = createHAvailableObject();
                        // A null object is turned into an exception so that it takes the same
                        // reset path as a thrown error.
                        if (haObject == null) {
                            throw new IllegalStateException("createHAvailableObject returned null");
                        }
                        this.haObject = haObject;
                        registerHavTracker();
                        // initialized is set last, after the object and tracker are in place, so
                        // the fast path never reports success for a half-built manager.
                        initialized = true;
                        finalSuccess = true;
                    } catch (Throwable t) {
                        NimLog.e("V2HighAvailableObjectManager", "create V2 HighAvailableObject error, " + "source=" + outerTag, t);
                        reset();
                    }
                }
            }
            // The callback runs after the lock is released, so callback code cannot hold up other
            // init calls on this instance.
            notifyResult(callback, finalSuccess);
        });
    }

    private synchronized void resetIfNotInitialized() {
        if (!initialized) {
            reset();
        }
    }

    private synchronized void reset() {
        haObject = null;
        networkCommunicator = null;
        lbsService = null;
        connectionQueryReady = false;
        initialized = false;
    }

    /**
     * Callback exceptions are logged and swallowed so they cannot escape into the initializer.
     */
    private void notifyResult(HighAvailableObjectInitor.InitResultCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(success);
        } catch (Throwable t) {
            NimLog.e("V2HighAvailableObjectManager", "V2 HighAvailable manager callback error, " + "success=" + success, t);
        }
    }

    protected abstract HighAvailableObject createHAvailableObject();

    //注册havhttp埋点回调
    private void registerHavTracker() {
        // Empty reports are dropped and unparsable JSON is logged. Any error while hooking the
        // tracker is logged rather than thrown, so init still marks itself initialized.
        try {
            if (haObject == null) {
                return;
            }
            haObject.getHighAvailableTracker().setHavHttpRequestTracker(new HighAvailableTrackerCallback() {
                @Override
                public void onHavHttpRequestTrackerReport(String jsonReport) {
                    if (StringUtils.isEmpty(jsonReport)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(jsonReport);
                        ReportManager.getInstance().report(jsonObject);
                    } catch (Throwable t) {
                        NimLog.e("V2HighAvailableObjectManager", "onHavHttpRequestTrackerReport error", t);
                    }

                }
            });
            // The shared registry is marked only after setHavHttpRequestTracker returned without
            // error.
            HighAvailableTrackerRegistry.setTrackerRegistered(true);
            NimLog.d("V2HighAvailableObjectManager", "registerHavHttpRequestTracker success");
        } catch (Throwable t) {
            NimLog.e("V2HighAvailableObjectManager", "registerHavHttpRequestTracker error", t);
        }
    }

    /**
     * Must run after a successful init, because it dereferences the object. The query is set only
     * while networkCommunicator is null, so repeated calls register once; reset clears the field,
     * which allows a fresh registration on a new object.
     */
    protected void registerConnectionQuery() {
        if (networkCommunicator == null) {
            networkCommunicator = haObject.getHighAvailableNetworkCommunicator();
            networkCommunicator.setConnectionTypeQuery(new HighAvailableNetworkCallback() {
                @Override
                public int queryConnectionType() {
                    // Checks Wi-Fi first, then cellular, then no connection, and treats any other
                    // connected state as unknown. The enum ordinal is what gets returned, so the
                    // native side depends on the order of the constants.
                    HighAvailableNetworkCommunicator.ConnectionType connectionType;
                    if (NetworkUtils.isWifiConnected(NimConfig.getContext())) {
                        connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_WIFI;
                    } else if (NetworkUtils.isXgConnected(NimConfig.getContext())) {
                        connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_XG;
                    } else if (!NetworkUtils.isNetworkConnected(NimConfig.getContext())) {
                        connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_NONE;
                    } else {
                        connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_UNKNOWN;
                    }
                    return connectionType.ordinal();
                }
            });
        }
    }

}
