// Stand-in for PRDownloader's request: downloads the URL into dir/fileName with OkHttp on a worker thread and
// reports start, progress, completion, cancel or error on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String url;
    final String dirPath;
    final String fileName;
    int id;
    volatile Status status = Status.UNKNOWN;
    private volatile Call call;
    private OnStartOrResumeListener onStart;
    private OnPauseListener onPause;
    private OnCancelListener onCancel;
    private OnProgressListener onProgress;
    private OnDownloadListener listener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener l) { onStart = l; return this; }
    /**
     * Nothing in this stub ever calls the pause listener, because it has no pause; PRDownloader
     * calls it when a running download is paused by id.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener l) { onPause = l; return this; }
    public DownloadRequest setOnCancelListener(OnCancelListener l) { onCancel = l; return this; }
    public DownloadRequest setOnProgressListener(OnProgressListener l) { onProgress = l; return this; }

    public int start(OnDownloadListener l) {
        listener = l;
        return PRDownloader.enqueue(this);
    }

    void run() {
        if (status == Status.CANCELLED) return;
        status = Status.RUNNING;
        post(() -> { if (onStart != null) onStart.onStartOrResume(); });
        File out = new File(dirPath, fileName);
        try {
            call = PRDownloader.client().newCall(new Request.Builder().url(url).build());
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    fail(new Error(response.code(), response.message(), null));
                    return;
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                File dir = new File(dirPath);
                if (!dir.exists()) dir.mkdirs();
                long done = 0;
                try (InputStream in = body.byteStream(); OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        os.write(buf, 0, n);
                        done += n;
                        final Progress p = new Progress(done, total);
                        post(() -> { if (onProgress != null) onProgress.onProgress(p); });
                    }
                }
            }
            status = Status.COMPLETED;
            post(() -> listener.onDownloadComplete());
        } catch (Exception e) {
            if (status == Status.CANCELLED) {
                out.delete();
                return;
            }
            fail(new Error(0, null, e));
        } finally {
            PRDownloader.finished(this);
        }
    }

    void cancel() {
        status = Status.CANCELLED;
        Call c = call;
        if (c != null) c.cancel();
        post(() -> { if (onCancel != null) onCancel.onCancel(); });
    }

    private void fail(Error error) {
        status = Status.FAILED;
        post(() -> listener.onError(error));
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }
}
