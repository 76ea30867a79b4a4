/*
 * The static config and the pending buffer are shared by every method and guarded by the GTLog
 * class lock, so lines from any thread are appended whole and in order. init must run first,
 * because write and flush do nothing while config is null. upload flushes and zips under the lock,
 * then calls the uploader outside it, and its callback hears every outcome as success or a
 * negative code.
 */
package com.callaria.gtlog;

import android.content.Context;
import android.util.Log;

import com.ixtavan.tata.library.base.GenericCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's file logger: lines are kept in memory and appended by flush() (or once 8 KB are
 * waiting) to one file a day, yyyy-MM-dd.log, in the configured folder. Lines logged before init
 * are dropped. init removes day files older than keepDays, and the oldest ones while the folder
 * is over maxSize megabytes. upload packs the last days' files into a zip and hands it to the
 * app's own file upload (FileUploadUtil.uploadFile, looked up at run time because this library
 * sits below the app).
 */
public final class GTLog {

    private static final String TAG = "GTLog";
    /**
     * Compared with the buffer's length, which counts characters, not encoded bytes.
     */
    private static final int FLUSH_SIZE = 8 * 1024;
    private static final String UPLOADER = "com.ixtavan.tata.common.utils.FileUploadUtil";

    private static GTLogConfig config;
    private static final StringBuilder buffer = new StringBuilder();

    private GTLog() {
    }

    public static synchronized void init(Context context, GTLogConfig logConfig) {
        config = logConfig;
        File dir = new File(logConfig.path);
        dir.mkdirs();
        // keepDays * 24L widens to long before multiplying, so large day counts cannot overflow
        // int; 7 days gives now minus 604,800,000 ms.
        long oldest = System.currentTimeMillis() - logConfig.keepDays * 24L * 3600 * 1000;
        File[] files = dayFiles(dir);
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        // Files come oldest first, so while the total stays above the limit the oldest are
        // deleted: with maxSize 5 and files of 2, 2 and 4 MB (8 MB), the first two go and 4 MB
        // remain.
        for (File f : files) {
            boolean tooOld = logConfig.keepDays > 0 && f.lastModified() < oldest;
            boolean tooBig = logConfig.maxSize > 0 && total > logConfig.maxSize * 1024L * 1024;
            long length = f.length();
            // total shrinks only when the delete succeeds, so a file that cannot be deleted keeps
            // the size test true for the files after it.
            if ((tooOld || tooBig) && f.delete()) {
                total -= length;
            }
        }
    }

    public static void i(String tag, String msg) {
        write("I", tag, msg);
    }

    public static void d(String tag, String msg) {
        write("D", tag, msg);
    }

    /**
     * type: 1 error, 11 info, 12 network.
     */
    public static void w(int type, String tag, String msg) {
        write(String.valueOf(type), tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (config == null) {
            return;
        }
        if (config.debug) {
            Log.d(tag, msg);
        }
        buffer.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()))
            .append(' ').append(level).append(' ').append(tag).append(": ").append(msg).append('\n');
        // Once 8192 characters are pending, the write flushes at once instead of waiting for an
        // explicit flush.
        if (buffer.length() >= FLUSH_SIZE) {
            flush();
        }
    }

    public static synchronized void flush() {
        if (config == null || buffer.length() == 0) {
            return;
        }
        // The day is taken at flush time, so lines buffered before midnight and flushed after it
        // land in the next day's file.
        File file = new File(config.path,
            new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true),
            StandardCharsets.UTF_8)) {
            out.write(buffer.toString());
            // The buffer is cleared only after a successful write; on IOException the lines stay
            // buffered and the next flush retries them.
            buffer.setLength(0);
        } catch (IOException e) {
            Log.e(TAG, "flush: " + e);
        }
    }

    public static void upload(final UploadParams params) {
        final UploadParams.UploadCallback callback = params.callback;
        File zip;
        // Flushing and zipping hold the lock, so writes wait until the pack is made; the upload
        // below runs without the lock.
        synchronized (GTLog.class) {
            if (config == null) {
                // Error codes: -1 not initialised, -2 zip failed, -3 the uploader reported an
                // error, -4 the uploader could not be reached by reflection.
                callback.onFailure(-1, "GTLog is not initialised");
                return;
            }
            flush();
            try {
                zip = zipLastDays(params.days);
            } catch (IOException e) {
                callback.onFailure(-2, String.valueOf(e.getMessage()));
                return;
            }
        }
        try {
            Class<?> uploader = Class.forName(UPLOADER);
            // Calls uploadFile("gtlog", zip, callback) on the object in the class's static
            // INSTANCE field; an exception thrown inside uploadFile arrives wrapped as
            // InvocationTargetException and is also reported as -4.
            uploader.getMethod("uploadFile", String.class, File.class, GenericCallback.class)
                .invoke(uploader.getField("INSTANCE").get(null), "gtlog", zip,
                    new GenericCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            // The zip is removed once the uploader answers, whether it succeeded
                            // or not.
                            zip.delete();
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            zip.delete();
                            callback.onFailure(-3, String.valueOf(e.getMessage()));
                        }
                    });
        } catch (ReflectiveOperationException e) {
            zip.delete();
            callback.onFailure(-4, "no uploader: " + e);
        }
    }

    private static File zipLastDays(int days) throws IOException {
        // Files are picked by last-modified time, not by the date in their name; with days 3, the
        // files written in the last 259,200,000 ms are kept.
        long since = System.currentTimeMillis() - days * 24L * 3600 * 1000;
        List<File> picked = new ArrayList<>();
        for (File f : dayFiles(new File(config.path))) {
            if (f.lastModified() >= since) {
                picked.add(f);
            }
        }
        // Falls back to the log folder; the .zip name keeps dayFiles from ever listing the zip.
        String dir = config.cachePath != null ? config.cachePath : config.path;
        File zip = new File(dir, "gtlog_" + config.appId + "_" + config.userId + "_"
            + System.currentTimeMillis() + ".zip");
        byte[] buf = new byte[4096];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File f : picked) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
                out.closeEntry();
            }
        }
        return zip;
    }

    /**
     * The folder's day files, oldest first.
     */
    private static File[] dayFiles(File dir) {
        // listFiles returns null for a missing or unreadable folder, and that case is answered
        // here with an empty array.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".log"));
        if (files == null) {
            return new File[0];
        }
        // yyyy-MM-dd names sort by text in date order.
        Arrays.sort(files, (a, b) -> a.getName().compareTo(b.getName()));
        return files;
    }
}
