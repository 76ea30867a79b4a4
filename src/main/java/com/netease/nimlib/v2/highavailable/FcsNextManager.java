/*
 * Routes uploads, downloads and download-URL lookups for one app key to the storage manager from
 * the plugin manager, which the constructor initialises once. Each entry point first handles a
 * missing storage plugin: it logs, and reports failure where there is a callback. Before the real
 * call, ensureStorageUsable re-initialises storage if it has become unusable. Downloads that are
 * handed over are recorded per room client id, so removeTask can later stop and cancel all of a
 * room's downloads. Uploads are wrapped in an FcsTransferTask that carries the caller's callback
 * and client data.
 */
package com.netease.nimlib.v2.highavailable;

import android.text.TextUtils;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSDownloadType;
import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.biz.fcs.AbstractFcsManager;
import com.netease.nimlib.biz.fcs.FcsDownloadBase;
import com.netease.nimlib.biz.fcs.FcsStorageManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.log.desensitization.LogDesensitizer;
import com.netease.nimlib.net.transfer.upload.UploadCallback;
import com.netease.nimlib.plugin.PluginManager2;
import com.netease.nimlib.plugin.interact.IV2ChatRoomInteract;
import com.netease.nimlib.plugin.interact.InteractManager;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.transfer.FileTransferInfo;
import com.netease.nimlib.v2.storage.model.result.UrlResult;
import com.netease.nimlib.v2.upload.task.FcsUploadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FcsNextManager extends AbstractFcsManager {
    private static final String TAG = "V2FCSNextManager";
    private final String appKey;
    private final int chatroomClientId;
    private final FcsStorageManager storageManager;
    /**
     * Maps a room client id to the downloads started for it. The lists are copy-on-write, so
     * removeTask can iterate a snapshot while other threads add to them. Lists are cleared but
     * their keys are never removed from the map.
     */
    private final Map<Integer, List<FcsDownloadInfo>> downloadsByRoomClientId = new ConcurrentHashMap<>();

    /**
     * When the plugin manager gives no storage manager, the field stays null and the constructor
     * returns early. Every other method checks that null first and takes its failure path instead
     * of calling storage.
     */
    public FcsNextManager(String appKey, int chatroomClientId) {
        this.appKey = appKey;
        this.chatroomClientId = chatroomClientId;
        this.storageManager = PluginManager2.getInstance().getStorageManager();
        if (storageManager == null) {
            NimLog.e(TAG, "init without fcsPlugin: appKey=" + appKey + ", chatroomClientId=" + chatroomClientId);
            return;
        }
        storageManager.init(null, appKey, true, chatroomClientId);
    }

    public void release(String appKey) {
        if (storageManager == null) {
            return;
        }
        storageManager.release(appKey, true);
    }

    private void logNoPlugin(String method) {
        NimLog.e(TAG, method + " without fcsPlugin: appKey=" + appKey + ", chatroomClientId=" + chatroomClientId);
    }

    /**
     * Returns true at once if storage is usable for the app key. Otherwise it re-runs init once
     * and returns the result of a second check. The re-init uses the context id when it is
     * positive, else the constructor's id; for example, a context of 0 with constructor id 7
     * re-initialises with 7. A null storage manager returns false without logging, because callers
     * log that case themselves.
     */
    private boolean ensureStorageUsable(String method, int contextChatroomClientId) {
        if (storageManager == null) {
            return false;
        }
        if (storageManager.isUsable(appKey, true)) {
            return true;
        }
        int effectiveChatroomClientId = contextChatroomClientId > 0 ? contextChatroomClientId : chatroomClientId;
        NimLog.e(TAG, method + " StorageManager unusable, reinit: appKey=" + appKey
                + ", chatroomClientId=" + effectiveChatroomClientId);
        storageManager.init(null, appKey, true, effectiveChatroomClientId);
        boolean usable = storageManager.isUsable(appKey, true);
        if (!usable) {
            NimLog.e(TAG, method + " StorageManager still unusable after reinit: appKey=" + appKey
                    + ", chatroomClientId=" + effectiveChatroomClientId);
        }
        return usable;
    }

    /**
     * Uses the SDK's configured desensitization rules when that option is on, otherwise the
     * default LogDesensitizer overload.
     */
    private String desensitizeUrl(String url) {
        if (NimConfig.isLogDesensitizationEnabled()) {
            return LogDesensitizer.desensitize(url, NimConfig.getSdkOptions().logDesensitizationConfig);
        }
        return LogDesensitizer.desensitize(url);
    }

    private void logMissingPluginForDownload(String method, FcsDownloadInfo info) {
        if (info == null) {
            logNoPlugin(method);
            return;
        }
        NimLog.e(TAG, method + " without fcsPlugin: appKey=" + appKey + ", chatroomClientId=" + chatroomClientId
                + ", roomClientId=" + info.getRoomClientId()
                + ", downloadTaskId=" + info.getDownloadTaskId()
                + ", url=" + desensitizeUrl(info.getUrl()));
    }

    private void failDownload(String method, FcsDownloadInfo info) {
        logMissingPluginForDownload(method, info);
        failTask(info, "fcsPlugin null");
    }

    /**
     * Two threads may race to create a room's list. With get then putIfAbsent, the loser adopts
     * the winner's list, so no added download is dropped. Adding the same info twice keeps two
     * entries.
     */
    private void trackDownload(FcsDownloadInfo info) {
        List<FcsDownloadInfo> downloads = downloadsByRoomClientId.get(info.getRoomClientId());
        if (downloads == null) {
            downloads = new CopyOnWriteArrayList<>();
            List<FcsDownloadInfo> existing = downloadsByRoomClientId.putIfAbsent(info.getRoomClientId(), downloads);
            if (existing != null) {
                downloads = existing;
            }
        }
        downloads.add(info);
    }

    @Override
    public FcsUploadRequest startUpload(int roomClientId, String filePath, String mimeType, String sceneKey,
                                        String md5, Object clientData, boolean forceUpload,
                                        UploadCallback<Object> callback) {
        // The task and the wrapped callback are built before any checks, so every failure path
        // below reports through the callback the caller passed in.
        FcsTransferTask task = new FcsTransferTask(this, clientData, callback);
        FCSUploadCallback realCallback = createUploadCallback(md5, sceneKey, clientData, callback, task);
        if (storageManager == null) {
            NimLog.e(TAG, "upload without fcsPlugin: filePath " + filePath + ", mimeType " + mimeType +
                    ", sceneKey " + sceneKey + ", timeOut 30, md5 " + md5 + ", forceUpload " + forceUpload + ", callback " + realCallback);
            // With no plugin, the result is reported as kError, progress is set to -1 and null is
            // returned. The unusable-storage path below returns the task instead.
            realCallback.onUploadResult(HAvailableFCSErrorCode.kError, 0, "");
            task.setProgressBytes(-1);
            return null;
        }
        if (!ensureStorageUsable("upload", roomClientId)) {
            NimLog.e(TAG, "upload without usable StorageManager: filePath " + filePath + ", mimeType " + mimeType +
                    ", sceneKey " + sceneKey + ", timeOut 30, md5 " + md5 + ", forceUpload " + forceUpload + ", callback " + realCallback);
            realCallback.onUploadResult(HAvailableFCSErrorCode.kError, 0, "");
            task.setProgressBytes(-1);
            return task;
        }
        String account = resolveAccount(roomClientId);
        task.initParams(appKey, true, account, roomClientId);
        // The upload is handed over with a fixed 30-second timeout, the same figure that the
        // failure logs above print.
        storageManager.startUpload(appKey, true, filePath, mimeType, sceneKey, 30, md5, forceUpload, realCallback, task);
        return task;
    }

    /**
     * Gives an empty string when the room id is not positive, when no chat room interact is
     * registered, or when the lookup returns an empty or null account.
     */
    private String resolveAccount(int roomClientId) {
        if (roomClientId <= 0) {
            return "";
        }
        IV2ChatRoomInteract interact = (IV2ChatRoomInteract) InteractManager.getInstance().getInteract(IV2ChatRoomInteract.class);
        if (interact == null) {
            return "";
        }
        String account = interact.getAccountByRoomClientId(roomClientId);
        return TextUtils.isEmpty(account) ? "" : account;
    }

    /**
     * Called from FcsTransferTask.start once the task wins its start transition. With no plugin
     * the task is not registered, but start still fires the callback.
     */
    @Override
    public void registerTask(FcsTransferTask fcsTask) {
        if (storageManager == null) {
            return;
        }
        storageManager.registerTask(fcsTask);
    }

    /**
     * Ignores a null task and one already done, so this path never fails a task twice. A task
     * without a callback is skipped without any report.
     */
    private void failTask(FcsDownloadBase fcsTask, String state) {
        if (fcsTask == null || fcsTask.isDone()) {
            return;
        }
        if (fcsTask.getCallback() != null) {
            fcsTask.getCallback().onFail(fcsTask, state);
        }
    }

    /**
     * Returns true only when the task was passed on to storage. Callers record the download only
     * in that case, so a failed start never appears in downloadsByRoomClientId.
     */
    protected boolean startDownload(HAvailableFCSDownloadType type, int width, int height, FcsDownloadBase task) {
        if (storageManager == null) {
            NimLog.e(TAG, "downloadPri without fcsPlugin: appKey=" + appKey + ", chatroomClientId=" + chatroomClientId
                    + ", type=" + type + ", width=" + width + ", height=" + height
                    + ", downloadInfo=" + (task == null ? "null" : task.getClass().getSimpleName()));
            failTask(task, "fcsPlugin null");
            return false;
        }
        // For an FcsDownloadInfo, its own room client id steers any re-init; other task types use
        // the constructor's id.
        int contextChatroomClientId = task instanceof FcsDownloadInfo
                ? ((FcsDownloadInfo) task).getRoomClientId()
                : chatroomClientId;
        if (!ensureStorageUsable("downloadPri", contextChatroomClientId)) {
            NimLog.e(TAG, "downloadPri without usable StorageManager: appKey=" + appKey
                    + ", chatroomClientId=" + chatroomClientId
                    + ", type=" + type + ", width=" + width + ", height=" + height
                    + ", downloadInfo=" + (task == null ? "null" : task.getClass().getSimpleName()));
            failTask(task, "StorageManager unusable");
            return false;
        }
        storageManager.startDownload(appKey, true, type, width, height, task);
        return true;
    }

    /**
     * Starts a download of the source file, with width and height 0, and tracks it under the
     * info's room client id when the start succeeds.
     */
    @Override
    public void addTask(FcsDownloadInfo downloadInfo) {
        if (storageManager == null) {
            failDownload("downloadSource", downloadInfo);
            return;
        }
        if (startDownload(HAvailableFCSDownloadType.kSource, 0, 0, downloadInfo)) {
            trackDownload(downloadInfo);
        }
    }

    /**
     * Starts a thumbnail download of the given size and tracks it on success, like addTask.
     */
    @Override
    public void updateTaskProgress(FcsDownloadInfo downloadInfo, int width, int height) {
        if (storageManager == null) {
            failDownload("downloadThumbnail", downloadInfo);
            return;
        }
        NimLog.d(TAG, "V2_FCS_DOWNLOAD downloadThumbnail");
        if (startDownload(HAvailableFCSDownloadType.kThumbnail, width, height, downloadInfo)) {
            trackDownload(downloadInfo);
        }
    }

    /**
     * Starts a video-cover download of the given size and tracks it on success, like addTask.
     */
    @Override
    public void updateTaskSpeed(FcsDownloadInfo downloadInfo, int width, int height) {
        if (storageManager == null) {
            failDownload("downloadVideoCover", downloadInfo);
            return;
        }
        NimLog.d(TAG, "V2_FCS_DOWNLOAD downloadVideoCover");
        if (startDownload(HAvailableFCSDownloadType.kVideoCover, width, height, downloadInfo)) {
            trackDownload(downloadInfo);
        }
    }

    /**
     * For each download tracked for the room, stops it in the storage manager, then cancels the
     * info itself, and finally empties the room's list.
     */
    @Override
    public void removeTask(int roomClientId) {
        if (storageManager == null) {
            return;
        }
        List<FcsDownloadInfo> downloadInfoList = downloadsByRoomClientId.get(roomClientId);
        if (downloadInfoList == null) {
            NimLog.d(TAG, "V2_FCS_DOWNLOAD cancelAllDownload downloadInfoList is null");
            return;
        } else if (downloadInfoList.isEmpty()) {
            NimLog.d(TAG, "V2_FCS_DOWNLOAD cancelAllDownload downloadInfoList is empty");
            return;
        }
        // Iterates over a copy taken at this moment, and null entries are skipped.
        for (FcsDownloadInfo downloadInfo : new ArrayList<>(downloadInfoList)) {
            if (downloadInfo != null) {
                NimLog.d(TAG, "V2_FCS_DOWNLOAD cancelAllDownload stopDownload downloadTaskId = " + downloadInfo.getDownloadTaskId());
                storageManager.stopDownload(downloadInfo);
                downloadInfo.cancel();
            }
        }
        downloadInfoList.clear();
    }

    /**
     * Answers a thumbnail URL request through fileTransferInfo. With no plugin it only logs and
     * sends no reply; when storage stays unusable after re-init it sends an internal error code.
     */
    @Override
    public void notifyProgress(FileTransferInfo fileTransferInfo, String url, int width, int height) {
        if (storageManager == null) {
            NimLog.e(TAG, "getImageThumbUrl without fcsPlugin: appKey=" + appKey
                    + ", chatroomClientId=" + chatroomClientId
                    + ", url=" + desensitizeUrl(url)
                    + ", width=" + width + ", height=" + height);
            return;
        }
        // The re-init here uses the constructor's room id, since the request carries no room id of
        // its own.
        if (!ensureStorageUsable("getImageThumbUrl", chatroomClientId)) {
            fileTransferInfo.setErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).send();
            return;
        }
        replyDownloadUrl(fileTransferInfo, storageManager, appKey, chatroomClientId, url,
                HAvailableFCSDownloadType.kThumbnail, width, height);
    }

    /**
     * Follows the same flow as notifyProgress, but asks storage for a video-cover URL.
     */
    @Override
    public void notifyComplete(FileTransferInfo fileTransferInfo, String url, int width, int height) {
        if (storageManager == null) {
            NimLog.e(TAG, "getVideoCoverUrl without fcsPlugin: appKey=" + appKey
                    + ", chatroomClientId=" + chatroomClientId
                    + ", url=" + desensitizeUrl(url)
                    + ", width=" + width + ", height=" + height);
            return;
        }
        if (!ensureStorageUsable("getVideoCoverUrl", chatroomClientId)) {
            fileTransferInfo.setErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).send();
            return;
        }
        replyDownloadUrl(fileTransferInfo, storageManager, appKey, chatroomClientId, url,
                HAvailableFCSDownloadType.kVideoCover, width, height);
    }

    /**
     * A null or empty URL from storage is sent as an internal error. Otherwise the URL is wrapped
     * in a UrlResult with an empty map and sent with the success code.
     */
    private static void replyDownloadUrl(FileTransferInfo fileTransferInfo, FcsStorageManager storageManager,
                                         String appKey, int chatroomClientId, String url,
                                         HAvailableFCSDownloadType type, int width, int height) {
        String downloadUrl = storageManager.getDownloadUrl(appKey, true, url, type, width, height);
        if (TextUtils.isEmpty(downloadUrl)) {
            fileTransferInfo.setErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL).send();
        } else {
            fileTransferInfo
                    .setResult(new UrlResult(downloadUrl, new HashMap<>(0)))
                    .setErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS)
                    .send();
        }
    }

    /**
     * Passes the account for a room to storage. The appKey parameter, not the field, reaches
     * setAppInfo and the log, while the usability check uses the field.
     */
    @Override
    public void setTaskParam(int roomClientId, String appKey, String account) {
        if (storageManager == null) {
            NimLog.e(TAG, "setAppInfo without fcsPlugin: appKey=" + appKey
                    + ", chatroomClientId=" + roomClientId + ", account=" + account);
            return;
        }
        if (!ensureStorageUsable("setAppInfo", roomClientId)) {
            return;
        }
        storageManager.setAppInfo(appKey, true, roomClientId, account);
    }

    /**
     * Tells storage to forget a room client id. Unlike the other entry points, it skips the
     * usability check.
     */
    @Override
    public void updateTaskTag(int roomClientId, String appKey) {
        if (storageManager == null) {
            NimLog.e(TAG, "removeRoomClientId without fcsPlugin: appKey=" + appKey
                    + ", chatroomClientId=" + roomClientId);
            return;
        }
        storageManager.removeRoomClientId(appKey, true, roomClientId);
    }
}
