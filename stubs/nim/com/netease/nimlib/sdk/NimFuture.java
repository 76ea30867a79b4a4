// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

/** A call's outcome, known at once (everything runs in memory); handed to the callback when one is set. */
public final class NimFuture<T> implements AbortableFuture<T> {
    private final T result;
    private final int code;
    private final Throwable error;
    private boolean aborted;
    private boolean later;

    private NimFuture(T result, int code, Throwable error) { this.result = result; this.code = code; this.error = error; }
    public static <T> NimFuture<T> ok(T result) { return new NimFuture<>(result, ResponseCode.RES_SUCCESS, null); }
    /** For the history queries: the answer comes on the main thread after the call has returned, as it does from the SDK. */
    public static <T> NimFuture<T> okLater(T result) { NimFuture<T> f = ok(result); f.later = true; return f; }
    public static <T> NimFuture<T> failed(int code) { return new NimFuture<>(null, code, null); }
    /** For calls that need NetEase's servers, which this machine does not have. */
    public static <T> NimFuture<T> unreachable(String what) {
        return new NimFuture<>(null, ResponseCode.RES_EXCEPTION,
                new java.io.IOException("NetEase IM stand-in: no NetEase server to reach for " + what));
    }

    @Override public void setCallback(RequestCallback<T> callback) {
        if (callback == null || aborted) return;
        if (later) { later = false; new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> setCallback(callback)); return; }
        if (error != null) callback.onException(error);
        else if (code != ResponseCode.RES_SUCCESS) callback.onFailed(code);
        else callback.onSuccess(result);
    }
    @Override public boolean abort() { aborted = true; return true; }
}
