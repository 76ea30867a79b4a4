/*
 * Plain data holder for one album folder as shown in the folder list; ImageGridActivity labels it
 * with name and count and switches the grid by its bucketId.
 */
package com.netease.nim.uikit.common.media.imagepicker.data;

/**
 * 相册里的一个文件夹（bucket），bucketId 为 all 时表示全部图片。
 */
public class ImageFolder {
    private String name;
    private String path;
    /**
     * Compared against "all" to choose the whole-album loader instead of a per-folder load.
     */
    private String bucketId;
    private String coverPath;
    /**
     * Shown in the folder spinner as "name (count)".
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
