/*
 * Builds file paths under the kit's cache root, with one subdirectory for each StorageType, and
 * creates that subdirectory on demand. It also checks free space against a fixed threshold before
 * a write. The root comes from NimUIKitImpl.getOptions(), which works even before init because it
 * falls back to default options.
 */
package com.netease.nim.uikit.common.util.storage;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.io.File;

/**
 * UIKit 缓存目录（UIKitOptions.appCacheDir，没有时用应用的缓存目录）下按种类分的文件路径。
 */
public class StorageUtil {

    /** 写入前要求的最小剩余空间 */
    private static final long THRESHOLD_MIN_SPACE = 20 * 1024 * 1024;

    /**
     * The root always gets a trailing slash, so "/a/cache" becomes "/a/cache/" and the TYPE_IMAGE
     * directory becomes "/a/cache/image/".
     */
    private static String getRoot() {
        String root = NimUIKitImpl.getOptions().appCacheDir;
        if (TextUtils.isEmpty(root)) {
            root = NimUIKit.getContext().getCacheDir().getAbsolutePath();
        }
        return root.endsWith("/") ? root : root + "/";
    }

    public static String getDirectoryByDirType(StorageType type) {
        String dir = getRoot() + type.getStoragePath();
        File file = new File(dir);
        // The result of mkdirs is ignored, so the path string is returned even if the directory
        // could not be created.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /** 要写入的文件的完整路径；目录不存在时创建 */
    public static String getWritePath(String fileName, StorageType type) {
        // An empty name returns "" before the directory is created.
        return TextUtils.isEmpty(fileName) ? "" : getDirectoryByDirType(type) + fileName;
    }

    /**
     * The context is ignored; this overload only delegates.
     */
    public static String getWritePath(Context context, String fileName, StorageType type) {
        return getWritePath(fileName, type);
    }

    /** 已存在的文件的完整路径；不存在时返回空串 */
    public static String getReadPath(String fileName, StorageType type) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Even a read creates the type's directory as a side effect.
        String path = getDirectoryByDirType(type) + fileName;
        return new File(path).exists() ? path : "";
    }

    public static boolean hasEnoughSpaceForWrite(Context context, StorageType type, boolean tip) {
        long available;
        try {
            // Any failure, such as StatFs rejecting the path, counts as zero bytes free, so the
            // check reports "not enough".
            StatFs stat = new StatFs(getDirectoryByDirType(type));
            available = stat.getAvailableBytes();
        } catch (Exception e) {
            available = 0;
        }
        // The threshold is 20 × 1024 × 1024 = 20,971,520 bytes.
        boolean enough = available >= THRESHOLD_MIN_SPACE;
        if (!enough && tip && context != null) {
            Toast.makeText(context, "存储空间不足", Toast.LENGTH_LONG).show();
        }
        return enough;
    }
}
