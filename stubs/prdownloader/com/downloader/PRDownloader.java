// Stand-in for PRDownloader: downloads URLs to files with OkHttp, one worker pool, requests known by id.
package com.downloader;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * This stub has no pause or resume, unlike PRDownloader, which offers both by id.
 */
public final class PRDownloader {
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static OkHttpClient client;

    private PRDownloader() {}

    /**
     * The context is ignored here, and client() also makes the client on first use, so the call is
     * optional in this stub; PRDownloader uses the context to set itself up.
     */
    public static synchronized void initialize(Context context) {
        if (client == null) client = new OkHttpClient();
    }

    static synchronized OkHttpClient client() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static int enqueue(DownloadRequest request) {
        request.id = ids.incrementAndGet();
        request.status = Status.QUEUED;
        requests.put(request.id, request);
        executor.execute(request::run);
        return request.id;
    }

    static void finished(DownloadRequest request) {
        requests.remove(request.id);
    }

    public static Status getStatus(int id) {
        DownloadRequest r = requests.get(id);
        return r == null ? Status.UNKNOWN : r.status;
    }

    public static void cancel(int id) {
        DownloadRequest r = requests.remove(id);
        if (r != null) r.cancel();
    }

    public static void cancelAll() {
        for (Integer id : requests.keySet()) cancel(id);
    }
}
