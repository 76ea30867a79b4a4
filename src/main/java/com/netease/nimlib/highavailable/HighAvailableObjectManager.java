/*
 * Lazily creates one shared HighAvailableObject per manager, wires it to Android connectivity
 * checks and to the SDK's HTTP-request reporting, and then builds an LBS service or a tool on top
 * of it. initHighAvailable is the single entry point: it runs HighAvailableObjectInitor, then,
 * under the manager's lock, creates the object through the subclass hook, publishes it and sets
 * initialized. initLbsService and initHighAvailableTool both go through that path and continue
 * only on success. Failures roll state back with reset, which clears initialized so a later call
 * tries again. Fields are volatile so getters can read them from other threads without the lock.
 */
package com.netease.nimlib.highavailable;

import android.os.Build;

import com.netease.nim.highavailable.HighAvailableLBSCallback;
import com.netease.nim.highavailable.HighAvailableLBSService;
import com.netease.nim.highavailable.HighAvailableNetworkCallback;
import com.netease.nim.highavailable.HighAvailableNetworkCommunicator;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableTrackerCallback;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nim.highavailable.enums.HAvailableAuthState;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.config.ServerAddresses;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.PushEnvironment;
import com.netease.nimlib.push.net.lbs.IpVersionPolicy;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.util.NetworkUtil;
import com.netease.nimlib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class HighAvailableObjectManager {
    /**
     * Path-like key built from the push environment's directory name, the device model made
     * file-name safe, and the app key, so the value differs per environment, device model and app
     * key.
     */
    public static final String prefix = "high_available/" + PushEnvironment.getDirectoryName() + "/" + StringUtil.toFileName(Build.MODEL) + "_" + NimConfig.getAppKey();
    /**
     * Assigned only inside the synchronized block of initHighAvailable and cleared by reset; it
     * can be non-null while initialized is still false, so readers needing a ready object check
     * both.
     */
    protected volatile HighAvailableObject highAvailableObject;
    protected volatile boolean initialized = false;
    private HighAvailableNetworkCommunicator networkCommunicator;
    private HighAvailableLBSService lbsService;
    /**
     * True only after the LBS service reports a successful init; cleared on failure and by reset.
     */
    private volatile boolean lbsReady = false;

    public boolean isInitialized() {
        return initialized;
    }

    protected void initHighAvailable(String scene, HighAvailableObjectInitor.InitResultCallback callback) {
        // Unlocked fast path; two racing callers can both get past it, which is why the flag is
        // checked again under the lock below.
        if (this.initialized) {
            notifyResult(callback, true);
            return;
        }

        HighAvailableObjectInitor.init(scene, success -> {
            boolean available = false;
            if (!success) {
                NimLog.warn("HighAvailableObjectManager", "HighAvailable Initor failed, skip native object creation, source=" + scene);
                // Resets only if nothing is initialized, so this failure does not discard an
                // object another call has already set up.
                resetIfNotInitialized();
                notifyResult(callback, false);
                return;
            }
            // Uses the same monitor as the synchronized reset methods, so creation and rollback
            // never interleave and at most one object is created while initialized is false.
            synchronized (HighAvailableObjectManager.this) {
                NimLog.debug("HighAvailableObjectManager", "HighAvailable init result, source=" + scene + ", appKey=" + NimConfig.getAppKey() + ", isInit=" + this.initialized);
                if (this.initialized) {
                    NimLog.debug("HighAvailableObjectManager", "HighAvailable already init, skip createHAvailableObject");
                    available = true;
                } else {
                    try {
                        HighAvailableObject object = createHighAvailableObject();
                        // A null object or communicator is turned into an exception so both cases
                        // take the same rollback path in the catch block.
                        if (object == null) {
                            throw new IllegalStateException("createHAvailableObject returned null");
                        }
                        HighAvailableNetworkCommunicator communicator = object.getHighAvailableNetworkCommunicator();
                        if (communicator == null) {
                            throw new IllegalStateException("getHighAvailableNetworkCommunicator returned null");
                        }
                        // Wi-Fi is checked before mobile; NONE is reported only when neither
                        // matches and the device is not connected, and UNKNOWN covers a connection
                        // that is neither Wi-Fi nor mobile.
                        communicator.setConnectionTypeQuery(new HighAvailableNetworkCallback() {
                            @Override
                            public int queryConnectionType() {
                                HighAvailableNetworkCommunicator.ConnectionType connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_UNKNOWN;
                                if (NetworkUtil.isWifi(NimConfig.getContext())) {
                                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_WIFI;
                                } else if (NetworkUtil.isMobile(NimConfig.getContext())) {
                                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_XG;
                                } else if (!NetworkUtil.isConnected(NimConfig.getContext())) {
                                    connectionType = HighAvailableNetworkCommunicator.ConnectionType.CONNECTION_NONE;
                                }
                                // The enum's ordinal is the value returned, so reordering the
                                // ConnectionType constants would change what the communicator
                                // receives.
                                return connectionType.ordinal();
                            }
                        });
                        // The object is published before the initialized flag is set.
                        HighAvailableObjectManager.this.highAvailableObject = object;
                        HighAvailableObjectManager.this.networkCommunicator = communicator;
                        // Must follow publication because it reads this.highAvailableObject; its
                        // own failures are logged and swallowed, so they do not stop
                        // initialization.
                        registerHavHttpRequestTracker();
                        // Set last, so a reader that sees initialized as true also sees the object
                        // and communicator assigned above.
                        HighAvailableObjectManager.this.initialized = true;
                        available = true;
                    } catch (Throwable e) {
                        NimLog.error("HighAvailableObjectManager", "create HighAvailableObject error, source=" + scene, e);
                        // Clears anything assigned before the failure, such as an object published
                        // without its flag, so a later call starts over.
                        reset();
                    }
                }
            }
            // Called after leaving the lock, so callback code never runs while holding the
            // manager's monitor.
            notifyResult(callback, available);
        });
    }

    private synchronized void resetIfNotInitialized() {
        if (!this.initialized) {
            reset();
        }
    }

    private synchronized void reset() {
        this.highAvailableObject = null;
        this.networkCommunicator = null;
        this.lbsService = null;
        this.lbsReady = false;
        this.initialized = false;
    }

    /**
     * Null callbacks are allowed; exceptions thrown by the callback are logged and not propagated
     * into the init path.
     */
    private void notifyResult(HighAvailableObjectInitor.InitResultCallback callback, boolean available) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(available);
        } catch (Throwable e) {
            NimLog.error("HighAvailableObjectManager", "HighAvailable manager callback error, success=" + available, e);
        }
    }

    /**
     * success is used only in the log message; the callback is invoked the same way after success
     * and after failure.
     */
    private void notifyVoidCallback(com.netease.nim.highavailable.HighAvailableVoidCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        try {
            callback.onCallBack();
        } catch (Throwable e) {
            NimLog.error("HighAvailableObjectManager", "HighAvailable void callback error, success=" + success, e);
        }
    }

    /**
     * Forwards non-empty JSON reports from the tracker to ReportManager; a malformed string fails
     * JSONObject parsing and is only logged. The registry flag is set only if installing the
     * tracker did not throw.
     */
    private void registerHavHttpRequestTracker() {
        try {
            HighAvailableObject highAvailableObject = this.highAvailableObject;
            if (highAvailableObject == null) {
                return;
            }
            highAvailableObject.getHighAvailableTracker().setHavHttpRequestTracker(new HighAvailableTrackerCallback() {
                @Override
                public void onHavHttpRequestTrackerReport(String jsonString) {
                    if (StringUtil.isEmpty((CharSequence) jsonString)) {
                        return;
                    }
                    try {
                        ReportManager.getInstance().reportHavHttpRequest(new JSONObject(jsonString));
                    } catch (Throwable e) {
                        NimLog.error("HighAvailableObjectManager", "onHavHttpRequestTrackerReport error", e);
                    }
                }
            });
            HighAvailableTrackerRegistry.setTrackerRegistered(true);
            NimLog.debug("HighAvailableObjectManager", "registerHavHttpRequestTracker success");
        } catch (Throwable e) {
            NimLog.error("HighAvailableObjectManager", "registerHavHttpRequestTracker error", e);
        }
    }

    public HighAvailableObject getHighAvailableObject() {
        return this.highAvailableObject;
    }

    /**
     * Returns null until initialization has finished, or when the object throws, so callers must
     * handle null.
     */
    public HighAvailableTool getHighAvailableTool() {
        HighAvailableObject highAvailableObject = this.highAvailableObject;
        if (!this.initialized || highAvailableObject == null) {
            return null;
        }
        try {
            return highAvailableObject.getHighAvailableTool();
        } catch (Throwable e) {
            NimLog.error("HighAvailableObjectManager", "get HighAvailableTool error", e);
            return null;
        }
    }

    public boolean isLbsReady() {
        return this.lbsReady;
    }

    /**
     * Runs under scene V1_LBS; the caller's callback gets false if base init fails or starting the
     * service throws, and otherwise receives the service's own init result.
     */
    public void initLbsService(HighAvailableLBSCallback callback) {
        initHighAvailable("V1_LBS", success -> {
            if (!success) {
                NimLog.warn("HighAvailableObjectManager", "initLBSService skipped because HighAvailable init failed");
                notifyLbsCallback(callback, false);
                return;
            }
            try {
                startLbsService(callback);
            } catch (Throwable e) {
                NimLog.error("HighAvailableObjectManager", "initLBSService error", e);
                // Drops any service assigned before the exception so getLbsService and isLbsReady
                // do not expose a half-started service.
                this.lbsService = null;
                this.lbsReady = false;
                notifyLbsCallback(callback, false);
            }
        });
    }

    private void notifyLbsCallback(HighAvailableLBSCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        try {
            callback.onInitCallback(success);
        } catch (Throwable e) {
            NimLog.error("HighAvailableObjectManager", "LBS init callback error, success=" + success, e);
        }
    }

    public HighAvailableLBSService getLbsService() {
        return lbsService;
    }

    /**
     * Reached only after initHighAvailable reported success, so highAvailableObject is expected to
     * be set; if reset has cleared it meanwhile, the resulting exception is caught in
     * initLbsService.
     */
    private void startLbsService(HighAvailableLBSCallback callback) {
        String normalLbsMain = ServerAddresses.getLbsMain();
        // Backup lists fall back to a one-element list holding the main address when the
        // configured list is empty; for example, no LBS backups gives [lbsMain].
        List<String> normalLbsBackup = copyOrDefault(ServerAddresses.getLbsBackup(), normalLbsMain);
        String policyLink = ServerAddresses.getDefaultLink();
        List<String> policyLinkBackup = copyOrDefault(ServerAddresses.getLinkBackup(), policyLink);
        String policyLinkIpv6 = ServerAddresses.getDefaultLinkIpv6();
        HighAvailableLBSService.AddressFamily addressFamily = IpVersionPolicy.getCurrent().toAddressFamily();
        // Mix when mixed links are enabled in NimConfig, Normal otherwise.
        HighAvailableLBSService.LinkVersionType linkVersionType = com.netease.nimlib.NimConfig.isMixLinkEnabled() ? HighAvailableLBSService.LinkVersionType.Mix : HighAvailableLBSService.LinkVersionType.Normal;
        boolean dualStack = com.netease.nimlib.abtest.ABTestConfig.isDualStackEnabled();
        HighAvailableLBSService.HighAvailableLBSSettings lbsSettings = new HighAvailableLBSService.HighAvailableLBSSettings(true, normalLbsMain, normalLbsBackup, policyLink, policyLinkIpv6, policyLinkBackup, addressFamily, linkVersionType, dualStack);

        NimLog.debug("HighAvailableObjectManager", "usePrivate = true");
        NimLog.debug("HighAvailableObjectManager", "lbsMain = " + normalLbsMain);
        NimLog.debug("HighAvailableObjectManager", "lbsBackup = " + normalLbsBackup);
        NimLog.debug("HighAvailableObjectManager", "defaultLink = " + policyLink);
        NimLog.debug("HighAvailableObjectManager", "defaultLinkIpv6 = " + policyLinkIpv6);
        NimLog.debug("HighAvailableObjectManager", "linkBackup = " + policyLinkBackup);
        NimLog.debug("HighAvailableObjectManager", "addressFamily = " + addressFamily);
        NimLog.debug("HighAvailableObjectManager", "linkVersionType = " + linkVersionType);
        NimLog.debug("HighAvailableObjectManager", "dualStack = " + dualStack);

        // Assigned before init, so getLbsService can return it while init is pending; isLbsReady
        // stays false until the callback reports success.
        this.lbsService = this.highAvailableObject.getHighAvailableLBSService();
        // The wrapper records readiness and otherwise delegates to the caller's callback,
        // supplying an empty account id and the unlogged auth state when no callback was given.
        this.lbsService.init(lbsSettings, new HighAvailableLBSCallback() {
            @Override
            public void onInitCallback(boolean success) {
                HighAvailableObjectManager.this.lbsReady = success;
                if (!success) {
                    // A failed init drops the service so getLbsService returns null.
                    HighAvailableObjectManager.this.lbsService = null;
                }
                notifyLbsCallback(callback, success);
            }

            @Override
            public String getAccid() {
                if (callback != null) {
                    return callback.getAccid();
                }
                return "";
            }

            @Override
            public void onUpdate(int type, String message) {
                if (callback != null) {
                    callback.onUpdate(type, message);
                }
            }

            @Override
            public void onRequestError(int type, String message, String method, String url, long param1, long param2) {
                if (callback != null) {
                    callback.onRequestError(type, message, method, url, param1, param2);
                }
            }

            @Override
            public HAvailableAuthState getAuthState() {
                if (callback != null) {
                    return callback.getAuthState();
                }
                return HAvailableAuthState.kAuthState_UnLogin;
            }

            @Override
            public void onSingleRequestTrackerReport(String report) {
                if (callback != null) {
                    callback.onSingleRequestTrackerReport(report);
                }
            }
        });
    }

    /**
     * Runs under scene V1_TOOL; the callback fires whether or not initialization succeeded.
     */
    public void initHighAvailableTool(com.netease.nim.highavailable.HighAvailableVoidCallback callback) {
        initHighAvailable("V1_TOOL", success -> {
            NimLog.debug("HighAvailableObjectManager", "initHighAvailableTool completed, success=" + success);
            notifyVoidCallback(callback, success);
        });
    }

    /**
     * Always returns a new ArrayList, so the settings never share the list object returned by
     * ServerAddresses.
     */
    private static List<String> copyOrDefault(List<String> source, String defaultValue) {
        List<String> target = new ArrayList<>();
        if (!com.netease.nimlib.util.CollectionUtils.isEmpty(source)) {
            target.addAll(source);
        } else {
            target.add(defaultValue);
        }
        return target;
    }

    /**
     * Subclass hook called under the manager's lock while initialized is false; returning null or
     * throwing makes initialization fail and triggers reset.
     */
    protected abstract HighAvailableObject createHighAvailableObject();
}
