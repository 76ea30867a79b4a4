// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk;

/** Server addresses the app may set; the stand-in reaches none of them. */
public class ServerAddresses {
}
