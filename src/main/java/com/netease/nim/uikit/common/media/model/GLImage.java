/*
 * Media record whose fields can be set only through the nested Builder. The Builder writes
 * straight into the one instance it holds and hands that instance out from build(). Equality and
 * hashing use only path and url, so two records with different ids or sizes but the same location
 * compare equal. getExtension falls back from path to name to urlExtension.
 */
package com.netease.nim.uikit.common.media.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 选图/拍照得到的一张图片或一段视频：本地路径或网络地址，以及宽高、大小、类型。
 */
public class GLImage implements Serializable {

    private long id;
    private String name;
    private String path;
    private String url;
    /**
     * Fallback for getExtension when neither path nor name gives an extension.
     */
    private String urlExtension;
    private String mimeType;
    private int width;
    private int height;
    private long size;
    private long addTime;
    private long duration;

    /**
     * Private, so instances can only be made through Builder.
     */
    private GLImage() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getSize() {
        return size;
    }

    public long getAddTime() {
        return addTime;
    }

    /** 视频时长（毫秒），图片为 0 */
    public long getDuration() {
        return duration;
    }

    /** 扩展名：本地文件取路径里的，网络图取 urlExtension */
    public String getExtension() {
        // path wins over name. When both are empty, the lookup goes straight to urlExtension.
        String source = !TextUtils.isEmpty(path) ? path : name;
        if (!TextUtils.isEmpty(source)) {
            int dot = source.lastIndexOf('.');
            // A trailing dot is rejected: for "a." the dot is at 1 and length-1 is 1, so
            // urlExtension is returned. "/x/a.jpg" gives "jpg".
            if (dot >= 0 && dot < source.length() - 1) {
                return source.substring(dot + 1);
            }
        }
        return urlExtension;
    }

    public boolean isVideo() {
        // Only the mime type decides. A null mime type means not a video.
        return mimeType != null && mimeType.startsWith("video");
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GLImage)) {
            return false;
        }
        GLImage other = (GLImage) o;
        // TextUtils.equals treats two nulls as equal, so two records with neither path nor url are
        // equal.
        return TextUtils.equals(path, other.path) && TextUtils.equals(url, other.url);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counting as 0, so equal records always
        // get equal hashes.
        return (path != null ? path.hashCode() : 0) * 31 + (url != null ? url.hashCode() : 0);
    }

    public static class Builder {
        /**
         * The single instance that every setter writes into and build returns. Setters called
         * after build change the object already returned, and a second build returns the same
         * object.
         */
        private final GLImage image = new GLImage();

        public static Builder newBuilder() {
            return new Builder();
        }

        /** 以已有图片的各项为起点 */
        public static Builder newBuilder(GLImage from) {
            // Copies every field, so the new builder's image starts equal to from but is a
            // separate object. Later setters leave from untouched.
            Builder b = new Builder();
            GLImage i = b.image;
            i.id = from.id;
            i.name = from.name;
            i.path = from.path;
            i.url = from.url;
            i.urlExtension = from.urlExtension;
            i.mimeType = from.mimeType;
            i.width = from.width;
            i.height = from.height;
            i.size = from.size;
            i.addTime = from.addTime;
            i.duration = from.duration;
            return b;
        }

        public Builder setId(long id) {
            image.id = id;
            return this;
        }

        public Builder setName(String name) {
            image.name = name;
            return this;
        }

        public Builder setPath(String path) {
            image.path = path;
            return this;
        }

        public Builder setUrl(String url) {
            image.url = url;
            return this;
        }

        public Builder setUrlExtension(String urlExtension) {
            image.urlExtension = urlExtension;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            image.mimeType = mimeType;
            return this;
        }

        public Builder setWidth(int width) {
            image.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            image.height = height;
            return this;
        }

        public Builder setSize(long size) {
            image.size = size;
            return this;
        }

        public Builder setAddTime(long addTime) {
            image.addTime = addTime;
            return this;
        }

        public Builder setDuration(long duration) {
            image.duration = duration;
            return this;
        }

        public GLImage build() {
            return image;
        }
    }
}
