// Stand-in for the GTLog logging SDK (not served by any registry): appends lines to a daily file under the configured path; there is no upload server.
package com.callaria.gtlog;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GTLog {
    private static GTLogConfig config;

    public static synchronized void init(Context context, GTLogConfig c) {
        config = c;
        File dir = new File(c.path);
        dir.mkdirs();
        File[] old = dir.listFiles();
        long limit = System.currentTimeMillis() - c.keepDays * 86_400_000L;
        if (old != null) for (File f : old) if (f.lastModified() < limit) f.delete();
    }

    public static void i(String tag, String content) { w(2, tag, content); }

    public static void d(String tag, String content) { w(3, tag, content); }

    public static synchronized void w(int type, String tag, String content) {
        if (config == null) return;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        try (FileWriter out = new FileWriter(new File(config.path, day + ".log"), true)) {
            out.write(type + "\t" + tag + "\t" + content + "\n");
        } catch (IOException ignored) {
        }
    }

    public static void flush() {
    }

    public static void upload(UploadParams params) {
        if (params.callback != null) params.callback.onFailure(-1, "no log server");
    }
}
