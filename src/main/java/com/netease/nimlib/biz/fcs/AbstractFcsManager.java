/*
 * Base for the FCS upload and download managers, whose task bookkeeping is left to subclasses
 * through abstract methods. The shared part is createUploadCallback. It turns the plugin's
 * FCSUploadCallback events into calls on the SDK's UploadCallback, always passing the caller's
 * extension object back. When an FcsTransferTask is supplied, a success or failure is forwarded
 * only if that task's tryCancel returns true. A cancel event is handed to the task instead of
 * being forwarded.
 */
package com.netease.nimlib.biz.fcs;

import com.netease.nim.highavailable.FCSUploadCallback;
import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nim.highavailable.enums.HAvailableFCSUploadPluginTag;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.transfer.FileTransferInfo;
import com.netease.nimlib.log.desensitize.LogDesensitizer;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.transfer.upload.FcsKeyGenerator;
import com.netease.nimlib.net.transfer.upload.UploadCallback;
import com.netease.nimlib.report.UploadProgressReporter;
import com.netease.nimlib.sdk.misc.model.LogDesensitizationConfig;
import com.netease.nimlib.v2.highavailable.FcsDownloadInfo;
import com.netease.nimlib.v2.highavailable.FcsTransferTask;
import com.netease.nimlib.v2.storage.upload.FcsUploadRequest;

public abstract class AbstractFcsManager {

    public abstract FcsUploadRequest startUpload(int upload_type, String filePath, String fileExt, String appKey, String clientType, Object extension, boolean forceStartUpload, UploadCallback<Object> uploadCallback);

    /**
     * Builds the upload key once from path and ext; each event handler below then reuses it for
     * logging and progress reporting. Both uploadCallback and fcsTransferTask may be null, and
     * every branch checks for that.
     */
    protected static FCSUploadCallback createUploadCallback(String path, String ext, Object extension, UploadCallback<Object> uploadCallback, FcsTransferTask fcsTransferTask) {
        String fileKey = FcsKeyGenerator.generateUploadKey(path, ext);
        return new FCSUploadCallback() {
            @Override
            public void onUploadResume(long transferred, long fileSize, HAvailableFCSUploadPluginTag uploadPlugInTag) {
                NimLog.debug("AbstractV2FCSManager", "AbstractV2FCSManager onUploadResume transferred = " + transferred + ", fileSize = " + fileSize + ", uploadPluginTag = " + uploadPlugInTag + ", uploadKey = " + fileKey);
                UploadProgressReporter.getInstance().reportResume(fileKey, fileSize, transferred);
            }

            @Override
            public void onUploadResult(HAvailableFCSErrorCode retCode, int httpRetCode, String url) {
                // The URL is passed through LogDesensitizer with the SDK's configured rules before
                // it is logged.
                LogDesensitizationConfig logDesensitizationConfig = NimConfig.getSdkOptions().logDesensitizationConfig;
                NimLog.debug("AbstractV2FCSManager", "V2_FCS_UPLOAD onUploadResult resultCode = " + retCode.getValue() + ",httpCode = " + httpRetCode + ",url = " + LogDesensitizer.desensitize(url, logDesensitizationConfig));
                // With no task, success goes straight to uploadCallback. With a task, it is
                // delivered only when tryCancel returns true, so a task whose tryCancel fails gets
                // no onSuccess from here.
                if (retCode == HAvailableFCSErrorCode.kOK) {
                    if (fcsTransferTask == null) {
                        if (uploadCallback != null) {
                            uploadCallback.onSuccess(extension, url);
                        }
                    } else if (fcsTransferTask.tryCancel()) {
                        if (uploadCallback != null) {
                            uploadCallback.onSuccess(extension, url);
                        }
                    }
                } else if (retCode == HAvailableFCSErrorCode.kError || retCode == HAvailableFCSErrorCode.kErrorMoveFile || retCode == HAvailableFCSErrorCode.kInvalidTag) {
                    if (fcsTransferTask == null) {
                        if (uploadCallback != null) {
                            uploadCallback.onFailure(extension, httpRetCode, retCode, "", null);
                        }
                    } else if (fcsTransferTask.tryCancel()) {
                        if (uploadCallback != null) {
                            uploadCallback.onFailure(extension, httpRetCode, retCode, "", null);
                        }
                    }
                } else if (retCode == HAvailableFCSErrorCode.kCancel) {
                    if (fcsTransferTask != null) {
                        fcsTransferTask.cancel();
                    } else {
                        if (uploadCallback != null) {
                            uploadCallback.onCancel(extension);
                        }
                    }
                }
            }

            @Override
            public void onUploadProgress(long uploadSize, long fileSize) {
                NimLog.verbose("AbstractV2FCSManager", "V2_FCS_UPLOAD onUploadProgress uploadSize = " + uploadSize + ",fileSize = " + fileSize);
                // Progress is forwarded only when the total is known and positive; a fileSize of 0
                // or less is logged but dropped.
                if (uploadCallback != null && fileSize > 0) {
                    uploadCallback.onProgress(extension, uploadSize, fileSize);
                }
            }

            @Override
            public void onUploadSpeed(long uploadSpeed) {
                // Speed updates are only logged and never reach uploadCallback.
                NimLog.verbose("AbstractV2FCSManager", "V2_FCS_UPLOAD onUploadSpeed speed = " + uploadSpeed);
            }
        };
    }

    /**
     * The remaining abstract methods manage transfer tasks by numeric id or by FcsDownloadInfo and
     * report their progress, speed and completion; their behaviour is defined by subclasses.
     */
    public abstract void registerTask(FcsTransferTask task);


    public abstract void addTask(FcsDownloadInfo downloadInfo);

    public abstract void notifyProgress(FileTransferInfo info, String path, int progress, int total);

    public abstract void notifyComplete(FileTransferInfo info, String path, int progress, int total);

    public abstract void removeTask(int taskId);

    public abstract void updateTaskTag(int taskId, String tag);

    public abstract void updateTaskProgress(FcsDownloadInfo downloadInfo, int progress, int total);

    public abstract void updateTaskSpeed(FcsDownloadInfo downloadInfo, int speed, int interval);

    public abstract void setTaskParam(int taskId, String key, String context);
}
