/*
 * Holds the ordered list of TLS probe links parsed from the common.tlslink array of an LBS
 * response and hands them out one at a time. Responses arrive through the LbsManager listener
 * registered in the constructor. When the list is empty, they are loaded lazily from preferences
 * or from the last LBS response. reserveCurrentLink moves the head link's ip:port into the
 * in-flight set and stamps the reservation with the current version. onTlsProbeFinished must then
 * receive that reservation to free the key and, if the version still matches, record success. A
 * new response replaces the list, clears the success flag and bumps the version, and every public
 * instance method is synchronized on the cache.
 */
package com.netease.nimlib.push.tls;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.util.CollectionUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TLS 预探测链接缓存，负责解析 LBS 响应中的 tlslink 并按顺序消费。
 */
public class TlsLinkCache {

    /**
     * Lazily created singleton, guarded by the class lock of getInstance.
     */
    private static TlsLinkCache instance;
    /** 只保存尚未预留探测的链接。 */
    private final List<TlsLinkAddress> addresses = new ArrayList<>();
    /** 正在探测的 host:port，用于避免重复探测同一链路。 */
    private final Set<Pair<String, Integer>> probingLinks = new HashSet<>();
    /** 是否已经有一个 TLS 探测链接探测成功，成功后不再从缓存中补发新链接。 */
    private boolean probeSucceeded = false;
    /** 是否已经加载过 LBS 配置（含本地缓存），用于区分等待配置和配置明确为空。 */
    private boolean lbsLoaded = false;
    /** 每次刷新缓存自增，用于丢弃耗时探测完成时已经被新配置替换的旧结果。 */
    private long version = 0;
    /**
     * When false, preferences are never read or written, and loadCachedResponse never sets
     * lbsLoaded, so canProbe stays true until a response is parsed.
     */
    private final boolean persistEnabled;

    public static synchronized TlsLinkCache getInstance() {
        if (instance == null) {
            instance = new TlsLinkCache();
        }
        return instance;
    }

    private TlsLinkCache() {
        this(true, true);
    }

    /**
     * Package-private so a cache can skip listener registration and persistence; getInstance
     * enables both. A registration failure is logged and swallowed, leaving the cache to rely on
     * lazily loaded responses.
     */
    TlsLinkCache(boolean registerLbsListener, boolean persistEnabled) {
        this.persistEnabled = persistEnabled;
        if (!registerLbsListener) {
            return;
        }
        try {
            LbsManager.getInstance().addResponseListener((code, response) -> {
                NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse: " + code + " " + response));
                // Non-200 responses leave the list, flags and version untouched.
                if (code != HttpURLConnection.HTTP_OK) {
                    return;
                }
                onLbsResponse(response);
            });
        } catch (Throwable e) {
            NimLog.e("TlsLinkCache", TlsLogFormatter.format("register lbs response failed"), e);
        }
    }

    /**
     * 获取下一条待探测链接，不会将其从缓存中移除。
     */
    public synchronized TlsLinkAddress getCurrentLink() {
        // After a success in the current version, no link is offered until a new response resets
        // probeSucceeded.
        if (probeSucceeded) {
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("getCurrentLink null as current tlslink config already probe succeed"));
            return null;
        }
        // The lazy load body runs at most once per instance, because lbsLoaded is only ever set to
        // true.
        if (CollectionUtils.isEmpty(addresses)) {
            loadCachedResponse();
        }
        if (!CollectionUtils.isEmpty(addresses)) {
            // The head stays in the list; its backup flag and login task id are overwritten on
            // every call, which mutates the cached object itself.
            TlsLinkAddress address = addresses.get(0);
            address.setBackup(false);
            address.setLoginTaskId(NimConfig.getLoginState().getLoginTaskId());
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("getCurrentLink: " + address.describe() + ", version=" + version));
            return address;
        }
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("getCurrentLink null"));
        return null;
    }

    public synchronized boolean canProbe() {
        if (probeSucceeded) {
            return false;
        }
        // True while no config has been loaded yet, or while links remain. False once a loaded
        // config is empty or used up, or after a success.
        return !lbsLoaded || !CollectionUtils.isEmpty(addresses);
    }

    public synchronized ProbeReservation reserveCurrentLink() {
        TlsLinkAddress address = getCurrentLink();
        if (address == null) {
            return ProbeReservation.emptyReservation(version);
        }
        Pair<String, Integer> linkKey = createLinkKey(address.ip, address.port);
        if (probingLinks.contains(linkKey)) {
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("reserveCurrentLink skip duplicate probing link: " + address.describe()));
            return ProbeReservation.duplicateLink(address, version);
        }
        probingLinks.add(linkKey);
        // The link is consumed once it is reserved, so a failed probe does not put it back; the
        // next call offers the following link.
        addresses.remove(0);
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("remove reserved tlslink: " + address.describe()));
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("reserveCurrentLink success: " + address.describe() + ", version=" + version));
        return ProbeReservation.reserveLink(address, version);
    }

    private void loadCachedResponse() {
        if (!persistEnabled || lbsLoaded) {
            return;
        }
        // Set before reading, so an empty or unparsable stored value still counts as loaded and
        // canProbe can return false for an empty list.
        lbsLoaded = true;
        String response = com.netease.nimlib.biz.BizPreferences.getPreferences().getString(getCacheKey(), "");
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse from tls cache:" + response));
        if (TextUtils.isEmpty(response)) {
            // Falls back to the last response LbsManager holds when nothing was persisted under
            // this app key.
            response = LbsManager.getInstance().getLastResponse();
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse from last lbs response:" + response));
        }
        if (!TextUtils.isEmpty(response)) {
            onLbsResponse(response);
        }
    }

    public synchronized void onLbsResponse(String response) {
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse:" + response));
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse before update:" + CollectionUtils.size(addresses)));
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject common = jsonObject.optJSONObject("common");
            JSONArray tlsLinks = common == null ? null : common.optJSONArray("tlslink");
            // A response without common.tlslink counts as an explicit empty config: the list is
            // cleared and the version still advances.
            if (tlsLinks == null) {
                NimLog.e("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse tlslink is null, update as empty config"));
                tlsLinks = new JSONArray();
            }
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse tlslink count:" + tlsLinks.length()));

            List<TlsLinkAddress> latestAddresses = new ArrayList<>();
            for (int i = 0; i < tlsLinks.length(); i++) {
                TlsLinkAddress address = new TlsLinkAddress(tlsLinks.getString(i));
                // Entries that fail isValid or have a non-positive port are dropped, and the
                // remaining ones keep their array order.
                if (!address.isValid() || address.port <= 0) {
                    NimLog.e("TlsLinkCache", TlsLogFormatter.format("skip invalid tlslink: " + tlsLinks.optString(i)));
                    continue;
                }
                NimLog.d("TlsLinkCache", TlsLogFormatter.format("parse tlslink success: " + address.describe()));
                latestAddresses.add(address);
            }

            // The list is swapped only after the whole array has parsed. A JSON error, including a
            // null response, is caught and leaves the list, flags and version unchanged, and
            // nothing is persisted.
            addresses.clear();
            addresses.addAll(latestAddresses);
            lbsLoaded = true;
            probeSucceeded = false;
            // Reservations handed out before this point become stale, so their results are
            // ignored. probingLinks is not cleared, so a host:port still in flight also blocks a
            // duplicate reservation from the new list.
            version++;
            if (persistEnabled) {
                // The raw response, not the filtered list, is written synchronously with commit
                // while the lock is held.
                com.netease.nimlib.biz.BizPreferences.getPreferences().edit()
                        .putString(getCacheKey(), response)
                        .commit();
            }
        } catch (Throwable e) {
            NimLog.e("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse:" + response), e);
        }
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("onGetLbsResponse after update:" + CollectionUtils.size(addresses) + ", version=" + version));
    }

    public synchronized void onTlsProbeFinished(ProbeReservation probeReservation, boolean success) {
        // Empty reservations carry no link and hold no key, so there is nothing to release.
        if (probeReservation == null || probeReservation.link == null) {
            return;
        }
        Pair<String, Integer> linkKey = createLinkKey(probeReservation.link.ip, probeReservation.link.port);
        // The key is freed before the version check, so even a stale probe releases its host:port.
        probingLinks.remove(linkKey);
        // Example: a link reserved at version 3 finishes after a refresh moved the version to 4;
        // since 3 != 4, its success is not recorded.
        if (probeReservation.reservationVersion != version) {
            NimLog.d("TlsLinkCache", TlsLogFormatter.format("ignore old tls probe finish, reservationVersion=" + probeReservation.reservationVersion + ", currentVersion=" + version));
            return;
        }
        if (success) {
            // 探测成功后仅在当前版本内短路后续缓存链接，配置刷新后允许重新探测。
            probeSucceeded = true;
        }
        NimLog.d("TlsLinkCache", TlsLogFormatter.format("onTlsLinkProbeFinished: success=" + success
                + ", address=" + probeReservation.link.describe()
                + ", remain=" + CollectionUtils.size(addresses) + ", version=" + version));
    }

    private static String getCacheKey() {
        // Keyed per app key, so responses for different app keys are stored separately.
        return "TLS_CachedLbsResponse_" + NimConfig.getAppKey();
    }

    private static Pair<String, Integer> createLinkKey(String ip, int port) {
        // Pair equality compares both members with equals, so keys match by ip string and port
        // value.
        return new Pair<>(ip, port);
    }

    /**
     * Result of reserveCurrentLink. Reserved means the caller owns the link and must report back;
     * duplicate means another probe holds the same host:port; a null link with neither flag means
     * nothing was available. The version is captured at creation for the staleness check.
     */
    public static class ProbeReservation {
        private final TlsLinkAddress link;
        private final long reservationVersion;
        private final boolean reserved;
        private final boolean duplicate;

        private ProbeReservation(TlsLinkAddress link, long reservationVersion, boolean reserved, boolean duplicate) {
            this.link = link;
            this.reservationVersion = reservationVersion;
            this.reserved = reserved;
            this.duplicate = duplicate;
        }

        static ProbeReservation reserveLink(TlsLinkAddress link, long reservationVersion) {
            return new ProbeReservation(link, reservationVersion, true, false);
        }

        static ProbeReservation duplicateLink(TlsLinkAddress link, long reservationVersion) {
            return new ProbeReservation(link, reservationVersion, false, true);
        }

        static ProbeReservation emptyReservation(long reservationVersion) {
            return new ProbeReservation(null, reservationVersion, false, false);
        }

        public TlsLinkAddress getLink() {
            return link;
        }

        public boolean isReserved() {
            return reserved;
        }
    }
}
