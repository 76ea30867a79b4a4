/*
 * Each constant holds a relative subdirectory name ending in a slash. StorageUtil appends it to
 * the cache root to build that kind's directory path.
 */
package com.netease.nim.uikit.common.util.storage;

/**
 * 缓存目录里的子目录种类
 */
public enum StorageType {
    TYPE_AUDIO("audio/"),
    TYPE_IMAGE("image/"),
    TYPE_THUMB_IMAGE("thumb/"),
    TYPE_VIDEO("video/"),
    TYPE_FILE("file/"),
    TYPE_TEMP("temp/");

    private final String storageDirectoryPath;

    StorageType(String storageDirectoryPath) {
        this.storageDirectoryPath = storageDirectoryPath;
    }

    public String getStoragePath() {
        return storageDirectoryPath;
    }
}
