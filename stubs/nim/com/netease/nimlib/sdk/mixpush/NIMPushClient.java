// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.mixpush;

/** Keeps the app's push handler; no vendor push reaches this machine, so it is never called from here. */
public final class NIMPushClient {
    private static MixPushMessageHandler handler;

    private NIMPushClient() {}
    public static void registerMixPushMessageHandler(MixPushMessageHandler h) { handler = h; }
}
