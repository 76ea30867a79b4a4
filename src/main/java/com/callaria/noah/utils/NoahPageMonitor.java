/*
 * Detects blank pages. After a set delay it captures an activity's window on the main thread, then
 * measures on a background HandlerThread how much of the capture is made of single-colour cells,
 * and reports that ratio and the bitmap to a callback. Work moves between two handlers by message
 * code: start goes to the monitor thread, which asks the main handler for a capture, and the main
 * handler sends the bitmap back for parsing. mCapture is shared by both threads and holds the
 * newest capture until a stop recycles it. A stop does nothing before the first start, and a start
 * after a stop builds a fresh thread.
 */
package com.callaria.noah.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

/**
 * <p>页面白屏检测器</p>
 *
 * 开始监测时启动监测线程，延迟一段时间后捕获页面截图，计算白屏占比并回调；
 * 调用 {@code stopMonitor} 停止监测并释放截图
 */
public class NoahPageMonitor {

    /**
     * 网页加载白屏时调用该回调
     */
    public interface NoahPageMonitorCallback {
        /**
         *
         * @param whiteScreenRatio 白屏率，如果返回0.9则表示页面有10%是非白屏的，
         *                         是否判定为加载失败白屏页面是由调用方决定
         * @param pageCapture 页面截图
         */
        void onWhiteScreenCheck(double whiteScreenRatio, Bitmap pageCapture);
    }

    public static final long DEFAULT_WHITE_SCREEN_DELAY_TIME_MS = 6000L;

    /**
     * Message codes: MonitorHandler handles the first, second and fourth, and MainHandler handles
     * the third.
     */
    public static final int EVENT_START_WHITESCRREN_MONITOR = 1;
    public static final int EVENT_STOP_WHITESCRREN_MONITOR = 2;
    public static final int EVENT_GET_CAPTURE = 3;
    public static final int EVENT_PARSE_CAPTURE = 4;

    public static final String TAG = "NoahPageMonitor";
    /**
     * This is a compile-time true, so every guarded log call runs.
     */
    private static final boolean DEBUG = true;

    private HandlerThread mHandlerThread;
    private MonitorHandler mHandler;
    private MainHandler mMainHandler;
    private NoahPageMonitorCallback mCallback;
    /**
     * Holds the newest capture. The main thread writes it, and the monitor thread recycles it when
     * it handles a stop.
     */
    private Bitmap mCapture;

    private long monitorDelayTime = DEFAULT_WHITE_SCREEN_DELAY_TIME_MS;

    public NoahPageMonitor() {
        // The thread is created here; startMonitor starts it on first use and replaces it after a stop.
        mHandlerThread = new HandlerThread("WhiteScreenMonitor");
    }

    public void setNoahPageMonitorCallback(NoahPageMonitorCallback callback) {
        this.mCallback = callback;
    }

    /**
     * <p>设置监测开始的延迟时间，单位是毫秒，默认延迟6s检测白屏</p>
     *
     * 注意不要将时间设置为0,否则可能白屏监测从web页面开始加载就开始了，很可能页面数据
     * 还没返回，页面为一片空白。
     *
     * @param delayTime 设置检测的延迟时间，单位是毫秒
     */
    public void setMonitorDelayTime(long delayTime) {
        // A negative value is ignored and the previous delay is kept. Zero is accepted and
        // schedules the check with no wait.
        if (delayTime >= 0) {
            this.monitorDelayTime = delayTime;
        }
    }

    /**
     * 开始检测白屏
     */
    public void startMonitor(Activity activity) {
        // Setup is lazy: the thread, the monitor handler and the main handler are created on the
        // first call, and the thread and monitor handler again after a stop.
        if (!mHandlerThread.isAlive()) {
            // A thread that is not alive and not NEW has already run and quit, and a Java thread
            // cannot be started twice. So a new thread is made, and mHandler is cleared so that it
            // is rebuilt on the new looper.
            if (mHandlerThread.getState() != Thread.State.NEW) {
                mHandlerThread = new HandlerThread("WhiteScreenMonitor");
                mHandler = null;
            }
            mHandlerThread.start();
        }
        if (mHandler == null) {
            // getLooper waits until the just-started thread has prepared its looper.
            mHandler = new MonitorHandler(mHandlerThread.getLooper());
        }
        if (mMainHandler == null) {
            mMainHandler = new MainHandler(Looper.getMainLooper());
        }
        if (DEBUG) Log.d(TAG, "start page monitoring");
        // With a null activity the thread and handlers are still set up, but no check is
        // scheduled.
        if (activity != null) {
            Message message = Message.obtain(mHandler, EVENT_START_WHITESCRREN_MONITOR, activity);
            mHandler.sendMessageDelayed(message, monitorDelayTime);
        }
    }

    /**
     * 停止检测页面白屏
     */
    public void stopMonitor() {
        if (DEBUG) Log.d(TAG, "stop page monitoring");
        // Before the first startMonitor there is no handler, so a stop at that point does nothing.
        if (mHandler != null) {
            Message message = Message.obtain(mHandler, EVENT_STOP_WHITESCRREN_MONITOR);
            mHandler.sendMessage(message);
        }
    }

    private class MonitorHandler extends Handler {

        public MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) Log.d(TAG, "get message " + msg.what);
            switch (msg.what) {
                case EVENT_START_WHITESCRREN_MONITOR:
                    if (mMainHandler != null) {
                        // Removing a pending capture request keeps repeated starts from queuing
                        // more than one screenshot at a time.
                        mMainHandler.removeMessages(EVENT_GET_CAPTURE);
                        Message message = Message.obtain(mMainHandler, EVENT_GET_CAPTURE, msg.obj);
                        mMainHandler.sendMessage(message);
                    }
                    break;
                case EVENT_STOP_WHITESCRREN_MONITOR:
                    // This cancels a check that is still waiting out its delay. quitSafely then
                    // lets messages that are already due finish and ends the thread, so a later
                    // start must build a new one.
                    removeMessages(EVENT_START_WHITESCRREN_MONITOR);
                    if (mHandlerThread != null) {
                        mHandlerThread.quitSafely();
                        if (DEBUG) Log.d(TAG, "monitor quite safely");
                    }
                    if (mMainHandler != null) {
                        mMainHandler.removeMessages(EVENT_GET_CAPTURE);
                    }
                    // Frees the pixel memory of the last capture. A failure here is only logged,
                    // and the field is cleared either way.
                    if (mCapture != null) {
                        try {
                            mCapture.recycle();
                        } catch (Exception e) {
                            if (DEBUG) Log.w(TAG, Log.getStackTraceString(e));
                        }
                        mCapture = null;
                    }
                    break;
                case EVENT_PARSE_CAPTURE:
                    // Parses the bitmap the main thread attached to this message.
                    parseCapture((Bitmap) msg.obj);
                    break;
            }
        }

        /**
         * Runs on the monitor thread, so the callback is invoked there and not on the main thread.
         * When the screenshot failed, the capture is null and nothing is reported.
         */
        private void parseCapture(Bitmap capture) {
            if (capture != null) {
                double whiteScreenRatio = getRealWhiteScreenRatio(capture);
                if (DEBUG) Log.d(TAG, "whiteScreenRatio=" + whiteScreenRatio);
                if (mCallback != null) {
                    mCallback.onWhiteScreenCheck(whiteScreenRatio, capture);
                }
            }
        }

        public double getRealWhiteScreenRatio(Bitmap capture) {
            if (DEBUG)
                Log.d(TAG, "GridErrorPageParser: start error page parse");
            if (capture == null) {
                return 0d;
            }

            int errorScreenCount = 0;
            Rect crop = new Rect(0, 0, capture.getWidth(), capture.getHeight());
            int width = crop.width();
            int height = crop.height();
            // Cells are squares boxWidth pixels wide: three columns across and as many rows as fit
            // down, so boxHeight counts rows, not pixels. For a 1080x1920 capture, boxWidth is
            // 1078/3 = 359 and boxHeight is 1918/359 = 5, giving 15 cells. The last column and the
            // last row stretch to the image edge (right 1079, bottom 1919) to take in the leftover
            // pixels.
            int boxWidth = (width - 2) / 3;
            int boxHeight = (height - 2) / boxWidth;
            for (int r = 0; r < 3; r++) {
                int left = crop.left + r * boxWidth + 1; // 避免竖线
                int right = r == 2 ? width - 1 : crop.left + (r + 1) * boxWidth; // 避免竖线
                for (int c = 0; c < boxHeight; c++) {
                    int top = crop.top + c * boxWidth + 1; // 避免横线
                    int bottom = c == boxHeight - 1 ? height - 1 : crop.top + (c + 1) * boxWidth; // 避免横线
                    if (isWhiteScreen(capture, left, top, right, bottom)) {
                        errorScreenCount++;
                    }
                }
            }
            // The result is uniform cells over all cells. With 15 cells of which 12 are uniform,
            // it is 0.8.
            return Double.valueOf(errorScreenCount) / (boxHeight * 3);
        }

        private boolean isWhiteScreen(Bitmap screenshot, int left, int top, int right, int bottom) {
            // An empty or inverted cell counts as non-blank.
            if (left < 0 || right < left || top < 0 || bottom < top) {
                return false;
            }

            // A cell counts as blank when every pixel in it, bounds included, equals its top-left
            // pixel, whatever colour that is. The first pixel that differs ends the scan.
            int color = screenshot.getPixel(left, top);
            for (int r = left; r <= right; r++) {
                for (int c = top; c <= bottom; c++) {
                    if (color != screenshot.getPixel(r, c)) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (DEBUG) Log.d(TAG, "Main: get message " + msg.what);
            // Cleared on every message before a new capture is stored, so the field refers to the
            // newest screenshot.
            mCapture = null;
            switch (msg.what) {
                case EVENT_GET_CAPTURE:
                    Activity activity = (Activity) msg.obj;
                    mCapture = getFullScreenshotByActivity(activity);
                    if (mHandler != null) {
                        Message message = Message.obtain(mHandler, EVENT_PARSE_CAPTURE, mCapture);
                        mHandler.sendMessage(message);
                    }
                    break;
            }
        }

        private Bitmap getFullScreenshotByActivity(Activity activity) {
            Bitmap bitmap = null;
            Bitmap tempBitmap;
            if (activity != null) {
                View view = activity.getWindow().getDecorView();
                // The first pass tries full size. If it yields nothing, the second pass (i = 2)
                // tries half width and half height. Returns null if both passes fail or the decor
                // view is null.
                for (int i = 1; i < 3; ++i) {
                    try {
                        view.setDrawingCacheEnabled(true);
                        tempBitmap = view.getDrawingCache();
                        if (tempBitmap != null) {
                            bitmap = Bitmap.createScaledBitmap(tempBitmap,
                                    tempBitmap.getWidth() / i,
                                    tempBitmap.getHeight() / i,
                                    false);
                        }
                        // The cache is turned off on both the success and the failure path, so the
                        // decor view is not left caching its drawing.
                        view.setDrawingCacheEnabled(false);
                        if (bitmap != null) {
                            return bitmap;
                        }
                    } catch (NullPointerException | OutOfMemoryError e) {
                        view.setDrawingCacheEnabled(false);
                        if (DEBUG) Log.e(TAG, Log.getStackTraceString(e));
                    }
                }
            }
            return null;
        }

    }

}
