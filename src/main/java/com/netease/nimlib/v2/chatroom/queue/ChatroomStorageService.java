/*
 * Implements the chatroom-side storage service. It keeps custom upload scenes, uploads local files
 * and cancels uploads, resolves short urls, downloads plain files and message attachments, and
 * builds thumbnail and video-cover urls. Each asynchronous method first passes a login check and
 * validates its input, reporting bad input through notifyFailure. It then usually completes
 * through the transfer info from getTransferInfo by setting a result or error and calling finish.
 * A chatroom core flag chooses a high-availability path or a NOS path; the NOS path builds urls
 * locally and may first request a NOS token. The UploadRegistry singleton holds running uploads by
 * task id for cancelling, and caches short-to-long url mappings.
 */
package com.netease.nimlib.v2.chatroom.queue;

import android.text.TextUtils;

import com.netease.nim.highavailable.enums.HAvailableFCSErrorCode;
import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.biz.request.nos.NosTokenRequest;
import com.netease.nimlib.biz.request.nos.ShortUrlRequest;
import com.netease.nimlib.biz.response.BizResponse;
import com.netease.nimlib.biz.response.nos.NosTokenResponse;
import com.netease.nimlib.biz.response.nos.ShortUrlResponse;
import com.netease.nimlib.transfer.FileTransferInfo;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.nos.download.DownloadCallback;
import com.netease.nimlib.net.nos.download.DownloadTask;
import com.netease.nimlib.net.nos.download.UrlUtils;
import com.netease.nimlib.net.nos.upload.UploadCallback;
import com.netease.nimlib.net.nos.url.NosEndpoint;
import com.netease.nimlib.net.nos.url.NosUrlBuilder;
import com.netease.nimlib.util.FileHashUtil;
import com.netease.nimlib.util.IdGenerator;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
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
import com.netease.nimlib.session.AccountListFormatter;
import com.netease.nimlib.v2.chatroom.notify.ChatroomNotificationCenter;
import com.netease.nimlib.v2.chatroom.request.ChatroomBizRequest;
import com.netease.nimlib.v2.download.NosDownloadRequest;
import com.netease.nimlib.v2.highavailable.FcsDownloadInfo;
import com.netease.nimlib.v2.transfer.ProgressTransferInfo;
import com.netease.nimlib.v2.storage.CustomStorageScene;
import com.netease.nimlib.v2.storage.UploadRegistry;
import com.netease.nimlib.v2.storage.model.param.DownloadAttachmentParam;
import com.netease.nimlib.v2.storage.model.param.ImageThumbParam;
import com.netease.nimlib.v2.storage.model.param.VideoCoverParam;
import com.netease.nimlib.v2.storage.model.result.MediaUrlResult;
import com.netease.nimlib.v2.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own. Everything it relies on lives in the inherited chatroomCore, the
 * process-wide NOS scene config from AuthManager2, and the UploadRegistry singleton.
 */
public class ChatroomStorageService extends ChatroomQueueBase implements V2NIMStorageService {

    /**
     * Used as the log tag and passed to isV2ModeValid, so mode-check failures are attributed to
     * this service.
     */
    @Override
    String getServiceName() {
        return "V2NIMChatroomStorageService";
    }

    /**
     * 添加自定义存储场景
     *
     * @param sceneName 自定义存储场景名称
     * @param expireTime 有效期,单位为毫秒
     * @return 自定义存储场景
     */
    @Override
    public V2NIMStorageScene addCustomStorageScene(String sceneName, long expireTime) {
        // Only the V2 mode check guards scene creation, not login, so a scene can be registered
        // before entering the chatroom. A null return means the mode check failed.
        if (!isV2ModeValid(getServiceName(), "addCustomStorageScene")) {
            NimLog.error(getServiceName(), "addCustomStorageScene failed, v2 mode invalid");
            return null;
        }
        // The scene is appended to the shared NosTokenSceneConfig, which getStorageSceneList later
        // reads back; expireTime is taken in milliseconds.
        NosTokenSceneConfig config = AuthManager2.getNosTokenSceneConfig().appendCustomSceneByMilliseconds(sceneName, expireTime);
        boolean isLogin = checkLoginState("addCustomStorageScene");
        NimLog.info(getServiceName(), "addCustomStorageScene loginState:" + isLogin);
        // When logged in, the upload manager for this chatroom instance gets the updated config at
        // once. Otherwise only the stored config changes. The returned scene object is built
        // either way.
        if (isLogin) {
            UploadManager nosSDK = chatroomCore.getUploadManager();
            // If the upload manager is absent, the config push is skipped without error.
            if (nosSDK != null) {
                nosSDK.updateSceneConfig(chatroomCore.getInstanceId(), config);
            }
        }
        return new CustomStorageScene(sceneName, expireTime);
    }

    /**
     * 创建上传文件任务
     *
     * @param uploadFileParams 上传参数
     * @return 上传文件Task
     */
    @Override
    public V2NIMUploadFileTask createUploadFileTask(V2NIMUploadFileParams uploadFileParams) {
        // Creating a task needs a logged-in chatroom. Either failed check returns null instead of
        // calling notifyFailure.
        if (!checkLoginState("createUploadFileTask")) {
            NimLog.error(getServiceName(), "createUploadFileTask failed, v2 mode invalid");
            return null;
        }
        if (uploadFileParams == null || !uploadFileParams.isValid()) {
            NimLog.error(getServiceName(), "createUploadFileTask failed, fileTask uploadFileParams is invalid");
            return null;
        }
        // Each task gets a fresh id from IdGenerator. uploadFile and cancelUploadFile use that id
        // as the UploadRegistry key, so the same task object must be passed to both.
        return new V2NIMUploadFileTask(IdGenerator.nextId(), uploadFileParams);
    }

    /**
     * 上传本地文件，上传完成后返回文件 url
     *
     * @param fileTask        上传文件task
     * @param successCallback 成功回调
     * @param failureCallback 失败回调
     * @param progressCallback 进度回调
     */
    @Override
    public void uploadFile(V2NIMUploadFileTask fileTask,
                           V2NIMSuccessCallback<String> successCallback,
                           V2NIMFailureCallback failureCallback,
                           V2NIMProgressCallback progressCallback) {
        // Checks run in order: login, task, task id, upload params, file path, then file
        // existence. The first failing check reports INVALID_PARAMETER (or FILE_NOT_FOUND for a
        // missing file) and stops.
        if (!checkLoginState("uploadFile")) {
            return;
        }
        if (fileTask == null) {
            NimLog.error(getServiceName(), "uploadFile failed, fileTask is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(fileTask.getTaskId())) {
            NimLog.error(getServiceName(), "uploadFile failed, fileTask taskId is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        V2NIMUploadFileParams uploadFileParams = fileTask.getUploadParams();
        if (uploadFileParams == null || !uploadFileParams.isValid()) {
            NimLog.error(getServiceName(), "uploadFile failed, fileTask uploadFileParams is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        String filePath = uploadFileParams.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            NimLog.error(getServiceName(), "uploadFile failed, fileTask filePath is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            NimLog.error(getServiceName(), "uploadFile failed, file not exist");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_NOT_FOUND);
            return;
        }

        // The transfer info is captured by the callback below, which writes the upload's result or
        // error into it when the upload ends. The high-availability flag is passed straight
        // through to UploadManager.upload.
        final FileTransferInfo transferInfo = getTransferInfo();
        boolean useHighAvailabilityFileTransferInfo = chatroomCore.isHighAvailable();
        // Arguments are evaluated before the upload starts, so FileHashUtil.hash reads the file on
        // the calling thread. The scene name from the params selects the storage scene.
        UploadManager.UploadRunnable task = chatroomCore.getUploadManager().upload(useHighAvailabilityFileTransferInfo,
                chatroomCore.getInstanceId(),
                filePath,
                "",
                FileHashUtil.hash(filePath),
                transferInfo,
                uploadFileParams.getSceneName(),
                true,
                new UploadCallback() {
                    // Last percentage sent to the listener. Starting at -1 lets the first reading,
                    // even 0, go through.
                    private int lastProgress = -1;

                    @Override
                    public void onProgress(Object tag, long current, long max) {
                        NimLog.debug("V2NIMChatroomStorageService", "upload progress: " + current + "/" + max);

                        // Progress is forwarded only when the transfer info is a
                        // ProgressTransferInfo that carries a progress callback.
                        if (transferInfo instanceof ProgressTransferInfo) {
                            V2NIMProgressCallback progressListener =
                                    ((ProgressTransferInfo) transferInfo).getProgressCallback();
                            if (progressListener == null) {
                                return;
                            }
                            // The percentage is computed in float and truncated: 512 of 2048 bytes
                            // gives 51200/2048 = 25. A later tick that also yields 25 is dropped,
                            // so the listener never gets the same percent twice in a row.
                            final int progress = (int) ((float) current * 100 / max);
                            if (progress == lastProgress) {
                                return;
                            }
                            lastProgress = progress;
                            // The listener is called through ChatroomNotificationCenter together
                            // with the transfer info, not directly from the upload callback.
                            ChatroomNotificationCenter.postWithHandler(new Runnable() {
                                @Override
                                public void run() {
                                    progressListener.onProgress(progress);
                                }
                            }, transferInfo);
                        }
                    }

                    @Override
                    public void onSuccess(Object tag, String urlResult) {
                        // The registry entry is dropped before completing. A later
                        // cancelUploadFile for this task then finds nothing and reports
                        // RESOURCE_NOT_EXIST.
                        UploadRegistry.getInstance().removeTask(fileTask.getTaskId());
                        if (transferInfo == null) {
                            return;
                        }
                        transferInfo.setResult(urlResult).finish();
                    }

                    @Override
                    public void onFailure(Object tag, int code, HAvailableFCSErrorCode hAvailableFCSErrorCode, String msg, Throwable tr) {
                        UploadRegistry.getInstance().removeTask(fileTask.getTaskId());
                        if (transferInfo == null) {
                            return;
                        }
                        // Upload error code 5 and the high-availability kInvalidTag code are
                        // reported as INVALID_PARAMETER with a scene message. Any other failure
                        // becomes FILE_UPLOAD_FAILED. The tag, both codes, the message and the
                        // exception are joined into the error text.
                        if (code == 5 || hAvailableFCSErrorCode == HAvailableFCSErrorCode.kInvalidTag) {
                            transferInfo.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "scene invalid: " + tag + " " + code + " " + hAvailableFCSErrorCode + " " + msg + ",exception: " + tr).finish();
                        } else {
                            transferInfo.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_UPLOAD_FAILED.getCode(), "upload onFailure: " + tag + " " + code + " " + hAvailableFCSErrorCode + " " + msg + ",exception: " + tr).finish();
                        }
                    }

                    @Override
                    public void onCanceled(Object tag) {
                        // Cancellation also clears the registry entry and completes this upload's
                        // transfer info with CANCELLED.
                        UploadRegistry.getInstance().removeTask(fileTask.getTaskId());
                        if (transferInfo == null) {
                            return;
                        }
                        transferInfo.setError(V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "onCanceled: " + tag).finish();
                    }
                });
        // Registration happens only after upload returns its runnable. cancelUploadFile finds the
        // runnable under the task id.
        UploadRegistry.getInstance().putTask(fileTask.getTaskId(), task); // 注册上传任务
    }

    /**
     * 取消上传文件
     *
     * @param fileTask 上传Task
     * @param successCallback 成功回调
     * @param failureCallback 失败回调
     */
    @Override
    public void cancelUploadFile(V2NIMUploadFileTask fileTask,
                                 V2NIMSuccessCallback<Void> successCallback,
                                 V2NIMFailureCallback failureCallback) {
        // Same checks as uploadFile, except the path and the file are not checked: only the task
        // id is needed to find the running upload.
        if (!checkLoginState("cancelUploadFile")) {
            return;
        }
        if (fileTask == null) {
            NimLog.error(getServiceName(), "cancelUploadFile failed, fileTask is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(fileTask.getTaskId())) {
            NimLog.error(getServiceName(), "cancelUploadFile failed, fileTask taskId is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        V2NIMUploadFileParams uploadFileParams = fileTask.getUploadParams();
        if (uploadFileParams == null || !uploadFileParams.isValid()) {
            NimLog.error(getServiceName(), "cancelUploadFile failed, fileTask uploadFileParams is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        // removeTask both looks up and unregisters. A second cancel of the same task therefore
        // fails with RESOURCE_NOT_EXIST. So does a cancel after the upload has succeeded, failed
        // or been cancelled, because those callbacks also remove the entry.
        UploadManager.UploadRunnable uploadRunnable = UploadRegistry.getInstance().removeTask(fileTask.getTaskId());
        if (uploadRunnable == null) {
            NimLog.error(getServiceName(), "cancelUploadFile failed, fileTask uploadRunnable is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST);
            return;
        }

        // This call's own transfer info is completed with SUCCESS right after the runnable is
        // handed to cancel. It is separate from the upload's transfer info, which its onCanceled
        // callback completes with CANCELLED if the upload manager reports the cancellation.
        UploadManager nosSDK = chatroomCore.getUploadManager();
        nosSDK.cancel(uploadRunnable);
        getTransferInfo().setResultCode(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS).finish();
    }

    /**
     * 获取所有自定义的存储场景
     */
    @Override
    public List<V2NIMStorageScene> getStorageSceneList() {
        // Returns null when the V2 mode check fails and an empty list when no scene is configured;
        // login is not required.
        if (!isV2ModeValid(getServiceName(), "getStorageSceneList")) {
            NimLog.error(getServiceName(), "getStorageSceneList failed, v2 mode invalid");
            return null;
        }
        Map<String, Long> customSceneConfig = AuthManager2.getNosTokenSceneConfig().getNosTokenScene();
        List<V2NIMStorageScene> res = new ArrayList<>();
        // Each map entry becomes one scene, with the name from the key and the expiry from the
        // value. List order follows the map's iteration order.
        for (Map.Entry<String, Long> config : customSceneConfig.entrySet()) {
            res.add(new CustomStorageScene(config.getKey(), config.getValue()));
        }
        return res;
    }

    /**
     * 短链转长链
     *
     * @param shortUrl 短链接
     * @param successCallback 成功回调
     * @param failureCallback 失败回调
     */
    @Override
    public void shortUrlToLong(String shortUrl,
                               V2NIMSuccessCallback<String> successCallback,
                               V2NIMFailureCallback failureCallback) {
        if (!checkLoginState("shortUrlToLong")) {
            return;
        }
        if (TextUtils.isEmpty(shortUrl)) {
            NimLog.error(getServiceName(), "shortUrlToLong failed, url is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        // The cache is checked first. A cached long url completes at once without any request,
        // whether it came from the server or from the self-mapping below.
        FileTransferInfo transferInfo = getTransferInfo();
        String longUrl = UploadRegistry.getInstance().getLongUrl(shortUrl);
        if (!TextUtils.isEmpty(longUrl)) {
            NimLog.info(getServiceName(), "shortUrlToLong get from cache success, longUrl: " + longUrl);
            transferInfo.setResult(longUrl).finish();
            return;
        }

        // UrlUtils decides whether a server lookup is needed. For any other url, the url itself is
        // the answer and completes at once.
        if (!UrlUtils.isShortUrl(shortUrl)) {
            NimLog.info(getServiceName(), "shortUrlToLong url is not short url: " + shortUrl);
            transferInfo.setResult(shortUrl).finish();
            // 非短链直接以自身作为长链缓存
            UploadRegistry.getInstance().putLongUrl(shortUrl, shortUrl);
            return;
        }

        // Only urls recognised as short reach the server, through the chatroom request queue.
        ShortUrlRequest request = new ShortUrlRequest(shortUrl);
        sendQueueRequest(new ChatroomBizRequest(chatroomCore, request) {
            @Override
            public void onResponse(BizResponse response) {
                // The base handling runs first for every response. Afterwards only a successful
                // ShortUrlResponse with a non-empty long url is cached. Failures and empty results
                // leave the cache untouched, so the next call asks the server again.
                super.onResponse(response);
                if (!response.isSuccess()) {
                    return;
                }
                if (response instanceof ShortUrlResponse) {
                    ShortUrlResponse shortUrlResponse = (ShortUrlResponse) response;
                    if (!TextUtils.isEmpty(shortUrlResponse.getLongUrl())) {
                        UploadRegistry.getInstance().putLongUrl(shortUrl, shortUrlResponse.getLongUrl());
                    }
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param url                 文件地址
     * @param downloadFilePath 下载到本地的文件路径
     * @param progressCallback    下载进度回调
     * @param successCallback     成功回调
     * @param failureCallback     失败回调
     */
    @Override
    public void downloadFile(String url,
                             String downloadFilePath,
                             V2NIMSuccessCallback<String> successCallback,
                             V2NIMFailureCallback failureCallback,
                             V2NIMProgressCallback progressCallback) {
        if (!checkLoginState("downloadFile")) {
            return;
        }
        // Both url and target path must be non-empty; either missing value reports
        // INVALID_PARAMETER.
        if (TextUtils.isEmpty(url)) {
            NimLog.error(getServiceName(), "downloadFile failed, url is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }
        if (TextUtils.isEmpty(downloadFilePath)) {
            NimLog.error(getServiceName(), "downloadFile failed, filePath is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        // The transfer info is cast to ProgressTransferInfo without a check, because this method
        // uses its progress callback and its file-path result.
        final ProgressTransferInfo progressTransferInfo = (ProgressTransferInfo) getTransferInfo();
        File file = new File(downloadFilePath);
        // An existing file at the target path counts as already downloaded and is returned as is.
        // No server is contacted and the content is not compared.
        if (file.exists()) {
            NimLog.info(getServiceName(), "downloadFile file already exists, filePath: " + downloadFilePath);
            progressTransferInfo.setFilePathResult(downloadFilePath).finish();
            return;
        }

        // Every terminal event goes to onDownloadSuccess or onDownloadFailure. onOK reports the
        // task's path; onFail and onExpire report FILE_DOWNLOAD_FAILED with the given reason;
        // onCancel reports CANCELLED.
        DownloadCallback callback = new DownloadCallback() {
            // totalLength stays 0 until onGetLength arrives. It is per call, because each download
            // creates its own callback.
            private long totalLength;
            private int lastProgress = -1;

            @Override
            public void onStart(DownloadTask func) {
                NimLog.info(getServiceName(), "downloadFile" + " onStart");
            }

            @Override
            public void onOK(DownloadTask task) {
                ChatroomStorageService.this.onDownloadSuccess(progressTransferInfo, task.getPath());
            }

            @Override
            public void onFail(DownloadTask task, String why) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), why);
            }

            @Override
            public void onCancel(DownloadTask task) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getDescription());
            }

            @Override
            public void onProgress(DownloadTask task, long current) {
                V2NIMProgressCallback progressListener = progressTransferInfo.getProgressCallback();
                if (progressListener == null) {
                    return;
                }
                // Without a known length no percent can be computed. Ticks before onGetLength, or
                // after a reported length of 0, are dropped instead of dividing by zero.
                if (totalLength == 0) {
                    return;
                }

                // Example: 300 of 1200 bytes gives 30000/1200 = 25 percent. Repeated 25s are
                // suppressed by lastProgress.
                int progress = (int) ((float) current * 100 / totalLength);
                if (progress == lastProgress) {
                    return;
                }
                lastProgress = progress;

                ChatroomNotificationCenter.postWithHandler(() -> progressListener.onProgress(progress), progressTransferInfo);
            }

            @Override
            public void onGetLength(DownloadTask task, long length) {
                NimLog.info(getServiceName(), "downloadFile" + " onGetLength length: " + length);
                totalLength = length;
            }

            @Override
            public void onExpire(DownloadTask task, String why) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), why);
            }
        };

        // High-availability mode downloads the given url through FcsDownloadInfo, with the base
        // class handler attached to the request; no token is fetched.
        if (chatroomCore.isHighAvailable()) {
            FcsDownloadInfo fcsDownloadInfo = new FcsDownloadInfo(url, downloadFilePath, callback);
            fcsDownloadInfo.setHandler(getHandler());
            getChatroomCore().getDownloadManager().download(fcsDownloadInfo);
        } else {
            NosDownloadRequest downloadRequest = new NosDownloadRequest(url, downloadFilePath, callback);
            downloadRequest.setHandler(getHandler());
            // In NOS mode, urls that AccountListFormatter.needsNosToken flags are downloaded only
            // after a NosTokenRequest succeeds. Other urls start downloading at once.
            if (AccountListFormatter.needsNosToken(url)) {
                sendQueueRequest(new ChatroomBizRequest(chatroomCore, new NosTokenRequest(url)) {

                    @Override
                    public void onResponse(BizResponse response) {
                        super.onResponse(response);
                        // A failed or unexpected token response ends the download with
                        // FILE_DOWNLOAD_FAILED, and no download request is started.
                        if (!response.isSuccess() || !(response instanceof NosTokenResponse)) {
                            ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), "get nos security token failed");
                            return;
                        }
                        NosTokenResponse nosTokenResponse = (NosTokenResponse) response;
                        String nosToken = nosTokenResponse.getToken();
                        String tokenUrl = url;
                        // The token is appended as a query parameter: for name?x=1 with token T
                        // the result is name?x=1&token=T, otherwise name?token=T. An empty token
                        // leaves the url unchanged and the download still proceeds.
                        if (!TextUtils.isEmpty(nosToken)) {
                            if (url.contains("?")) {
                                tokenUrl = url + "&token=" + nosToken;
                            } else {
                                tokenUrl = url + "?token=" + nosToken;
                            }
                        }
                        downloadRequest.setUrl(tokenUrl);
                        getCore().getDownloadManager().download(downloadRequest);
                    }
                });
            } else {
                getChatroomCore().getDownloadManager().download(downloadRequest);
            }
        }
    }

    /**
     * 下载消息附件<br>
     * 1.下载原始文件<br>
     * 2.下载图片的缩略图<br>
     * 3.下载视频封面缩略图<br>
     *
     * @param downloadParams  下载附件参数，需要传入消息内容和文件下载到本地地址
     * @param progressCallback    下载进度回调
     * @param successCallback     成功回调
     * @param failureCallback     失败回调
     */
    @Override
    public void downloadAttachment(V2NIMDownloadMessageAttachmentParams downloadParams,
                                   V2NIMSuccessCallback<String> successCallback,
                                   V2NIMFailureCallback failureCallback,
                                   V2NIMProgressCallback progressCallback) {
        if (!checkLoginState("downloadAttachment")) {
            return;
        }

        // DownloadAttachmentParam wraps the caller's params and supplies the url, save path,
        // attachment type and width and height used below.
        DownloadAttachmentParam param = new DownloadAttachmentParam(downloadParams);
        if (!param.isValid()) {
            NimLog.error(getServiceName(), "downloadAttachment failed, downloadParam is invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        final ProgressTransferInfo progressTransferInfo = (ProgressTransferInfo) getTransferInfo();
        String path = param.getSavePath();
        // A null save path skips the existing-file shortcut and is passed to the download request
        // as is. A file already at the path is returned without downloading.
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                progressTransferInfo.setFilePathResult(path).finish();
                return;
            }
        }

        String url = param.getUrl();
        // Behaves like the callback in downloadFile, with its own length and progress state for
        // this call.
        DownloadCallback callback = new DownloadCallback() {
            private long totalLength;
            private int lastProgress = -1;

            @Override
            public void onStart(DownloadTask func) {
                NimLog.info(getServiceName(), "downloadAttachment" + " onStart");
            }

            @Override
            public void onOK(DownloadTask task) {
                ChatroomStorageService.this.onDownloadSuccess(progressTransferInfo, task.getPath());
            }

            @Override
            public void onFail(DownloadTask task, String why) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), why);
            }

            @Override
            public void onCancel(DownloadTask task) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getDescription());
            }

            @Override
            public void onProgress(DownloadTask task, long current) {
                V2NIMProgressCallback progressListener = progressTransferInfo.getProgressCallback();
                if (progressListener == null) {
                    return;
                }
                if (totalLength == 0) {
                    return;
                }

                int progress = (int) ((float) current * 100 / totalLength);
                if (progress == lastProgress) {
                    return;
                }
                lastProgress = progress;

                ChatroomNotificationCenter.postWithHandler(() -> progressListener.onProgress(progress), progressTransferInfo);
            }

            @Override
            public void onGetLength(DownloadTask task, long length) {
                NimLog.info(getServiceName(), "downloadAttachment" + " onGetLength length: " + length);
                totalLength = length;
            }

            @Override
            public void onExpire(DownloadTask task, String why) {
                ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), why);
            }
        };

        // High-availability mode keeps the original url. It picks the download manager method from
        // the attachment type, passing width and height for thumbnails and video covers.
        if (chatroomCore.isHighAvailable()) {
            FcsDownloadInfo fcsDownloadInfo = new FcsDownloadInfo(url, path, callback);
            fcsDownloadInfo.setHandler(getHandler());
            V2NIMDownloadAttachmentType downloadType = param.getType();
            switch (downloadType) {
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                    getChatroomCore().getDownloadManager().downloadThumbnail(fcsDownloadInfo, param.getWidth(), param.getHeight());
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                    getChatroomCore().getDownloadManager().downloadVideoCover(fcsDownloadInfo,
                            param.getWidth(),
                            param.getHeight());
                    break;
                default:
                    getChatroomCore().getDownloadManager().download(fcsDownloadInfo);
                    break;
            }
        } else {
            // NOS mode first rewrites the url with NosUrlBuilder: thumbnails use the internal
            // endpoint, and video covers use buildVideoCoverUrl. Any other type keeps the url
            // unchanged.
            V2NIMDownloadAttachmentType downloadType = param.getType();
            switch (downloadType) {
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                    url = NosUrlBuilder.buildThumbnailUrl(
                            url,
                            NosEndpoint.Internal,
                            param.getWidth(),
                            param.getHeight());
                    break;
                case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                    url = NosUrlBuilder.buildVideoCoverUrl(url, param.getWidth(), param.getHeight());
                    break;
                default:
                    break;
            }
            // The request is built with the possibly rewritten url. It is then dispatched by the
            // same type switch, either directly or after fetching a NOS token.
            NosDownloadRequest nosDownloadRequest = new NosDownloadRequest(url, path, callback);
            nosDownloadRequest.setHandler(getHandler());
            if (url != null && AccountListFormatter.needsNosToken(url)) {
                // url is reassigned above, so an effectively final copy is needed for use inside
                // the anonymous request class.
                String finalUrl = url;
                sendQueueRequest(new ChatroomBizRequest(chatroomCore, new NosTokenRequest(url)) {

                    @Override
                    public void onResponse(BizResponse response) {
                        super.onResponse(response);
                        if (!response.isSuccess() || !(response instanceof NosTokenResponse)) {
                            ChatroomStorageService.this.onDownloadFailure(progressTransferInfo, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_DOWNLOAD_FAILED.getCode(), "get nos security token failed");
                            return;
                        }
                        NosTokenResponse nosTokenResponse = (NosTokenResponse) response;
                        String nosToken = nosTokenResponse.getToken();
                        String tokenUrl = finalUrl;
                        // Tokens are appended as in downloadFile: "&token=" if finalUrl already
                        // holds "?", else "?token=". An empty token keeps finalUrl.
                        if (!TextUtils.isEmpty(nosToken)) {
                            if (finalUrl.contains("?")) {
                                tokenUrl = finalUrl + "&token=" + nosToken;
                            } else {
                                tokenUrl = finalUrl + "?token=" + nosToken;
                            }
                        }
                        nosDownloadRequest.setUrl(tokenUrl);
                        // The type switch runs inside the token callback, so the thumbnail,
                        // video-cover or plain download starts only once the token response has
                        // arrived.
                        switch (downloadType) {
                            case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                                getCore().getDownloadManager().downloadThumbnail(nosDownloadRequest, param.getWidth(), param.getHeight());
                                break;
                            case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                                getCore().getDownloadManager().downloadVideoCover(nosDownloadRequest,
                                        param.getWidth(),
                                        param.getHeight());
                                break;
                            default:
                                getCore().getDownloadManager().download(nosDownloadRequest);
                                break;
                        }
                    }
                });
            } else {
                switch (downloadType) {
                    case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_THUMBNAIL:
                        getChatroomCore().getDownloadManager().downloadThumbnail(nosDownloadRequest, param.getWidth(), param.getHeight());
                        break;
                    case V2NIM_DOWNLOAD_ATTACHMENT_TYPE_VIDEO_COVER:
                        getChatroomCore().getDownloadManager().downloadVideoCover(nosDownloadRequest,
                                param.getWidth(),
                                param.getHeight());
                        break;
                    default:
                        getChatroomCore().getDownloadManager().download(nosDownloadRequest);
                        break;
                }
            }
        }
    }

    /**
     * 获取图片缩略图下载地址信息,通过传入消息附件和指定宽高信息，生成图片裁剪URL。
     *
     * @param attachment  媒体附件
     * @param size   缩略图尺寸
     * @param successCallback     成功回调
     * @param failureCallback     失败回调
     */
    @Override
    public void getImageThumbUrl(V2NIMMessageAttachment attachment,
                                 V2NIMSize size,
                                 V2NIMSuccessCallback<V2NIMGetMediaResourceInfoResult> successCallback,
                                 V2NIMFailureCallback failureCallback) {
        if (!checkLoginState("getImageThumbUrl")) {
            return;
        }

        // ImageThumbParam checks the attachment and size, and exposes the source url and the width
        // and height.
        ImageThumbParam param = new ImageThumbParam(attachment, size);
        if (!param.isValid()) {
            NimLog.error(getServiceName(), "getImageThumbUrl failed, getImageThumbUrl params are invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        FileTransferInfo transferInfo = getTransferInfo();
        // High-availability mode hands the transfer info to the media url manager instead of
        // completing it here. NOS mode builds the url locally and completes within this call.
        if (chatroomCore.isHighAvailable()) {
            NimLog.info(getServiceName(), "getImageThumbUrl getImageThumbUrl from high available manager");
            getChatroomCore().getMediaUrlManager().getImageThumbUrl(transferInfo, param.getUrl(), param.getWidth(), param.getHeight());
        } else {
            NimLog.info(getServiceName(), "getImageThumbUrl getImageThumbUrl from nos");
            String url = NosUrlBuilder.buildThumbnailUrl(param.getUrl(),
                    NosEndpoint.Internal,
                    param.getWidth(),
                    param.getHeight());
            // The NOS result carries the built url together with an empty map.
            transferInfo.setResult(new MediaUrlResult(url, new HashMap<>(0))).finish();
        }
    }

    /**
     * 获取视频封面下载地址信息,通过传入消息附件和指定宽高信息，生成视频封面图裁剪URL。
     *
     * @param attachment  媒体附件
     * @param size   封面尺寸
     * @param successCallback     成功回调
     * @param failureCallback     失败回调
     */
    @Override
    public void getVideoCoverUrl(V2NIMMessageAttachment attachment,
                                 V2NIMSize size,
                                 V2NIMSuccessCallback<V2NIMGetMediaResourceInfoResult> successCallback,
                                 V2NIMFailureCallback failureCallback) {
        if (!checkLoginState("getVideoCoverUrl")) {
            return;
        }

        // Same flow as getImageThumbUrl, but with VideoCoverParam, and in NOS mode
        // buildVideoCoverUrl, which takes no endpoint argument.
        VideoCoverParam param = new VideoCoverParam(attachment, size);
        if (!param.isValid()) {
            NimLog.error(getServiceName(), "getVideoCoverUrl failed, getVideoCoverUrl params are invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER);
            return;
        }

        FileTransferInfo transferInfo = getTransferInfo();
        if (chatroomCore.isHighAvailable()) {
            NimLog.info(getServiceName(), "getVideoCoverUrl getVideoCoverUrl from high available manager");
            getChatroomCore().getMediaUrlManager().getVideoCoverUrl(transferInfo, param.getUrl(), param.getWidth(), param.getHeight());
        } else {
            NimLog.info(getServiceName(), "getVideoCoverUrl getVideoCoverUrl from nos");
            String url = NosUrlBuilder.buildVideoCoverUrl(param.getUrl(), param.getWidth(), param.getHeight());
            // Completed within this call with an empty map, matching the NOS branch of
            // getImageThumbUrl.
            transferInfo.setResult(new MediaUrlResult(url, new HashMap<>(0))).finish();
        }
    }
}
