/*
 * Implements the storage service on top of the upload, download and request managers. Uploads are
 * registered in StorageManager under their task id, so that cancelUploadFile can find and stop
 * them, and every upload outcome removes that entry again. Downloads either go through
 * HighAvailableManager when it is enabled, or through the classic path, which may first fetch a
 * NOS token with a NosTokenRequest and then hand a DownloadTask to DownloadManager. Asynchronous
 * methods validate their input, then reply once through the Transaction from getTransaction(). The
 * progress callback is read back from the V2Transaction rather than taken from the method
 * arguments. Scene settings are kept in the NOS token scene config held by AuthManager2.
 */
package com.netease.nimlib.v2.localconversation;

import android.text.TextUtils;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.biz.RequestManager;
import com.netease.nimlib.biz.highavailable.HighAvailableManager;
import com.netease.nimlib.biz.request.storage.NosTokenRequest;
import com.netease.nimlib.biz.request.storage.ShortUrlRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.response.storage.NosTokenResponse;
import com.netease.nimlib.biz.response.storage.ShortUrlResponse;
import com.netease.nimlib.biz.task.RequestTask;
import com.netease.nimlib.invocation.CallbackDispatcher;
import com.netease.nimlib.invocation.Transaction;
import com.netease.nimlib.log.ALog;
import com.netease.nimlib.net.transfer.download.DownloadListener;
import com.netease.nimlib.net.transfer.download.DownloadManager;
import com.netease.nimlib.net.transfer.download.DownloadTask;
import com.netease.nimlib.net.transfer.upload.UploadCallback;
import com.netease.nimlib.net.transfer.upload.UploadManager;
import com.netease.nimlib.net.transfer.url.MediaUrlUtil;
import com.netease.nimlib.net.transfer.url.ThumbMode;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.message.attachment.V2NIMMessageAttachment;
import com.netease.nimlib.sdk.v2.storage.V2NIMStorageScene;
import com.netease.nimlib.sdk.v2.storage.V2NIMStorageService;
import com.netease.nimlib.sdk.v2.storage.V2NIMUploadFileParams;
import com.netease.nimlib.sdk.v2.storage.V2NIMUploadFileTask;
import com.netease.nimlib.sdk.v2.storage.enums.V2NIMDownloadAttachmentType;
import com.netease.nimlib.sdk.v2.storage.model.V2NIMSize;
import com.netease.nimlib.sdk.v2.storage.params.V2NIMDownloadMessageAttachmentParams;
import com.netease.nimlib.sdk.v2.storage.result.V2NIMGetMediaResourceInfoResult;
import com.netease.nimlib.session.NosUrlHelper;
import com.netease.nimlib.util.CommonUtils;
import com.netease.nimlib.util.FileUtil;
import com.netease.nimlib.v2.database.MessageAttachmentStore;
import com.netease.nimlib.v2.invocation.V2Transaction;
import com.netease.nimlib.v2.message.attachment.impl.FileAttachmentImpl;
import com.netease.nimlib.v2.storage.CustomStorageScene;
import com.netease.nimlib.v2.storage.StorageManager;
import com.netease.nimlib.v2.storage.model.params.DownloadAttachmentParams;
import com.netease.nimlib.v2.storage.model.params.ImageThumbUrlParams;
import com.netease.nimlib.v2.storage.model.params.VideoCoverUrlParams;
import com.netease.nimlib.v2.storage.model.result.MediaResourceInfoResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * None of the callback parameters are used in these method bodies: results and errors leave
 * through replyError or the Transaction from getTransaction(). Input failures always reply before
 * any upload, download or request is started.
 */
public class StorageServiceImpl extends BaseV2Service implements V2NIMStorageService {

    @Override
    public V2NIMStorageScene addCustomStorageScene(String sceneName, long expireTime) {
        String apiName = "V2NIMStorageService";
        if (!checkV2Mode(apiName, "addCustomStorageScene")) {
            ALog.error(apiName, "addCustomStorageScene failed, v2 mode invalid");
            return null;
        }
        if (TextUtils.isEmpty(sceneName)) {
            ALog.error(apiName, "addCustomStorageScene failed, sceneName is invalid, sceneName: " + sceneName);
            return null;
        }
        if (expireTime < 0) {
            ALog.error(apiName, "addCustomStorageScene failed, expireTime is invalid, expireTime: " + expireTime);
            return null;
        }
        // The append's return value replaces the stored config, which is how getStorageSceneList
        // later sees the new scene. A scene name already present goes through the same append call
        // with no separate duplicate check here.
        AuthManager2.setNosTokenSceneConfig(AuthManager2.getNosTokenSceneConfig().appendCustomSceneByMilliseconds(sceneName, expireTime));
        return new CustomStorageScene(sceneName, expireTime);
    }

    @Override
    public V2NIMUploadFileTask createUploadFileTask(V2NIMUploadFileParams params) {
        if (!checkLoggedIn("createUploadFileTask")) {
            ALog.error("V2NIMStorageService", "createUploadFileTask failed, v2 mode invalid");
            return null;
        }
        
        if (params == null || !params.isValid()) {
            ALog.error("V2NIMStorageService", "createUploadFileTask failed, fileTask uploadFileParams is invalid");
            return null;
        }
        return new V2NIMUploadFileTask(CommonUtils.randomId(), params);
    }

    @Override
    public void uploadFile(V2NIMUploadFileTask fileTask, V2NIMSuccessCallback<String> callback, V2NIMFailureCallback fail, V2NIMProgressCallback progress) {
        if (!checkLoggedIn("uploadFile")) {
            return;
        }
        if (fileTask == null) {
            ALog.error("V2NIMStorageService", "uploadFile failed, fileTask is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(fileTask.getTaskId())) {
            ALog.error("V2NIMStorageService", "uploadFile failed, fileTask taskId is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        V2NIMUploadFileParams uploadParams = fileTask.getUploadParams();
        if (uploadParams == null || !uploadParams.isValid()) {
            ALog.error("V2NIMStorageService", "uploadFile failed, fileTask uploadFileParams is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        String filePath = uploadParams.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            ALog.error("V2NIMStorageService", "uploadFile failed, fileTask filePath is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        // Checking existence here makes a missing file fail fast with its own error code, instead
        // of surfacing as a generic FILE_UPLOAD_FAILED from the upload callback.
        if (!new File(filePath).exists()) {
            ALog.error("V2NIMStorageService", "uploadFile failed, file not exist");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_NOT_FOUND);
            return;
        }

        Transaction callbackResponse = getTransaction();
        // Set by every terminal callback. If the upload finishes before upload() returns, the
        // callback's removeUploadTask runs before putUploadTask has added the entry, and the flag
        // lets the check below drop that late entry.
        final AtomicBoolean finished = new AtomicBoolean(false);
        // The MIME type is derived from the file path, and the scene name chosen in the params is
        // passed through. The same transaction that receives the final reply is also passed to the
        // upload.
        UploadManager.UploadTask uploadRunnable = UploadManager.getInstance().upload(filePath, FileUtil.getMimeType(filePath), callbackResponse, uploadParams.getSceneName(), true, new UploadCallback() {
            // Starts at -1 so the first report, even 0%, is always posted.
            private int lastProgress = -1;

            @Override
            public void onProgress(Object tag, long value, long max) {
                // Only a V2Transaction exposes a progress callback. With any other transaction, or
                // with no callback set, progress is silently dropped.
                if (!(callbackResponse instanceof V2Transaction)) {
                    return;
                }
                V2Transaction transaction = (V2Transaction) callbackResponse;
                V2NIMProgressCallback callback = transaction.getProgressCallback();
                if (callback == null) {
                    return;
                }
                // Float maths avoids long overflow and truncates to a whole percent. For example,
                // value 1536 of max 2048 gives 75. Reports that round to the same percent as the
                // last one are skipped, so the caller sees each percent at most once in a row.
                final int progress = (int) (100F * value / max);
                if(progress == lastProgress) {
                    return;
                }
                lastProgress = progress;
                // Delivery goes through CallbackDispatcher with the transaction, not straight from
                // the upload thread.
                CallbackDispatcher.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                }, callbackResponse);
            }

            @Override
            public void onSuccess(Object tag, String reason) {
                // 上传结束后清空上传任务
                finished.set(true);
                // Removing the entry first means a later cancelUploadFile for this task finds
                // nothing and replies RESOURCE_NOT_EXIST.
                StorageManager.getInstance().removeUploadTask(fileTask.getTaskId());
                if (callbackResponse != null) {
                    callbackResponse.setResult(reason).reply();
                }
            }

            @Override
            public void onFailure(Object tag, int errorCode, HAvailableFCSErrorCode error, String reason, Throwable e) {
                finished.set(true);
                StorageManager.getInstance().removeUploadTask(fileTask.getTaskId());
                if (callbackResponse != null) {
                    // An errorCode of 5 or a kInvalidTag error is reported as INVALID_PARAMETER
                    // with a "scene invalid" message. Every other failure becomes
                    // FILE_UPLOAD_FAILED. Both messages carry the raw tag, code, error, reason and
                    // exception.
                    if (errorCode == 5 || error == HAvailableFCSErrorCode.kInvalidTag) {
                        callbackResponse.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "scene invalid: " + tag + " " + errorCode + " " + error + " " + reason + ",exception: " + e).reply();
                    } else {
                        callbackResponse.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_UPLOAD_FAILED.getCode(), "upload onFailure: " + tag + " " + errorCode + " " + error + " " + reason + ",exception: " + e).reply();
                    }
                }
            }

            @Override
            public void onCanceled(Object tag) {
                // Cancellation also reaches the original upload transaction, as a CANCELLED error.
                finished.set(true);
                StorageManager.getInstance().removeUploadTask(fileTask.getTaskId());
                if (callbackResponse != null) {
                    callbackResponse.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "onCanceled: " + tag).reply();
                }
            }
        });
        // Registered only after upload() returns, because the returned handle is what
        // cancelUploadFile needs to pass to UploadManager.cancel.
        StorageManager.getInstance().putUploadTask(fileTask.getTaskId(), uploadRunnable);
        if (finished.get()) {
            StorageManager.getInstance().removeUploadTask(fileTask.getTaskId());
        }
    }

    @Override
    public void cancelUploadFile(V2NIMUploadFileTask fileTask, V2NIMSuccessCallback<Void> callback, V2NIMFailureCallback fail) {
        if (!checkLoggedIn("cancelUploadFile")) {
            return;
        }
        if (fileTask == null) {
            ALog.error("V2NIMStorageService", "cancelUploadFile failed, fileTask is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(fileTask.getTaskId())) {
            ALog.error("V2NIMStorageService", "cancelUploadFile failed, fileTask taskId is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        V2NIMUploadFileParams uploadParams = fileTask.getUploadParams();
        if (uploadParams == null || !uploadParams.isValid()) {
            ALog.error("V2NIMStorageService", "cancelUploadFile failed, fileTask uploadFileParams is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        UploadManager.UploadTask uploadRunnable = StorageManager.getInstance().removeUploadTask(fileTask.getTaskId());
        if (uploadRunnable == null) {
            ALog.error("V2NIMStorageService", "cancelUploadFile failed, fileTask uploadRunnable is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST);
            return;
        }
        UploadManager.getInstance().cancel(uploadRunnable);
        getTransaction().setResultCode(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS).reply();
    }

    @Override
    public List<V2NIMStorageScene> getStorageSceneList() {
        String apiName = "V2NIMStorageService";
        if (!checkV2Mode(apiName, "getStorageSceneList")) {
            ALog.error(apiName, "getStorageSceneList failed, v2 mode invalid");
            return null;
        }
        HashMap<String, Long> scenes = AuthManager2.getNosTokenSceneConfig().getNosTokenScene();
        List<V2NIMStorageScene> sceneList = new ArrayList<>();
        for (Map.Entry<String, Long> entry : scenes.entrySet()) {
            sceneList.add(new CustomStorageScene(entry.getKey(), entry.getValue()));
        }
        return sceneList;
    }

    @Override
    public void shortUrlToLong(final String shortUrl, V2NIMSuccessCallback<String> callback, V2NIMFailureCallback fail) {
        if (!checkLoggedIn("shortUrlToLong")) {
            return;
        }
        if (TextUtils.isEmpty(shortUrl)) {
            ALog.error("V2NIMStorageService", "shortUrlToLong failed, url is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        final Transaction callbackResponse = getTransaction();
        String longUrl = StorageManager.getInstance().getLongUrl(shortUrl);
        if (!TextUtils.isEmpty(longUrl)) {
            ALog.debug("V2NIMStorageService", "shortUrlToLong get from cache success, longUrl: " + longUrl);
            callbackResponse.setResult(longUrl).reply();
            return;
        }
        if (!DownloadManager.isShortUrl(shortUrl)) {
            ALog.debug("V2NIMStorageService", "shortUrlToLong url is not short url: " + shortUrl);
            callbackResponse.setResult(shortUrl).reply();
            StorageManager.getInstance().putLongUrl(shortUrl, shortUrl);
            return;
        }

        ShortUrlRequest request = new ShortUrlRequest(shortUrl);
        // HTTP DNS is always enabled for this request.
        final boolean isOpenHttpDns = true;
        request.setOpenHttpDns(isOpenHttpDns);
        // The request carries the caller's transaction. This override only adds caching on top of
        // the base onResponse handling and never replies itself.
        request.setTransaction(callbackResponse);
        RequestManager.getInstance().send(new RequestTask(request) {
            @Override
            public void onResponse(Response response) {
                super.onResponse(response);

                if (!response.isSuccess()) {
                    return;
                }
                if (response instanceof ShortUrlResponse) {
                    ShortUrlResponse revertUrlResponse = (ShortUrlResponse) response;
                    final String url = revertUrlResponse.getLongUrl();
                    // Only non-empty long URLs are cached, so a failed or empty answer is
                    // requested again next time.
                    if (!TextUtils.isEmpty(url)) {
                        StorageManager.getInstance().putLongUrl(shortUrl, url);
                    }
                }
            }
        });
    }

    @Override
    public void downloadFile(String url, String filePath, V2NIMSuccessCallback<String> callback, V2NIMFailureCallback fail, V2NIMProgressCallback progress) {
        if (!checkLoggedIn("downloadFile")) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ALog.error("V2NIMStorageService", "downloadFile failed, url is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            ALog.error("V2NIMStorageService", "downloadFile failed, filePath is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        V2Transaction callbackResponse = (V2Transaction) getTransaction();
        File downloadFile = new File(filePath);
        if (downloadFile.exists()) {
            callbackResponse.setResult(filePath).reply();
            return;
        }

        // One listener per call. The counters below are per download and are not shared between
        // calls.
        DownloadListener listener = new DownloadListener() {
            private int lastPercent = -1;
            private long totalLength;

            @Override
            public void onStart(DownloadTask task) {
                ALog.debug("V2NIMStorageService", "downloadFile" + " onStart: " + task.getUrl());
            }

            @Override
            public void onOK(DownloadTask task) {
                replySuccess(callbackResponse, task.getPath());
            }

            @Override
            public void onFail(DownloadTask task, String errorMessage) {
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), errorMessage);
            }

            @Override
            public void onCancel(DownloadTask task) {
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getDescription());
            }

            @Override
            public void onProgress(DownloadTask task, long downloadLength) {
                V2NIMProgressCallback callback = callbackResponse.getProgressCallback();
                if (callback == null) {
                    return;
                }
                // totalLength stays 0 until onGetLength reports a length. Until then no progress
                // is posted, which also keeps the division below away from zero.
                if (totalLength == 0) {
                    return;
                }
                // For example, 300 of 1200 bytes gives 25. As with uploads, repeated percentages
                // are skipped.
                final int progress = (int) (100F * downloadLength / totalLength);
                if(progress == lastPercent) {
                    return;
                }
                lastPercent = progress;
                CallbackDispatcher.post(() -> callback.onProgress(progress), callbackResponse);
            }

            @Override
            public void onGetLength(DownloadTask task, long l) {
                ALog.debug("V2NIMStorageService", "downloadFile" + " onGetLength: " + l);
                // Progress uses whatever length was last reported here.
                totalLength = l;
            }

            @Override
            public void onExpire(DownloadTask task, String errorMessage) {
                // Expiry is reported like any other download failure.
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), errorMessage);
            }
        };

        // The high-availability path does its own download and never asks for a NOS token.
        if (HighAvailableManager.isEnabled()) {
            HighAvailableManager.getInstance().download(url, filePath, listener);
        } else {
            DownloadTask downloadTask = new DownloadTask(url, filePath, listener);
            // 如果是nos文件，使用token下载文件
            if (NosUrlHelper.requiresNosToken(url)) {
                // 向服务器申请token
                RequestManager.getInstance().send(new RequestTask(new NosTokenRequest(url)) {
                    @Override
                    public void onResponse(Response response) {
                        super.onResponse(response);

                        // With a token, the token is appended as a query parameter. For example,
                        // "h/a.jpg" becomes "h/a.jpg?token=T", and "h/a.jpg?x=1" becomes
                        // "h/a.jpg?x=1&token=T". An empty token still lets the download go ahead
                        // on the unchanged URL. A failed request or an unexpected response type
                        // fails the call without downloading.
                        if (response.isSuccess() && response instanceof NosTokenResponse) {
                            NosTokenResponse getTokenRsp = (NosTokenResponse) response;
                            String token = getTokenRsp.getToken();
                            String downloadUrl = url;
                            if (!TextUtils.isEmpty(token)) {
                                if (url.contains("?")) {
                                    downloadUrl += "&token=" + token;
                                } else {
                                    downloadUrl += "?token=" + token;
                                }
                            }
                            // The URL must be set before the task is queued, because the task was
                            // built with the URL that had no token.
                            downloadTask.setUrl(downloadUrl);
                            DownloadManager.getInstance().download(downloadTask);
                        } else {
                            replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), "get nos security token failed");
                        }
                    }
                });
            } else {
                // URLs that need no token are downloaded right away, with no request round trip.
                DownloadManager.getInstance().download(downloadTask);
            }
        }
    }

    @Override
    public void downloadAttachment(V2NIMDownloadMessageAttachmentParams params, V2NIMSuccessCallback<String> callback, V2NIMFailureCallback fail, V2NIMProgressCallback progress) {
        if (!checkLoggedIn("downloadAttachment")) {
            return;
        }
        DownloadAttachmentParams downloadParams = new DownloadAttachmentParams(params);
        if (!downloadParams.isValid()) {
            ALog.error("V2NIMStorageService", "downloadAttachment failed, downloadParam is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        V2Transaction callbackResponse = (V2Transaction) getTransaction();
        String filePath = downloadParams.getSavePath();
        if (filePath != null) {
            File downloadFile = new File(filePath);
            if (downloadFile.exists()) {
                callbackResponse.setResult(filePath).reply();
                return;
            }
        }
        String url = downloadParams.getUrl();
        DownloadListener listener = new DownloadListener() {
            private int lastPercent = -1;
            private long totalLength;

            @Override
            public void onStart(DownloadTask task) {
                ALog.debug("V2NIMStorageService", "downloadAttachment" + " onStart: " + task.getUrl());
            }

            @Override
            public void onOK(DownloadTask task) {
                final String messageClientId = downloadParams.getMessageClientId();
                final V2NIMMessageAttachment attachment = downloadParams.getAttachment();
                // Only full-source downloads tied to a message client id and backed by a
                // FileAttachmentImpl record the local path and persist the attachment. Thumbnails
                // and video covers leave the stored attachment untouched.
                if (downloadParams.getType() == V2NIMDownloadAttachmentType.V2NIM_DOWNLOAD_ATTACHMENT_TYPE_SOURCE && CommonUtils.isNotEmpty(messageClientId) && attachment instanceof FileAttachmentImpl) {
                    ((FileAttachmentImpl) attachment).setPath(task.getPath());
                    MessageAttachmentStore.update(messageClientId, attachment);
                }
                // The reply comes after the store update, so a caller that reads the attachment on
                // success sees the new path.
                replySuccess(callbackResponse, task.getPath());
            }

            @Override
            public void onFail(DownloadTask task, String errorMessage) {
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), errorMessage);
            }

            @Override
            public void onCancel(DownloadTask task) {
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getDescription());
            }

            @Override
            public void onProgress(DownloadTask task, long downloadLength) {
                V2NIMProgressCallback callback = callbackResponse.getProgressCallback();
                if (callback == null) {
                    return;
                }
                if (totalLength == 0) {
                    return;
                }
                final int progress = (int) (100F * downloadLength / totalLength);
                if(progress == lastPercent) {
                    return;
                }
                lastPercent = progress;
                CallbackDispatcher.post(() -> callback.onProgress(progress), callbackResponse);
            }

            @Override
            public void onGetLength(DownloadTask task, long l) {
                ALog.debug("V2NIMStorageService", "downloadAttachment" + " onGetLength: " + l);
                totalLength = l;
            }

            @Override
            public void onExpire(DownloadTask task, String errorMessage) {
                replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), errorMessage);
            }
        };

        // Both branches pick the download by attachment type. The high-availability branch has a
        // dedicated method for each sized variant, while the classic branch rewrites the URL and
        // then shares one download path.
        if (HighAvailableManager.isEnabled()) {
            // 使用高可用能力下载
            switch (downloadParams.getType()) {
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                    // 下载缩略图
                    HighAvailableManager.getInstance().downloadThumbnail(url, filePath, downloadParams.getWidth(), downloadParams.getHeight(), listener);
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                    // 下载视频封面
                    HighAvailableManager.getInstance().downloadVideoCover(url, filePath, downloadParams.getWidth(), downloadParams.getHeight(), listener);
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_SOURCE:
                default:
                    HighAvailableManager.getInstance().download(url, filePath, listener);
                    break;
            }
        } else {
            // 使用经典方式 nos 下载
            switch (downloadParams.getType()) {
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                    // 下载缩略图
                    url = MediaUrlUtil.getThumbnailUrl(url, ThumbMode.Internal, downloadParams.getWidth(), downloadParams.getHeight());
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                    // 下载视频封面
                    url = MediaUrlUtil.getVideoCoverUrl(url, downloadParams.getWidth(), downloadParams.getHeight());
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_SOURCE:
                default:
                    break;
            }
            // The task is created before the token check, so the token branch only needs to update
            // its URL.
            DownloadTask downloadTask = new DownloadTask(url, filePath, listener);
            // 如果是nos文件，使用token下载文件
            if (url != null && NosUrlHelper.requiresNosToken(url)) {
                // Copied because url is reassigned above, and the anonymous class below can only
                // capture an effectively final variable.
                final String finalUrl = url;
                RequestManager.getInstance().send(new RequestTask(new NosTokenRequest(url)) {
                    @Override
                    public void onResponse(Response response) {
                        super.onResponse(response);
                        if (response.isSuccess() && response instanceof NosTokenResponse) {
                            NosTokenResponse getTokenRsp = (NosTokenResponse) response;
                            String token = getTokenRsp.getToken();
                            String downloadUrl = finalUrl;
                            if (!TextUtils.isEmpty(token)) {
                                // The separator depends on the rewritten URL. A thumbnail or cover
                                // URL that already has query parameters gets "&token=", and a bare
                                // URL gets "?token=".
                                if (finalUrl.contains("?")) {
                                    downloadUrl += "&token=" + token;
                                } else {
                                    downloadUrl += "?token=" + token;
                                }
                            }
                            downloadTask.setUrl(downloadUrl);
                            DownloadManager.getInstance().download(downloadTask);
                        } else {
                            replyFailure(callbackResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), "get nos security token failed");
                        }
                    }
                });
            } else {
                DownloadManager.getInstance().download(downloadTask);
            }
        }
    }

    @Override
    public void getImageThumbUrl(V2NIMMessageAttachment attachment, V2NIMSize size, V2NIMSuccessCallback<V2NIMGetMediaResourceInfoResult> callback, V2NIMFailureCallback fail) {
        if (!checkLoggedIn("getImageThumbUrl")) {
            return;
        }

        ImageThumbUrlParams params = new ImageThumbUrlParams(attachment, size);
        if (!params.isValid()) {
            ALog.error("V2NIMStorageService", "getImageThumbUrl failed, getImageThumbUrl params are invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        V2Transaction callbackResponse = (V2Transaction) getTransaction();

        if (HighAvailableManager.isEnabled()) {
            // 使用高可用能力
            ALog.debug("V2NIMStorageService", "getImageThumbUrl from high available manager");
            HighAvailableManager.getInstance().getImageThumbUrl(callbackResponse, params.getUrl(), params.getWidth(), params.getHeight());
        } else {
            // 使用经典方式 nos
            ALog.debug("V2NIMStorageService", "getImageThumbUrl from nos");
            // ThumbMode.Internal is the same mode downloadAttachment uses for classic thumbnails,
            // so the URL returned here matches what that download would fetch.
            String thumbUrl = MediaUrlUtil.getThumbnailUrl(params.getUrl(), ThumbMode.Internal, params.getWidth(), params.getHeight());
            callbackResponse.setResult(new MediaResourceInfoResult(thumbUrl, new HashMap<>(0))).reply();
        }
    }

    @Override
    public void getVideoCoverUrl(V2NIMMessageAttachment attachment, V2NIMSize size, V2NIMSuccessCallback<V2NIMGetMediaResourceInfoResult> callback, V2NIMFailureCallback fail) {
        if (!checkLoggedIn("getVideoCoverUrl")) {
            return;
        }

        VideoCoverUrlParams params = new VideoCoverUrlParams(attachment, size);
        if (!params.isValid()) {
            ALog.error("V2NIMStorageService", "getVideoCoverUrl failed, getVideoCoverUrl params are invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        V2Transaction callbackResponse = (V2Transaction) getTransaction();

        if (HighAvailableManager.isEnabled()) {
            // 使用高可用能力
            ALog.debug("V2NIMStorageService", "getVideoCoverUrl from high available manager");
            HighAvailableManager.getInstance().getVideoCoverUrl(callbackResponse, params.getUrl(), params.getWidth(), params.getHeight());
        } else {
            // 使用经典方式 nos
            ALog.debug("V2NIMStorageService", "getVideoCoverUrl from nos");
            // Built by the same MediaUrlUtil call as classic video-cover downloads, and replied
            // with an empty extra-info map.
            String videoCoverUrl = MediaUrlUtil.getVideoCoverUrl(params.getUrl(), params.getWidth(), params.getHeight());
            callbackResponse.setResult(new MediaResourceInfoResult(videoCoverUrl, new HashMap<>(0))).reply();
        }
    }
}
