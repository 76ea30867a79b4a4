/*
 * Chooses a small file-type icon for a file name. smallIcon takes the text after the last dot,
 * category maps that extension to a category name, and smallIconByExtension looks up the drawable
 * "file_ic_session_<category>" by name, which returns 0 when no such drawable exists.
 */
package com.netease.nim.demo.file;

import android.content.Context;

import com.netease.nim.demo.DemoCache;

import java.util.Locale;

/**
 * 文件类型的小图标：按后缀归类，图标为 drawable "file_ic_session_<类别>"，没有时为 0（不显示）。
 */
public class FileIcons {

    public static int smallIcon(String fileName) {
        String ext = "";
        if (fileName != null) {
            // Only the last dot counts. "report.final.PDF" gives "PDF", and then
            // "file_ic_session_pdf". A name with no dot, or one that ends in a dot, gives "",
            // which maps to "unknown".
            int i = fileName.lastIndexOf('.');
            if (i >= 0) {
                ext = fileName.substring(i + 1);
            }
        }
        return smallIconByExtension(ext);
    }

    public static int smallIconByExtension(String extension) {
        Context context = DemoCache.getContext();
        // getIdentifier returns 0 when the package has no drawable with this name. A 0 icon shows
        // nothing in a compound drawable slot.
        return context.getResources().getIdentifier("file_ic_session_" + category(extension), "drawable",
                context.getPackageName());
    }

    static String category(String extension) {
        // Locale.ROOT keeps lowercasing the same on every device, which matters for letters such
        // as 'I' in a Turkish locale. A null extension is treated as empty.
        String ext = extension == null ? "" : extension.toLowerCase(Locale.ROOT);
        switch (ext) {
            case "doc":
            case "docx":
                return "word";
            case "xls":
            case "xlsx":
                return "excel";
            case "ppt":
            case "pptx":
                return "ppt";
            case "pdf":
                return "pdf";
            case "txt":
            case "log":
                return "txt";
            case "zip":
            case "rar":
            case "7z":
            case "tar":
            case "gz":
                return "zip";
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return "image";
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
                return "audio";
            case "mp4":
            case "3gp":
            case "mov":
            case "avi":
                return "video";
            default:
                return "unknown";
        }
    }
}
