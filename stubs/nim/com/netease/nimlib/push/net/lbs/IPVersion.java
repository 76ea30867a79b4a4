// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.push.net.lbs;

public enum IPVersion {
    IPV4, IPV6, ANY;
}
