// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.misc;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import java.io.File;
import java.util.List;

/** Sizes and clears the stand-in's own file folders (one per cache type). */
public class MiscService {
    private static long walk(File f, long start, long end, boolean delete) {
        long n = 0;
        File[] kids = f.listFiles();
        if (kids == null) return 0;
        for (File k : kids) {
            if (k.isDirectory()) { n += walk(k, start, end, delete); continue; }
            long t = k.lastModified();
            if ((start > 0 && t < start) || (end > 0 && t > end)) continue;
            n += k.length();
            if (delete) k.delete();
        }
        return n;
    }

    public InvocationFuture<Long> getSizeOfDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        long n = 0;
        for (DirCacheFileType t : types) n += walk(NIMClient.storageDir(t.name().toLowerCase()), startTime, endTime, false);
        return NimFuture.ok(n);
    }

    public InvocationFuture<Void> clearDirCache(List<DirCacheFileType> types, long startTime, long endTime) {
        for (DirCacheFileType t : types) walk(NIMClient.storageDir(t.name().toLowerCase()), startTime, endTime, true);
        return NimFuture.ok(null);
    }

    /** Log upload goes to NetEase's servers, which this machine does not have. */
    public InvocationFuture<String> getSdkLogUpload(boolean partial, String extension, String roomId) {
        return NimFuture.unreachable("SDK log upload");
    }
}
