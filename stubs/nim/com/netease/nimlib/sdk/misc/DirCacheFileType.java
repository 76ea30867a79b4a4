// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.misc;

public enum DirCacheFileType {
    IMAGE, THUMB, AUDIO;
}
