/*
 * Holds the latest NtpResult in a volatile field and answers time queries from it. Both queries
 * return -1 until a result has been set.
 */
package com.netease.nimlib.ntp;

public class NtpClock {

    private volatile NtpResult result;

    public boolean hasResult() {
        return result != null;
    }

    public NtpResult getResult() {
        return result;
    }

    public void setResult(NtpResult result) {
        this.result = result;
    }

    public long currentTime() {
        // A local copy keeps the null check and the call on the same object if setResult runs
        // concurrently.
        NtpResult result = this.result;
        if (result == null) {
            return -1;
        }
        return result.currentTime();
    }

    public long convertTime(long ts) {
        NtpResult result = this.result;
        if (result == null) {
            return -1;
        }
        return result.convertTime(ts);
    }
}
