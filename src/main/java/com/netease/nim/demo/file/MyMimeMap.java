/*
 * Maps file extensions to MIME types through a static map that is filled once when the class
 * loads. Keys include the leading dot and are all lowercase, so a lookup has to use the same form:
 * ".pdf" matches, but "pdf" and ".PDF" do not. Some extensions share a type, for example ".jpg"
 * and ".jpeg" both map to image/jpeg, and ".txt" and ".log" both map to text/plain.
 */
package com.netease.nim.demo.file;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件后缀（带点、小写）到 MIME 类型，打开文件时选择应用用。
 */
public class MyMimeMap {

    /**
     * A plain HashMap that is filled only by the static block below.
     */
    private static final Map<String, String> mimeMap = new HashMap<>();

    static {
        mimeMap.put(".apk", "application/vnd.android.package-archive");
        mimeMap.put(".bmp", "image/bmp");
        mimeMap.put(".gif", "image/gif");
        mimeMap.put(".jpeg", "image/jpeg");
        mimeMap.put(".jpg", "image/jpeg");
        mimeMap.put(".png", "image/png");
        mimeMap.put(".webp", "image/webp");
        mimeMap.put(".mp3", "audio/x-mpeg");
        mimeMap.put(".m4a", "audio/mp4a-latm");
        mimeMap.put(".aac", "audio/aac");
        mimeMap.put(".wav", "audio/x-wav");
        mimeMap.put(".mp4", "video/mp4");
        mimeMap.put(".3gp", "video/3gpp");
        mimeMap.put(".mov", "video/quicktime");
        mimeMap.put(".avi", "video/x-msvideo");
        mimeMap.put(".txt", "text/plain");
        mimeMap.put(".log", "text/plain");
        mimeMap.put(".xml", "text/xml");
        mimeMap.put(".htm", "text/html");
        mimeMap.put(".html", "text/html");
        mimeMap.put(".pdf", "application/pdf");
        mimeMap.put(".doc", "application/msword");
        mimeMap.put(".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeMap.put(".xls", "application/vnd.ms-excel");
        mimeMap.put(".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeMap.put(".ppt", "application/vnd.ms-powerpoint");
        mimeMap.put(".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeMap.put(".zip", "application/zip");
        mimeMap.put(".rar", "application/x-rar-compressed");
        mimeMap.put(".7z", "application/x-7z-compressed");
        mimeMap.put(".tar", "application/x-tar");
        mimeMap.put(".gz", "application/x-gzip");
    }

    /**
     * Returns the map itself, not a copy, so a put by any caller changes what every other caller
     * sees.
     */
    public static Map<String, String> getMimeMap() {
        return mimeMap;
    }
}
