/*
 * Asks the system media scanner to index one file. scanFiles stores the path and MIME type and
 * connects, the connected callback starts the scan, and the completion callback disconnects.
 */
package com.ixtavan.ei.common.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection mediaScanConn = null;

    /**
     * One path and one MIME type, held between scanFiles and the connected callback.
     */
    private String filePaths, mimeTypes;

    private int scanTimes = 0;

    public MediaScanner(Context cntx) {
        mediaScanConn = new MediaScannerConnection(cntx, this);
    }

    /**
     * @param filePaths 必须是本地绝对路径
     */
    public void scanFiles(String filePaths, String mimeTypes) {
        this.filePaths = filePaths;
        this.mimeTypes = mimeTypes;
        // The scan starts only in onMediaScannerConnected, so a second scanFiles before that
        // callback replaces the path that gets scanned.
        mediaScanConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mediaScanConn.scanFile(filePaths, mimeTypes);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mediaScanConn.disconnect();
    }
}
