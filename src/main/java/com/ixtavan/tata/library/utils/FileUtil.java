/*
 * Helpers over java.io and Bitmap that catch IO errors and report failure through return values:
 * copy gives -1, saveBitmap2file gives null, and create and closeQuietly give nothing. create
 * makes missing folders and an empty file and serves both copy and saveBitmap2file.
 * saveBitmap2file names its file with generateFileName, in the context's cache folder.
 */
package com.ixtavan.tata.library.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import com.ixtavan.tata.library.config.AppConfig;

/**
 * File names, sizes and copies, and bitmaps saved to files.
 */
public class FileUtil {

    /**
     * 1023 -> "1023B", 1536 -> "1.50KB", 5 MB -> "5.00MB".
     */
    public static String formatFileSize(long size) {
        // Negative sizes also land here, as "-5B" for -5.
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 until the value is below 1024 or the unit is TB: 1536 gives 1.5 at KB,
        // and 2^50 stops at 1024.00TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /**
     * "a/b.JPG" -> "JPG"; "" when the name has no dot.
     */
    public static String getExtensionName(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        // A dot before the last slash, or at the very end, is no extension: "a.b/c" and "a." give
        // "", and ".bashrc" gives "bashrc".
        if (dot < 0 || dot < filename.lastIndexOf('/') || dot == filename.length() - 1) {
            return "";
        }
        return filename.substring(dot + 1);
    }

    public static String getFileNameFromPath(String path) {
        if (path == null) {
            return "";
        }
        // With no slash lastIndexOf is -1, so the whole path is returned; a trailing slash gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isFileCanRead(String path) {
        File file = new File(path);
        return file.isFile() && file.canRead();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Makes the file (and its folders) if it isn't there yet.
     */
    public static File create(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The results of mkdirs and createNewFile are ignored and an IOException is caught, so the
        // returned file may not exist; an existing file is left as it is.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException ignored) {
        }
        return file;
    }

    /**
     * Copies src to dst; the byte count, or -1 when it fails.
     */
    public static long copy(String srcPath, String dstPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            // FileOutputStream empties an existing destination before writing.
            out = new FileOutputStream(create(dstPath));
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                total += n;
            }
            return total;
        } catch (IOException e) {
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * A name from the current time, e.g. "20240131_235959_123".
     */
    public static String generateFileName() {
        // Two calls in the same millisecond return the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static File getTempFile(String prefix) {
        // Only the path is built; the file isn't created.
        return new File(AppConfig.getApplication().getCacheDir(), prefix + "_" + UUID.randomUUID() + ".tmp");
    }

    public static File saveBitmap2file(Context context, Bitmap bitmap) {
        return saveBitmap2file(context, bitmap, "jpg");
    }

    /**
     * Saves the bitmap in the app's cache folder, as PNG for "png" and JPEG otherwise; null when
     * it can't be written.
     */
    public static File saveBitmap2file(Context context, Bitmap bitmap, String ext) {
        // The match ignores case, and any other value, null included, gives JPEG.
        boolean png = "png".equalsIgnoreCase(ext);
        File file = create(new File(context.getCacheDir(), generateFileName() + (png ? ".png" : ".jpg")).getPath());
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            return file;
        } catch (IOException e) {
            // FileOutputStream throws FileNotFoundException, an IOException, when the file can't
            // be opened.
            return null;
        } finally {
            closeQuietly(out);
        }
    }
}
