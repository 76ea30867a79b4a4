/*
 * Keeps an NTP-style clock in sync with the server. refreshNow sends NtpRequests over the main
 * connection and an optional secondary channel unless a recent result is good enough. Each
 * request's timing is assembled per serial id in pendingRecords from three calls: markRequestSent,
 * markResponseReceived and handleResponse. The last two run checkRecord, which accepts the record
 * once it is valid. markRequestSent must come first, or the other two find no record and drop the
 * data. Callbacks are stored per serial id when the response arrives and removed when the record
 * completes or fails. All map and result updates happen under this object's lock.
 */
package com.netease.nimlib.ntp;

import com.netease.nimlib.biz.Connection;
import com.netease.nimlib.biz.request.ntp.NtpRequest;
import com.netease.nimlib.biz.response.BizResponse;
import com.netease.nimlib.biz.response.ntp.NtpResponse;
import com.netease.nimlib.biz.callback.RequestCallback2;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class NtpDaemon extends NtpClock {

    private final Connection connection;
    private final NtpConfig config;

    /**
     * Wall-clock time of the last result accepted through the TTL branch of checkRecord. Its start
     * value of 0 means the first valid record always passes that branch.
     */
    private long lastRefreshTime = 0;
    /**
     * Optional second connection; refreshNow also sends a request through it while it is set.
     */
    private Connection channel;

    /**
     * Counts successful responses that matched a pending record since the last reset. refreshNow
     * uses it to decide whether to skip.
     */
    private int requestCount;
    private final Map<Short, NtpRecord> pendingRecords;
    private final Map<Short, NtpCallback> callbacks;

    public NtpDaemon(Connection connection, NtpConfig config) {
        NimLog.d("NtpDaemon", "NtpDaemon " + config);
        this.connection = connection;
        this.config = config;
        this.requestCount = 0;
        pendingRecords = new HashMap<>();
        callbacks = new HashMap<>();
    }

    public void setChannel(Connection channel) {
        this.channel = channel;
    }

    public void removeChannel(Connection channel) {
        if (this.channel == channel) {
            this.channel = null;
        }
    }

    public void resetRequestCount() {
        synchronized (this) {
            requestCount = 0;
        }
    }

    public void refreshNow(NtpCallback callback, boolean forceRefresh) {
        NimLog.d("NtpDaemon", "refreshNow with callback " + callback + " forceRequest " + forceRefresh);
        long now = -1;
        boolean skip = false;
        synchronized (this) {
            // Skipping needs a cached result, no forcing, and a refresh within the TTL, plus
            // either too many requests or a cached RTT at or below bestRtt. For example, with a
            // TTL of 60000, a refresh 30000 ms ago and an RTT of 20 against a bestRtt of 50, no
            // request is sent.
            if (hasResult() && !forceRefresh
                    && System.currentTimeMillis() - lastRefreshTime <= config.getTtl()) {
                if (requestCount > config.getMaxRequestCount()) {
                    NimLog.d("NtpDaemon", "refreshNow skip as requestCount " + requestCount + " config " + config + " " + callback);
                    skip = true;
                } else if (getResult().getRecord().getRtt() <= config.getBestRtt()) {
                    NimLog.d("NtpDaemon", "refreshNow skip as best rtt: " + getResult().getRecord().getRtt()
                            + " originTimestamp " + getResult() + " config " + config + " callback " + callback);
                    skip = true;
                }
            }
            // The time is read under the lock so it matches the result the skip decision was based
            // on. The callback itself runs outside the lock.
            if (skip) {
                now = currentTime();
            }
        }

        if (skip) {
            if (callback != null) {
                callback.onSuccess(now);
            }
            return;
        }

        // 使用连接发起ntp请求，获取授时信息
        sendRequest(connection, callback);

        // The same callback goes to both requests, and each response stores it under its own
        // serial id, so it can be called once per completed request.
        Connection channel = this.channel;
        if (channel != null) {
            sendRequest(channel, callback);
        }
    }

    private void sendRequest(final Connection connection, final NtpCallback ntpCallback) {
        // A null connection sends nothing, so the callback gets no call from this path.
        if (connection == null) {
            return;
        }
        final NtpRequest request = new NtpRequest();
        connection.send(new RequestCallback2(request) {
            @Override
            public void onResponse(BizResponse bizResponse) {
                synchronized (NtpDaemon.this) {
                    NtpResponse response = (NtpResponse) bizResponse;
                    if (bizResponse.isSuccess()) {
                        NimLog.d("NtpDaemon", "[SID 6 , CID 23] response: serialId " + bizResponse.getHeader().getSerialId()
                                + " code " + bizResponse.getResCode() + " " + response.getServerTime() + " ");
                    } else {
                        NimLog.d("NtpDaemon", "[SID 6 , CID 23] response: serialId " + bizResponse.getHeader().getSerialId()
                                + " code " + bizResponse.getResCode());
                    }
                    // The callback is stored before handling so checkRecord can find it. If the
                    // record is not yet valid, the callback stays in the map until
                    // markResponseReceived completes that serial id.
                    callbacks.put(bizResponse.getHeader().getSerialId(), ntpCallback);
                    handleResponse(response);
                }
            }
        });
    }

    /**
     * A record already pending under the same serial id is replaced, which discards its earlier
     * timing.
     */
    public void markRequestSent(final short serialId, final long elapsedRealtime) {
        synchronized (this) {
            NimLog.d("NtpDaemon", "markNtpRequestSentUi serialId " + serialId + " elapsedRealtime " + elapsedRealtime
                    + " cache " + CollectionUtils.format(pendingRecords.entrySet()));
            NtpRecord ntpRecord = new NtpRecord();
            ntpRecord.setRequestSentTime(elapsedRealtime);
            pendingRecords.put(serialId, ntpRecord);
        }
    }

    /**
     * Returns false when no request was marked for this serial id, or when the record is still
     * incomplete.
     */
    public boolean markResponseReceived(final short serialId, final long elapsedRealtime) {
        synchronized (this) {
            NimLog.d("NtpDaemon", "markNtpResponseReceivedUi serialId " + serialId + " elapsedRealtime " + elapsedRealtime
                    + " cache " + CollectionUtils.format(pendingRecords.entrySet()));
            NtpRecord ntpRecord = pendingRecords.get(serialId);
            if (ntpRecord == null) {
                NimLog.warn("NtpDaemon", "markNtpResponseReceived no record serialId "
                        + serialId + " " + pendingRecords.containsKey(serialId) + " " + elapsedRealtime);
                return false;
            }
            ntpRecord.setResponseReceivedTime(elapsedRealtime);
            return checkRecord(serialId, ntpRecord);
        }
    }

    public boolean handleResponse(final NtpResponse response) {
        synchronized (this) {
            final short serialId = response.getHeader().getSerialId();
            NimLog.d("NtpDaemon", "handleNtpResponse serialId " + serialId
                    + " resCode " + response.getResCode()
                    + " serverTime " + response.getServerTime()
                    + " cache " + CollectionUtils.format(pendingRecords.entrySet()));
            NtpRecord ntpRecord = pendingRecords.get(serialId);
            if (ntpRecord == null) {
                NimLog.warn("NtpDaemon", "handleNtpResponse no record serialId: "
                        + serialId + " " + pendingRecords.containsKey(serialId));
                return false;
            }
            // A failed response discards the pending record and its callback. The callback
            // receives the server's result code with an empty message.
            if (!response.isSuccess()) {
                pendingRecords.remove(serialId);
                NtpCallback ntpCallback = callbacks.remove(serialId);
                if (ntpCallback != null) {
                    ntpCallback.onFailed(response.getResCode(), "");
                    NimLog.d("NtpDaemon", "handleNtpResponse ntpCallback onFailed: " + serialId + " " + response.getResCode());
                }
                return false;
            }
            // The counter goes up before the validity check, so it counts matched successes even
            // when the record is later rejected.
            requestCount++;
            ntpRecord.setServerTime(response.getServerTime(), System.currentTimeMillis());
            return checkRecord(serialId, ntpRecord);
        }
    }

    /**
     * Callers hold this object's lock. The record leaves the maps only if it passes isValid.
     */
    private boolean checkRecord(final short serialId, final NtpRecord ntpRecord) {
        NimLog.d("NtpDaemon", "checkNtpRecord: " + serialId + " " + ntpRecord);
        // An invalid record stays in pendingRecords along with its callback, so a later timestamp
        // can still complete it.
        if (!ntpRecord.isValid()) {
            NimLog.e("NtpDaemon", "checkNtpRecord response received timestamp invalid: " + serialId + " " + ntpRecord);
            return false;
        }
        pendingRecords.remove(serialId);
        NtpCallback callback = callbacks.remove(serialId);
        long now = System.currentTimeMillis();
        // Once the TTL has elapsed, any valid record is accepted whatever its RTT, and the TTL
        // window restarts. For example, with a TTL of 30000 and lastRefreshTime at 0, the first
        // valid record is always taken here.
        if (now - lastRefreshTime > config.getTtl()) {
            lastRefreshTime = now;
            setResult(ntpRecord.toResult());
            NimLog.d("NtpDaemon", "checkNtpRecord > TTL,serialId " + serialId + " originTimestamp " + getResult() + " ntpRecord " + ntpRecord + " now " + currentTime());
            if (callback != null) {
                callback.onSuccess(currentTime());
            }
            return true;
        }
        // Within the TTL, a record slower than maxRtt is discarded. The callback still succeeds
        // with the old time if one exists, otherwise it fails with -200.
        if (ntpRecord.getRtt() > config.getMaxRtt()) {
            String error = "checkNtpRecord skip as rtt exceed: serialId " + serialId + " ntpRecord " + ntpRecord + " ntpConfig " + config;
            if (hasResult()) {
                NimLog.e("NtpDaemon", error + " now " + currentTime());
            } else {
                NimLog.e("NtpDaemon", error);
            }
            if (callback != null) {
                if (hasResult()) {
                    callback.onSuccess(currentTime());
                } else {
                    callback.onFailed(-200, error);
                }
            }
            return false;
        }
        // A record slower than the current result is rejected, while an equal RTT falls through
        // and replaces it.
        if (hasResult() && ntpRecord.getRtt() > getResult().getRecord().getRtt()) {
            NimLog.e("NtpDaemon", "checkNtpRecord skip as rtt worse: serialId " + serialId + " "
                    + ntpRecord.getRtt() + " > " + getResult().getRecord().getRtt()
                    + " ntpRecord " + ntpRecord
                    + " originTimestamp " + getResult() + " now " + currentTime());
            if (callback != null) {
                callback.onSuccess(currentTime());
            }
            return false;
        }
        // This replacement within the TTL does not move lastRefreshTime. The TTL window still
        // counts from the last acceptance made after expiry.
        setResult(ntpRecord.toResult());
        NimLog.d("NtpDaemon", "checkNtpRecord serialId " + serialId + " originTimestamp " + getResult() + " ntpRecord " + ntpRecord + " now " + currentTime());
        if (callback != null) {
            callback.onSuccess(currentTime());
        }
        return true;
    }

    public interface NtpCallback {
        void onSuccess(long now);

        void onFailed(int resCode, String error);
    }
}
