/*
 * Uploads a local file to an object-storage server in resumable chunks and reports the outcome
 * through a NosUploadCallback. upload() fills in a missing MD5, asks the server for the saved
 * offset when a context exists, and checks that offset. putFile then posts chunks until the server
 * offset reaches the file length, and dispatchResult maps the final result to onSuccess, onFailure
 * or onCanceled. SdkFlags.useImNosLbs() chooses, for both the query and the posts, between merged
 * legacy IP lists tracked by NosServerPolicy and ImNosAddress lists whose LBS config sets retries,
 * timeouts and chunk bounds. cancel() may run on another thread; it shares the canceled and
 * started flags and disconnects the live connections.
 */
package com.netease.nimlib.v2.nos.upload;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.nim.highavailable.HighAvailableProtocolResult;
import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.abtest.AbTestConfigs;
import com.netease.nimlib.abtest.model.NosDnsRetryConfig;
import com.netease.nimlib.config.SdkFlags;
import com.netease.nimlib.highavailable.HighAvailableToolProvider;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.http.client.HttpTrace;
import com.netease.nimlib.net.http.client.HttpUtil;
import com.netease.nimlib.net.http.nos.NosTaskId;
import com.netease.nimlib.net.http.nos.exception.NosOffsetException;
import com.netease.nimlib.net.http.nos.lbs.ImNosAddress;
import com.netease.nimlib.net.http.nos.lbs.ImNosChunkResolver;
import com.netease.nimlib.net.http.nos.lbs.ImNosContext;
import com.netease.nimlib.net.http.nos.lbs.ImNosContexts;
import com.netease.nimlib.net.http.nos.lbs.ImNosErrorClassifier;
import com.netease.nimlib.net.http.nos.lbs.ImNosErrorType;
import com.netease.nimlib.net.http.nos.lbs.ImNosFailureDecision;
import com.netease.nimlib.net.http.nos.lbs.ImNosFailureRecorder;
import com.netease.nimlib.net.http.nos.lbs.ImNosLbsConfig;
import com.netease.nimlib.net.http.nos.lbs.ImNosLbsManager;
import com.netease.nimlib.net.http.nos.lbs.ImNosRetryPolicy;
import com.netease.nimlib.net.http.nos.model.NosHttpResult;
import com.netease.nimlib.net.http.nos.model.NosObjectInfo;
import com.netease.nimlib.net.http.nos.model.NosUploadCallback;
import com.netease.nimlib.net.http.nos.model.NosUploadResult;
import com.netease.nimlib.net.http.nos.server.ErrorStreamReader;
import com.netease.nimlib.net.http.nos.server.NosServerPolicy;
import com.netease.nimlib.net.http.nos.url.NosUrlBuilder;
import com.netease.nimlib.net.http.nos.util.NosFileReader;
import com.netease.nimlib.net.http.nos.util.NosUploadUtil;
import com.netease.nimlib.net.http.nos.util.UrlHostUtil;
import com.netease.nimlib.network.NetworkErrors;
import com.netease.nimlib.network.NetworkUtil;
import com.netease.nimlib.report.ApiTraceReporter;
import com.netease.nimlib.report.NosPutReporter;
import com.netease.nimlib.report.NosUploadReporter;
import com.netease.nimlib.report.model.HttpMethodType;
import com.netease.nimlib.report.model.ReportDomain;
import com.netease.nimlib.report.model.ReportResult;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.util.Md5Util;
import com.netease.nimlib.util.TraceUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * NOS 分块上传：先查询断点偏移，再按块上传文件；地址调度支持旧版 NOS LBS 与 IM NOS LBS 两种方式。
 */
public class NosUploader {
    /**
     * Passed with bucket to ImNosContexts.create in createImNosRequest, so they key every IM
     * address lookup, LBS config read and failure record; the legacy path only logs them.
     */
    private final String accountId;
    private final int chatroomClientId;

    /**
     * Must be non-null, because the constructor reads its MD5 to build taskId. It also supplies
     * the Content-Type, Content-MD5 and metadata headers in executePost, and upload() writes a
     * computed MD5 back into it.
     */
    protected NosObjectInfo uploadInfo;
    /**
     * Supplies the options (chunk size, timeout, query and post retry counts), the merged legacy
     * IP lists and the IM address lists. The legacy path also notifies it of failed uploads.
     */
    private final NosAddressProvider addressProvider;
    protected Context context;
    protected String token;
    protected String bucket;
    protected String objectName;
    protected File file;
    protected Object tag;
    /**
     * Resume context for a partial upload. upload() sets it to null when the offset query answers
     * 400 or 404, so posting starts fresh. Each chunk that returns 200 replaces it with the
     * response's "context".
     */
    protected String nosContext;
    /**
     * Starting byte position. The offset query sets it and upload() checks it before posting. The
     * put methods advance a parameter copy, not this field.
     */
    protected long offset;
    /**
     * Both flags are written together under synchronized(this) in cancel() and upload(), so
     * exactly one of the two decides who reports an early cancel. They are volatile because the
     * upload loops poll canceled while cancel() sets it from another thread.
     */
    protected volatile boolean canceled = false;
    protected volatile boolean started = false;
    /**
     * Kept in fields only so cancel() can disconnect an in-flight request from another thread.
     * Each request method clears its field in a finally block.
     */
    protected volatile HttpURLConnection queryConnection;
    protected volatile HttpURLConnection postConnection;
    /**
     * Fixed at construction from the MD5 known then, so an MD5 computed later in upload() does not
     * change it. It keys every reporter call for this upload.
     */
    private final String taskId;
    /**
     * The classifier and the retry policy belong to this instance. The failure recorder is a
     * shared singleton, so recorded address failures are seen by other uploads.
     */
    private final ImNosErrorClassifier errorClassifier;
    private final ImNosRetryPolicy retryPolicy;
    private final ImNosFailureRecorder addressRecorder;
    private NosUploadCallback callback;

    /**
     * appkey is used only to build taskId. uploadInfo is dereferenced here and must not be null.
     */
    public NosUploader(NosAddressProvider addressProvider, Context context, String token, String bucket, String objectName, File file,
                       Object tag, String nosContext, String appkey, NosObjectInfo uploadInfo, String accountId, int chatroomClientId) {
        this.addressProvider = addressProvider;
        this.context = context;
        this.token = token;
        this.bucket = bucket;
        this.objectName = objectName;
        this.file = file;
        this.tag = tag;
        this.nosContext = nosContext;
        this.uploadInfo = uploadInfo;
        this.accountId = accountId;
        this.chatroomClientId = chatroomClientId;
        this.errorClassifier = new ImNosErrorClassifier();
        this.retryPolicy = new ImNosRetryPolicy();
        this.addressRecorder = ImNosFailureRecorder.getInstance();
        this.taskId = NosTaskId.create(uploadInfo.getMd5(), appkey);
    }

    /**
     * Must be called before upload() or cancel(). dispatchResult and the chunk loops call the
     * callback without a null check.
     */
    public void setCallback(NosUploadCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the upload canceled, reports it as aborted with code 600, and disconnects any open
     * connection so a blocked request fails quickly. It dispatches the cancel result itself only
     * when upload() has not started yet. Otherwise the running upload sees canceled and its
     * dispatchResult reports onCanceled.
     */
    public void cancel() {
        NimLog.debug("V2NosUploader", "uploading is canceling");
        boolean dispatchNow;
        synchronized (this) {
            canceled = true;
            // If cancel wins the race, it claims started so that a later upload() returns null
            // without dispatching a second result.
            dispatchNow = !started;
            started = true;
        }
        // This report is sent on every call, including repeated calls. That is why upload() skips
        // its own final report once canceled is set.
        NosUploadReporter.getInstance().reportResult(taskId, ReportResult.kAborted.getValue(), null, 0, 600, null, null, null);
        // Runs outside the lock. A disconnect makes a blocked getResponseCode or read on the
        // worker thread throw, and the loops then reach their canceled checks.
        disconnectConnections();
        if (dispatchNow) {
            dispatchResult(null);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Runs the whole upload on the calling thread and returns the same result it passes to the
     * callback. It returns null without any callback when cancel() ran first, because cancel() has
     * already dispatched.
     */
    public NosUploadResult upload() {
        NimLog.info("V2NosUploader", "uploading is starting");
        synchronized (this) {
            // Setting started under the same lock as cancel() means a cancel arriving from now on
            // leaves dispatching to this method.
            started = true;

            if (canceled) {
                NimLog.info("V2NosUploader", "uploading is canceled");
                return null;
            }
        }
        // 未携带文件 MD5 时先计算
        try {
            // The MD5 is computed synchronously over the whole file before any network call. A
            // read failure ends the upload with code 799.
            if (TextUtils.isEmpty(uploadInfo.getMd5())) {
                String md5 = Md5Util.getFileMd5(file.getPath());
                uploadInfo.setMd5(md5);
            }
        } catch (Exception exception) {
            NimLog.error("V2NosUploader", "offset result exception", exception);
            NosUploadResult result = new NosUploadResult(tag, nosContext, 799, "", "", null, exception);
            NosUploadReporter.getInstance().reportResult(taskId, ReportResult.kFailed.getValue(), null, 0, 799, exception.toString(), null, null);
            dispatchResult(result);
            return result;
        }

        NosHttpResult getResult = null;
        String errorClassification = null;
        String traceId = null;
        try {
            // The offset is queried only when a resume context was supplied. Otherwise offset
            // keeps its field value, which is 0 for a new instance.
            if (nosContext != null && !nosContext.equals("")) {
                getResult = getBreakOffset(context, bucket, objectName, nosContext, token);
                if (getResult != null) {
                    traceId = getResult.getTraceId();
                    // The request id is kept under this name only to pass it to the reporter.
                    errorClassification = getResult.getRequestId();
                }
                // 400 or 404 means the saved context cannot be resumed. Setting nosContext to null
                // makes the chunk URLs carry no context. The offset is left unchanged.
                if (getResult.getStatusCode() == 404 || getResult.getStatusCode() == 400) {
                    // 无效的context
                    nosContext = null;
                } else if (getResult.getStatusCode() != 200) {
                    Exception exception = getResult.getException();
                    NosUploadResult result = new NosUploadResult(tag, nosContext, getResult.getStatusCode(), NosUploadUtil.getResponseValue(getResult, "requestID"),
                            NosUploadUtil.getResponseValue(getResult, "callbackRetMsg"), getResult.getResponse() == null ? "" : getResult.getResponse().toString(), exception);
                    String nosErrorResponse = exception == null ? null : exception.toString();
                    // Codes above 500 are reported as server codes and the rest as client codes.
                    // For example, 503 gives client 0 and server 503, while 500 gives client 500
                    // and server 0.
                    int clientCode = getResult.getStatusCode() > 500 ? 0 : getResult.getStatusCode();
                    int serverCode = getResult.getStatusCode() > 500 ? getResult.getStatusCode() : 0;
                    NosUploadReporter.getInstance().reportResult(taskId, ReportResult.kFailed.getValue(), "query break offset failed", clientCode, serverCode, nosErrorResponse, traceId, errorClassification);
                    return dispatchResult(result);
                } else {
                    // getInt throws JSONException when "offset" is missing or not numeric. The
                    // outer catch turns that into a 799 failure.
                    offset = getResult.getResponse().getInt("offset");
                    NimLog.nosInfo("NosUploader query break offset success = " + offset);
                }
            }

            // Rejects an offset outside the file. For a 1000-byte file, offset 1000 or -1 fails
            // with 699 and offset 999 proceeds. For a zero-length file only a negative offset is
            // rejected, so offset 0 still posts one empty chunk.
            if ((offset >= file.length() && file.length() != 0) || offset < 0) {
                String exceptionInfo = "offset is invalid in server side, with offset: " + offset + ", file length: " + file.length();
                NosOffsetException exception = new NosOffsetException("offset is invalid in server side");
                NosUploadResult result = new NosUploadResult(  //文件不一致的情况
                        tag, nosContext, 699, "", "", null, exception);
                NosUploadReporter.getInstance().reportResult(taskId, ReportResult.kFailed.getValue(), exceptionInfo, 0, 699, exception.toString(), traceId, errorClassification);
                dispatchResult(result);
                return result;
            }
            NimLog.info("V2NosUploader", "uploading file: " + file.getPath() + ", offset: " + offset + ", length: " + file.length()); //继续上传文件
            // The options' chunk size is both the starting chunk size and the lower limit when a
            // chunk is halved after a failure.
            NosHttpResult postResult = putFile(context, file, offset, addressProvider.getOptions().getChunkSize(), bucket, objectName, token, nosContext);
            // putFile returns null when no post was made, for example when the upload was canceled
            // before the first chunk. Code 10000 then routes the null result to failure handling,
            // or to onCanceled if canceled.
            if (postResult == null) {
                postResult = new NosHttpResult(10000, new JSONObject(), new IllegalStateException("postResult is null"));
            }
            NimLog.info("V2NosUploader", "upload result = " + postResult);
            String postResultString = postResult.getResponse() == null ? "" : postResult.getResponse().toString();
            Exception exception = postResult.getException();
            NosUploadResult result = new NosUploadResult(tag, nosContext, postResult.getStatusCode(), NosUploadUtil.getResponseValue(postResult, "requestID"),
                    NosUploadUtil.getResponseValue(postResult, "callbackRetMsg"), postResultString, exception);
            String nosExceptionString = exception == null ? null : exception.toString();
            int reportStatus = ReportResult.kFailed.getValue();
            int clientCode = 0;
            int serverCode = 0;
            // Same split as the query failure. Success is reported only for exactly 200, and any
            // other code at or below 500 counts as a failed client code.
            if (postResult.getStatusCode() > 500) {
                serverCode = postResult.getStatusCode();
            } else {
                clientCode = postResult.getStatusCode();
                if (postResult.getStatusCode() == 200) {
                    reportStatus = ReportResult.kSucceed.getValue();
                }
            }
            // A canceled upload has already been reported by cancel().
            if (!canceled) {
                NosUploadReporter.getInstance().reportFinalResult(taskId, reportStatus, null, clientCode, serverCode, nosExceptionString, postResult.getTraceId(), postResult.getRequestId(), postResult.getResolvedIp(), postResult.getRetryLevel(), postResult.getTraceSummary());
            }
            // If cancel() arrived during posting, dispatchResult replaces this result with a 600
            // cancel result.
            return dispatchResult(result);
        } catch (Exception e) {
            NimLog.error("V2NosUploader", "offset result exception", e);
            NosUploadResult result = new NosUploadResult(tag, nosContext, 799, "", "", null, e);
            NosUploadReporter.getInstance().reportResult(taskId, ReportResult.kFailed.getValue(), null, 0, 799, e.toString(), traceId, errorClassification);
            dispatchResult(result);
            return result;
        }
    }

    /**
     * Picks the callback in priority order: canceled or a null result gives onCanceled with a
     * fresh code 600 result, which replaces the one passed in. A 200 result with no error gives
     * onSuccess. Anything else gives onFailure. Only on the legacy path do codes 799, 899 and 500
     * also tell the address provider that the upload failed.
     */
    private NosUploadResult dispatchResult(NosUploadResult result) {
        if (canceled || result == null) {
            result = new NosUploadResult(tag, nosContext, 600, "", "", "uploading is cancelled", null);
            callback.onCanceled(result);
        } else if (result.getCode() == 200 && result.getError() == null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
            int code = result.getCode();
            if (!SdkFlags.useImNosLbs() && (code == 799 || code == 899 || code == 500)) {
                addressProvider.onUploadFailed();
            }
            NimLog.error("V2NosUploader", "upload error with code: " + result.getCode());
        }
        return result;
    }

    /**
     * Both paths return the last block's post result, or null if no block was posted. sliceSize is
     * the caller's minimum chunk size.
     */
    private NosHttpResult putFile(Context context, File file, long offset, int sliceSize, String bucket, String objectName, String token, String nosToken) {
        if (SdkFlags.useImNosLbs()) {
            NimLog.info("V2NosUploader", "put file use IM NOS LBS, bucket=" + bucket + ", chatroomClientId=" + chatroomClientId + ", offset=" + offset + ", chunkSize=" + sliceSize);
            return putFileIm(context, file, offset, sliceSize, bucket, objectName, token, nosToken);
        }
        NimLog.info("V2NosUploader", "put file use legacy NOS LBS, bucket=" + bucket + ", chatroomClientId=" + chatroomClientId + ", offset=" + offset + ", chunkSize=" + sliceSize);
        return putFileLegacy(context, file, offset, sliceSize, bucket, objectName, token, nosToken);
    }

    /**
     * Posts chunks in an outer loop, one chunk per pass. Each pass reads data at offset, fetches
     * the merged IP lists again, and tries each server in turn. A 200 advances offset and starts
     * the next chunk. A 403 or 520 stops the whole upload. Any other code moves on to the next
     * server, halving the chunk at most once. When every server fails the same chunk, retryCount
     * drops to 0 and the upload ends.
     */
    private NosHttpResult putFileLegacy(Context context, File file, long offset, int sliceSize, String bucket, String objectName, String token, String nosToken) {
        // 上传文件
        long fileLen = file.length();
        NimLog.info("V2NosUploader", "file length is: " + fileLen);
        NosUploadReporter.getInstance().onUploadStart(taskId, fileLen, offset);
        // The context parameter becomes the working context that each successful chunk then
        // replaces.
        nosContext = nosToken;
        NosHttpResult postResult = null;
        // delta is the current chunk size. It starts at sliceSize, doubles after each success up
        // to 1 MiB, and stops growing after the first failure.
        int delta = sliceSize;
        int retryCount = 1;
        // Set when a server from the second list fails. The finally block then reports a server
        // failure to NosServerPolicy once for this call.
        int turnAroundCount = 0;
        boolean decreased = false;
        int index = 0;
        NosFileReader reader = null;
        try {
            reader = NosUploadUtil.openFileReader(context, file, objectName);
            uploadLoop:
            while (retryCount != 0 && (offset < fileLen || ((offset == 0) && (fileLen == 0)))) {
                if (canceled) {
                    break;
                }

                long rest = fileLen - offset;
                // The last chunk is cut to the remaining bytes. For example, delta 262144 with
                // 100000 bytes left reads 100000 bytes.
                int readLen = (int) Math.min(delta, rest);
                byte[] data = reader.read(offset, readLen);
                NimLog.debug("V2NosUploader", "upload block size is: " + readLen);
                // The server lists are fetched again for every chunk, so each chunk uses the
                // provider's current lists.
                Pair<Pair<List<String>, String>, Pair<List<String>, String>> pair = addressProvider.getMergedUploadIps();
                if (pair == null || pair.first == null || pair.second == null) {
                    NimLog.error("V2NosUploader", "getNosUploadIPMerged error:" + pair);
                    postResult = new NosHttpResult(10000, null, null);
                    break;
                }
                Pair<List<String>, String> first = pair.first;
                Pair<List<String>, String> second = pair.second;

                List<String> allIpArray = new ArrayList<>();
                allIpArray.addAll(first.first);
                allIpArray.addAll(second.first);
                // Counts only the first list. Indexes at or above it belong to the second list,
                // which uses the second secret and feeds the server-policy bookkeeping.
                int allIpArraySize = first.first.size();
                if (CollectionUtil.isEmpty(allIpArray)) {
                    NimLog.error("V2NosUploader", "nos uploader putFile get nos upload ip null!");
                    postResult = new NosHttpResult(10000, null, null);
                    break;
                }
                NimLog.info("V2NosUploader", "upload with mergedServers:" + CollectionUtil.join(allIpArray));

                int i = 0;                                                    // 当前使用的nos服务器列表下标
                int failCount = 0;
                boolean isLastBlock = false;
                while (i < allIpArray.size()) {
                    String url = allIpArray.get(i);
                    // The secret is handed to putBlockLegacy and ends up as the TLS verify host
                    // and Host header in executePost.
                    String secret = i < allIpArraySize ? first.second : second.second;

                    // Taken from readLen on every server attempt, because the halving branch below
                    // can shrink readLen and data for the next server.
                    long localIO = readLen;
                    // isLastBlock follows the size of the block currently held in data.
                    isLastBlock = localIO + offset >= fileLen;
                    if (isLastBlock) {
                        NimLog.debug("V2NosUploader", "upload block is the last block");
                    }

                    // A chunk that reaches the file end is marked final in the URL, so the server
                    // can complete the object.
                    String urlString = NosUrlBuilder.buildPutUrl(url, bucket, objectName, nosContext, offset, isLastBlock);//context 分片的上下文
                    NimLog.debug("V2NosUploader", "upload file to: " + url + "/" + bucket);
                    long startTime = SystemClock.elapsedRealtime();

                    NosUploadReporter.getInstance().onBlockAttempt(taskId, failCount);
                    // putBlockLegacy already retries this same server up to the options' post
                    // retry count. A failure seen here means that server's attempts are used up.
                    postResult = putBlockLegacy(urlString, secret, data);

                    long costTime = SystemClock.elapsedRealtime() - startTime;
                    // Checked right after the blocking post. A canceled upload stops before any
                    // block result is reported or any callback is called.
                    if (canceled) {
                        break uploadLoop;
                    }
                    NosUploadReporter.getInstance().onBlockResult(taskId, postResult);
                    NosUploadReporter.getInstance().onBlockPosted(taskId, index, localIO, urlString);
                    int code = postResult.getStatusCode();
                    switch (code) {
                        case 200:
                            NosUploadReporter.getInstance().onBlockCost(taskId, costTime);
                            // The server's offset, not offset plus readLen, decides where the next
                            // chunk starts.
                            offset = postResult.getResponse().getInt("offset");
                            NosUploadReporter.getInstance().onOffsetUpdated(taskId, offset);

                            String newContext = postResult.getResponse().getString("context");
                            boolean contextMismatch = !newContext.equals(nosContext);
                            if (contextMismatch) {
                                // Lets the caller store the new context so a later upload can
                                // resume from it.
                                callback.onContextChanged(tag, nosContext, newContext);
                            }
                            nosContext = newContext;
                            callback.onProgress(tag, offset, fileLen);
                            index++;

                            NimLog.info("V2NosUploader", "http post success, offset: " + offset + ", len: " + fileLen + ", this is " + index + " block uploaded");
                            // With an empty file the offset stays at 0, so without this the outer
                            // loop condition would keep posting.
                            if (offset == 0 && fileLen == 0) { // 文件长度为0，不需要再传了
                                retryCount = 0;
                            }
                            // 分片上传成功且未降级过，分片大小翻倍，上限 1MB
                            if (!decreased) {
                                // For example, with sliceSize 131072, successes grow the chunk to
                                // 262144, 524288 and then 1048576, where it stays.
                                delta = Math.min(delta * 2, 1024 * 1024);
                            }
                            // A success on a second-list server clears the server-policy failures
                            // and cancels the failure report planned in the finally block.
                            if (i >= allIpArraySize) {
                                NimLog.info("V2NosUploader", "resetServersFromPolicyFails after HTTP_SUCCESS: " + i + " " + allIpArraySize);
                                NosServerPolicy.getInstance().resetServersFromPolicyFails();
                                turnAroundCount = 0;
                            }
                            // Restarts the outer loop, so the next chunk gets fresh server lists
                            // with i and failCount back at 0.
                            continue uploadLoop;
                        case 403:
                            // token过期，放弃上传
                            NimLog.error("V2NosUploader", "token is expired, token: " + token + ", offset: " + offset);
                            // A 403 is treated as an expired token and stops the upload with this
                            // result.
                            break uploadLoop;
                        case 520:
                            // callbackurl错误。
                            NimLog.error("V2NosUploader", "callback error.");
                            break uploadLoop;
                        default:
                            // failCount counts failed servers for the current chunk. When it
                            // reaches the number of servers, retryCount becomes 0, so the outer
                            // loop ends once the inner loop finishes.
                            failCount++;
                            if (failCount >= allIpArray.size()) {
                                NimLog.error("V2NosUploader", "upload block failed with all tries, offset: " + offset);
                                retryCount = 0;
                            }
                            NimLog.error("V2NosUploader", "http post failed: " + failCount);
                            if (i >= allIpArraySize) {
                                turnAroundCount = 1;
                            }
                            // Code 1099 comes from executePost when TLS peer verification fails.
                            // In that case, or after one earlier halving, the next server gets the
                            // same chunk unchanged.
                            if (code == 1099 || decreased) {
                                break;
                            }
                            // 首次失败时分片大小减半，不低于调用方传入的值
                            delta = Math.max(delta / 2, sliceSize);
                            readLen = (int) Math.min(delta, rest);
                            data = reader.read(offset, readLen);
                            decreased = true;
                            break;
                    }
                    // Reached only after a failure that did not stop the upload. A success or an
                    // abort leaves the inner loop earlier.
                    i++;
                }
            }
        } catch (Throwable throwable) {
            // Catches reader and JSON errors, including a 200 response missing "offset" or
            // "context". A last result of 200 becomes 799 here, so upload() does not report a
            // broken upload as a success.
            NimLog.error("V2NosUploader", "upload block exception", throwable);
            if (postResult != null && postResult.getStatusCode() == 200) {
                postResult.setStatusCode(799);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
            // Runs even after an exception, so a recorded second-list failure is always reported.
            if (turnAroundCount != 0) {
                NosServerPolicy.getInstance().onServerFailed("putFile");
            }
        }
        // This is the result of the last post made, so the caller sees the outcome for the chunk
        // that stopped the loop.
        return postResult;
    }

    /**
     * Works like putFileLegacy, with these differences. The addresses come from the IM LBS each
     * chunk. The chunk size is resolved per address by ImNosChunkResolver and the data is read per
     * attempt. Each failure goes through handleImNosFailure, which can invalidate or record the
     * address or abort the upload. No NosServerPolicy bookkeeping is done.
     */
    private NosHttpResult putFileIm(Context context, File file, long offset, int sliceSize, String bucket, String objectName, String token, String nosToken) {
        // 动态分片大小：分片成功且未失败过时翻倍，上限 1MB（1024*1024 Byte）；
        // 分片首次失败时减半，不低于调用方传入的 ChunkSize。
        // 实际分片大小结合服务器地址给出的范围确定。
        long fileLen = file.length();
        NimLog.info("V2NosUploader", "file length is: " + fileLen);
        NosUploadReporter.getInstance().onUploadStart(taskId, fileLen, offset);
        nosContext = nosToken;
        NosHttpResult postResult = null;
        // Client-side upper limit passed to the resolver along with sliceSize as the lower limit.
        // The address's own min and max chunk sizes also bound the plan.
        int imMaxChunkSizeByte = 1024 * 1024;
        int dynamicChunkSizeByte = sliceSize;
        int retryCount = 1;
        boolean decreased = false;
        int index = 0;
        NosFileReader reader = null;
        try {
            reader = NosUploadUtil.openFileReader(context, file, objectName);
            uploadLoop:
            while (retryCount != 0 && (offset < fileLen || ((offset == 0) && (fileLen == 0)))) {
                if (canceled) {
                    break;
                }
                // Fetched again for every chunk, so an address invalidated after a failure can
                // drop out of the next chunk's list.
                List<ImNosAddress> imNosAddressList = getImNosAddresses();
                if (imNosAddressList.isEmpty()) {
                    NimLog.error("V2NosUploader", "nos uploader putFile get im nos upload address null!");
                    postResult = new NosHttpResult(10000, null, null);
                    break;
                }
                NimLog.info("V2NosUploader", "upload with im nos addresses:" + imNosAddressList);
                int failCount = 0;
                int i = 0;
                while (i < imNosAddressList.size()) {
                    ImNosAddress imNosAddress = imNosAddressList.get(i);
                    String url = imNosAddress.getUrl();
                    long rest = fileLen - offset;
                    // Remaining bytes are clamped at 0 before resolving. The plan's actual size is
                    // what gets read and posted, and its final flag is used as-is rather than
                    // computed here.
                    ImNosChunkResolver.ChunkPlan chunkPlan = ImNosChunkResolver.resolve(imNosAddress, dynamicChunkSizeByte, sliceSize, imMaxChunkSizeByte, Math.max(0L, rest));
                    int readLen = chunkPlan.getActualSize();
                    // Data is read inside the address loop. A halved dynamic size therefore
                    // changes the chunk sent to the next address without a separate re-read.
                    byte[] data = reader.read(offset, readLen);
                    boolean isLastBlock = chunkPlan.isFinal();
                    NimLog.debug("V2NosUploader", "resolve IM NOS upload chunk, address=" + imNosAddress.getAddress() + "/" + imNosAddress.getHost()
                            + ", chunkIndex=" + index
                            + ", ranges=client[" + sliceSize + "," + imMaxChunkSizeByte + "]"
                            + ",server[" + imNosAddress.getMinChunkSize() + "," + imNosAddress.getMaxChunkSize() + "]"
                            + ", sizes=logical[" + chunkPlan.getLogicalSize() + "]"
                            + "," + "bounded[" + chunkPlan.getBoundedSize() + "]"
                            + "," + "actual[" + readLen + "]"
                            + "," + "remaining[" + Math.max(0L, rest) + "]"
                            + ", final=" + isLastBlock
                            + ", failedOnce=" + decreased);
                    if (isLastBlock) {
                        NimLog.debug("V2NosUploader", "upload block is the last block");
                    }
                    String urlString = NosUrlBuilder.buildImPutUrl(url, bucket, objectName, nosContext, offset, isLastBlock);
                    NimLog.debug("V2NosUploader", "upload file to: " + url + "/" + bucket);
                    long startTime = SystemClock.elapsedRealtime();

                    NosUploadReporter.getInstance().onBlockAttempt(taskId, failCount);
                    // The address's host serves as the TLS verify host and Host header, since the
                    // URL may point elsewhere.
                    postResult = putBlockIm(urlString, imNosAddress.getHost(), data);

                    long costTime = SystemClock.elapsedRealtime() - startTime;
                    if (canceled) {
                        break uploadLoop;
                    }
                    NosUploadReporter.getInstance().onBlockResult(taskId, postResult);
                    // Reports readLen, the size actually sent for this attempt.
                    NosUploadReporter.getInstance().onBlockPosted(taskId, index, readLen, urlString);
                    int code = postResult.getStatusCode();
                    switch (code) {
                        case 200:
                            NimLog.info("V2NosUploader", "put file with IM NOS LBS success, addressIndex="
                                    + i
                                    + ", address=" + imNosAddress
                                    + ", costTime=" + costTime);
                            NosUploadReporter.getInstance().onBlockCost(taskId, costTime);
                            // As on the legacy path, the server's offset decides where the next
                            // chunk starts.
                            offset = postResult.getResponse().getInt("offset");
                            NosUploadReporter.getInstance().onOffsetUpdated(taskId, offset);

                            String newContext = postResult.getResponse().getString("context");
                            boolean contextMismatch = !newContext.equals(nosContext);
                            if (contextMismatch) {
                                callback.onContextChanged(tag, nosContext, newContext);
                            }
                            nosContext = newContext;
                            callback.onProgress(tag, offset, fileLen);
                            index++;
                            NimLog.info("V2NosUploader", "http post success, offset: " + offset
                                    + ", len: " + fileLen
                                    + ", this is " + index + " block uploaded");
                            if (offset == 0 && fileLen == 0) {
                                retryCount = 0;
                            }
                            // Doubles up to 1 MiB while no failure has occurred. The resolver can
                            // still bound the next chunk below this value.
                            if (!decreased) {
                                dynamicChunkSizeByte = Math.min(dynamicChunkSizeByte * 2, imMaxChunkSizeByte);
                            }
                            // Starts the next chunk with a fresh address list and counters.
                            continue uploadLoop;
                        case 403:
                            NimLog.error("V2NosUploader", "token is expired, token: " + token + ", offset: " + offset);
                            break uploadLoop;
                        case 520:
                            NimLog.error("V2NosUploader", "callback error.");
                            break uploadLoop;
                        default:
                            // When every address has failed this chunk, retryCount ends the outer
                            // loop after the current iteration.
                            failCount++;
                            if (failCount >= imNosAddressList.size()) {
                                NimLog.error("V2NosUploader", "upload block failed with all tries, offset: " + offset);
                                retryCount = 0;
                            }
                            NimLog.error("V2NosUploader", "http post failed: " + failCount);
                            // Classifies the code and applies the LBS retry policy. It may
                            // invalidate the address or record a failure against it before this
                            // loop decides what to do next.
                            ImNosFailureDecision chunkPostDecision = handleImNosFailure(imNosAddress, code);
                            NimLog.error("V2NosUploader", "put file with IM NOS LBS failed, addressIndex="
                                    + i
                                    + ", address=" + imNosAddress
                                    + ", statusCode=" + code
                                    + ", decision=" + chunkPostDecision);
                            // An abort decision ends the whole upload with this result instead of
                            // trying the remaining addresses.
                            if (chunkPostDecision.shouldAbort()) {
                                break uploadLoop;
                            }
                            // Code 1099, or an earlier halving, leaves the size unchanged for the
                            // next address.
                            if (code == 1099 || decreased) {
                                break;
                            }
                            // Halves once, never below sliceSize. For example, 1048576 becomes
                            // 524288 for the next address's chunk plan.
                            dynamicChunkSizeByte = Math.max(dynamicChunkSizeByte / 2, sliceSize);
                            decreased = true;
                            break;
                    }
                    i++;
                }
            }
        } catch (Throwable throwable) {
            // Same guard as the legacy path: a 200 left over from before the exception is turned
            // into 799.
            NimLog.error("V2NosUploader", "upload block exception", throwable);
            if (postResult != null && postResult.getStatusCode() == 200) {
                postResult.setStatusCode(799);
            }
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return postResult;
    }

    /**
     * Uses the provider's default timeout, because a zero timeout falls back in toIntTimeout.
     */
    private NosHttpResult executeQuery(String url, String accessHost, Map<String, String> headers) {
        return executeQuery(url, accessHost, headers, 0L);
    }

    /**
     * Sends one GET and wraps the response in a NosHttpResult. HttpURLConnection.getInputStream
     * throws for error statuses, so a 404 lands in the catch below with code 404 and an exception
     * set. That is why callers can still test for 404 and 400. When the failure happens before any
     * status is read, the code stays 799.
     */
    private NosHttpResult executeQuery(String url, String accessHost, Map<String, String> headers, long timeoutMs) {
        InputStream is = null;
        // The session id links the ApiTraceReporter start and its success or fail call for this
        // request.
        String sessionId = TraceUtils.generateId();
        ApiTraceReporter.start(sessionId, ReportDomain.NOS);

        int code = 799;
        Exception exception = null;
        NosHttpResult result = null;

        String durationLog = null;
        String requestIdHeader = null;
        try {
            queryConnection = HttpUtil.openConnection(url, "GET");
            // Host verification is set only when the URL is https and the connection really is an
            // HttpsURLConnection.
            boolean isHttpsRequest = HttpUtil.isHttps(url) && HttpUtil.isHttpsConnection(queryConnection);
            if (isHttpsRequest) {
                HttpUtil.setVerifyHost(queryConnection, accessHost);
            }
            // A positive timeoutMs (from the IM LBS config) overrides the provider's default and
            // is used for both timeouts.
            int timeout = toIntTimeout(timeoutMs, addressProvider.getOptions().getTimeout());
            HttpUtil.setTimeouts(queryConnection, timeout, timeout, null);
            HttpUtil.setHeaders(queryConnection, headers);
            // Sends accessHost as the Host header on https, so the server sees that name whatever
            // host the URL names.
            if (isHttpsRequest && !TextUtils.isEmpty(accessHost)) {
                HttpUtil.setHeader(queryConnection, "Host", accessHost);
            }
            // Read before the response so that a trace id exists even if the request then fails.
            durationLog = HttpUtil.getTraceId(queryConnection);
            code = queryConnection.getResponseCode();
            requestIdHeader = HttpUtil.getRequestId(queryConnection);
            is = queryConnection.getInputStream();
            if (is != null) {
                String response = HttpUtil.readString(is);
                NimLog.debug("V2NosUploader", "code: " + code + ", result: " + response);

                // 响应体不是 JSON 时，原文放入 result 字段
                JSONObject json = TraceUtils.parseJsonObject(response);
                // A body that is not a JSON object is wrapped as {"result": body}. An empty body
                // gives an empty object, so callers get a non-null response either way.
                if (json == null) {
                    json = new JSONObject();
                    if (!TextUtils.isEmpty(response)) {
                        json.put("result", response);
                    }
                }
                if (code == 200) {
                    ApiTraceReporter.success(sessionId);
                } else {
                    ApiTraceReporter.fail(sessionId,
                            HttpMethodType.kGet, url, code, durationLog, null,
                            "NosUploader#executeQueryTask failed");
                }
                result = new NosHttpResult(code, json, null, durationLog, requestIdHeader);
            } else {
                ApiTraceReporter.fail(sessionId,
                        HttpMethodType.kGet, url, code, durationLog, null,
                        "NosUploader#executeQueryTask http no response");
                // A null stream is recorded as 899 even if a status code was read.
                result = new NosHttpResult(899, new JSONObject(), null, durationLog, requestIdHeader);
            }
        } catch (Exception e) {
            exception = e;
            NimLog.error("V2NosUploader", "http get task exception, error code=" + code, e);
            ApiTraceReporter.fail(sessionId,
                    HttpMethodType.kGet, url, code, durationLog, null,
                    "NosUploader#executeQueryTask exception = " + exception);
            // Keeps the status already read, if any, so a 404 or 400 reaches the caller with its
            // real code.
            result = new NosHttpResult(code, new JSONObject(), exception, durationLog, requestIdHeader);
        } finally {
            HttpUtil.closeQuietly(is);
            // The field is cleared after disconnecting so a later cancel() does not disconnect a
            // finished request.
            if (queryConnection != null) {
                queryConnection.disconnect();
            }
            queryConnection = null;
        }
        return result;
    }

    /**
     * Chooses the query path with the same flag putFile uses, so the offset query and the posts
     * use the same addresses.
     */
    private NosHttpResult getBreakOffset(Context context, String bucket, String objectName, String nosContext, String token) {
        if (SdkFlags.useImNosLbs()) {
            NimLog.info("V2NosUploader", "get break offset use IM NOS LBS, bucket=" + bucket + ", chatroomClientId=" + chatroomClientId);
            return getBreakOffsetIm(context, bucket, objectName, nosContext, token);
        }
        NimLog.info("V2NosUploader", "get break offset use legacy NOS LBS, bucket=" + bucket + ", chatroomClientId=" + chatroomClientId);
        return getBreakOffsetLegacy(context, bucket, objectName, nosContext, token);
    }

    /**
     * Tries each merged server with up to the query retry count each. It stops at the first 200 or
     * 404, or when canceled. A 400 or other failure moves to the next server. It returns 10000
     * with an exception when no server list is available.
     */
    private NosHttpResult getBreakOffsetLegacy(Context context, String bucket, String objectName, String nosContext, String token) {
        Pair<Pair<List<String>, String>, Pair<List<String>, String>> pair = addressProvider.getMergedUploadIps();
        if (pair == null || pair.first == null || pair.second == null) {
            String errorMsg = "getNosUploadIPMerged error:" + pair;
            NimLog.error("V2NosUploader", errorMsg);
            return new NosHttpResult(10000, null, new IllegalStateException(errorMsg));
        }

        Pair<List<String>, String> first = pair.first;
        Pair<List<String>, String> second = pair.second;

        List<String> mergedServers = new ArrayList<>();
        mergedServers.addAll(first.first);
        mergedServers.addAll(second.first);
        int firstServerCount = first.first.size();
        if (CollectionUtil.isEmpty(mergedServers)) {
            NimLog.error("V2NosUploader", "nos uploader getBreakOffset get nos upload ip null!");
            return new NosHttpResult(10000, null, new IllegalStateException("nos uploader getBreakOffset get nos upload ip null!"));
        }
        NimLog.debug("V2NosUploader", "upload servers: " + CollectionUtil.join(mergedServers));

        Map<String, String> headers = new HashMap<>();
        headers.put("x-nos-token", token);
        // Becomes true when a second-list server fails and false again when one succeeds. If still
        // true at the end, one server failure is reported to NosServerPolicy.
        boolean hasMain = false;
        int code = 799;
        NosHttpResult result = null;
        try {
            for (int i = 0; i < mergedServers.size(); i++) {
                String secondLevelDomain = mergedServers.get(i);
                // Servers from the first list use the first secret and the rest use the second,
                // the same rule putFileLegacy uses.
                String secretKey = (i < firstServerCount) ? first.second : second.second;
                String url = NosUrlBuilder.buildQueryUrl(secondLevelDomain, bucket, objectName, nosContext);
                NimLog.debug("V2NosUploader", "break query upload server url: " + url);
                // When the retry count is not positive, or the upload is canceled before the first
                // try, this returns null and a later getStatusCode call throws.
                result = queryBreakOffsetRetry(url, secretKey, context, headers);
                if (canceled) {
                    break;
                }

                if (result.getStatusCode() == 200 || result.getStatusCode() == 404) {
                    if (i >= firstServerCount) {
                        NosServerPolicy.getInstance().resetServersFromPolicyFails();
                        hasMain = false;
                    }
                    break;
                } else {
                    if (i >= firstServerCount) {
                        hasMain = true;
                    }
                }
            }
        } catch (Exception e) {
            NimLog.error("V2NosUploader", "get break offset exception", e);
            // An earlier server's result takes precedence over the exception. Only when no result
            // exists is a 799 result built around it.
            if (result == null) {
                result = new NosHttpResult(code, new JSONObject(), e);
            }
        } finally {
            if (hasMain) {
                NosServerPolicy.getInstance().onServerFailed("getBreakOffset");
            }
        }
        return result;
    }

    /**
     * Tries each IM address with up to getRetryTimes() attempts. It stops at the first 200 or 404,
     * when canceled, or when the failure policy decides to abort. Every other failure is passed to
     * handleImNosFailure before the next address is tried.
     */
    private NosHttpResult getBreakOffsetIm(Context context, String bucket, String objectName, String nosContext, String token) {
        List<ImNosAddress> imNosAddressList = getImNosAddresses();
        if (imNosAddressList.isEmpty()) {
            NimLog.error("V2NosUploader", "nos uploader getBreakOffset get im nos upload address null!");
            return new NosHttpResult(10000, null, new IllegalStateException("nos uploader getBreakOffset get im nos upload address null!"));
        }
        NimLog.debug("V2NosUploader", "im nos upload addresses: " + imNosAddressList);

        Map<String, String> headers = new HashMap<>();
        headers.put("x-nos-token", token);
        int code = 799;
        NosHttpResult result = null;
        try {
            for (int i = 0; i < imNosAddressList.size(); i++) {
                ImNosAddress imNosAddress = imNosAddressList.get(i);
                String url = NosUrlBuilder.buildImQueryUrl(imNosAddress.getUrl(), bucket, objectName, nosContext);
                NimLog.debug("V2NosUploader", "break query upload server url: " + url);
                result = queryBreakOffsetImRetry(url, imNosAddress.getHost(), context, headers);
                // The retry helper returns null when it makes no attempt, such as when the upload
                // is already canceled. A 799 placeholder keeps the checks below free of nulls.
                if (result == null) {
                    result = new NosHttpResult(code, new JSONObject(), new IllegalStateException("retryQueryWithIMNosLbs returned null"));
                }
                if (canceled) {
                    break;
                }
                if (result.getStatusCode() == 200 || result.getStatusCode() == 404) {
                    NimLog.info("V2NosUploader", "get break offset with IM NOS LBS success, addressIndex="
                            + i
                            + ", address=" + imNosAddress
                            + ", statusCode=" + result.getStatusCode());
                    break;
                }
                ImNosFailureDecision chunkPostDecision = handleImNosFailure(imNosAddress, result.getStatusCode());
                NimLog.error("V2NosUploader", "get break offset with IM NOS LBS failed, addressIndex="
                        + i
                        + ", address=" + imNosAddress
                        + ", statusCode=" + result.getStatusCode()
                        + ", decision=" + chunkPostDecision);
                // Abort stops trying further addresses and returns this failed result to upload().
                if (chunkPostDecision.shouldAbort()) {
                    break;
                }
            }
        } catch (Exception e) {
            NimLog.error("V2NosUploader", "get break offset exception", e);
            if (result == null) {
                result = new NosHttpResult(code, new JSONObject(), e);
            }
        }
        return result;
    }

    /**
     * A new ImNosContext is built per call from accountId, chatroomClientId and bucket, so
     * addresses are looked up for this account and bucket.
     */
    private List<ImNosAddress> getImNosAddresses() {
        ImNosContext context = createImNosRequest();
        return addressProvider.getImNosAddresses(context);
    }

    private ImNosContext createImNosRequest() {
        return ImNosContexts.create(accountId, chatroomClientId, bucket);
    }

    /**
     * The config is read again on each call, so retry counts and timeouts follow the LBS manager's
     * current config.
     */
    private ImNosLbsConfig getLbsConfig() {
        return ImNosLbsManager.getInstance().getConfig(context, createImNosRequest());
    }

    /**
     * One first attempt plus the configured retries, with at least 1. For example, a max retry
     * count of 2 gives 3 attempts, and -4 gives 1.
     */
    private int getRetryTimes() {
        return Math.max(1, getLbsConfig().getMaxRetryCount() + 1);
    }

    /**
     * The returned value is the LBS request timeout. Callers pass it as the per-request timeout,
     * not as a pause between attempts.
     */
    private long getRetryDelay() {
        return getLbsConfig().getRequestTimeout();
    }

    /**
     * Classifies the status code and asks the retry policy for a decision, passing the configured
     * max retry count for both count arguments. It then applies the invalidate and record flags
     * for this address before returning the decision to the caller.
     */
    private ImNosFailureDecision handleImNosFailure(ImNosAddress address, int statusCode) {
        ImNosErrorType errorType = errorClassifier.classify(statusCode);
        int maxRetry = getLbsConfig().getMaxRetryCount();
        ImNosFailureDecision decision = retryPolicy.decide(errorType, address, maxRetry, maxRetry);
        ImNosContext context = createImNosRequest();

        if (decision.shouldInvalidateAddress()) {
            // this.context is the Android context. The local context is the IM request context.
            ImNosLbsManager.getInstance().invalidateAddress(this.context, context, address);
        }
        if (decision.shouldRecordFailure()) {
            addressRecorder.recordFailure(this.context, context, address);
        }
        NimLog.info("V2NosUploader", "handle IM NOS upload failure, context=" + context
                + ", address=" + address
                + ", statusCode=" + statusCode
                + ", errorType=" + errorType
                + ", maxRetry=" + maxRetry
                + ", decision=" + decision);
        return decision;
    }

    /**
     * Runs up to the options' query retry count on one server. It stops early on 200, 404 or
     * cancel. A count of 0 or less returns null.
     */
    private NosHttpResult queryBreakOffsetRetry(String url, String secretKey, Context context, Map<String, String> headers) throws JSONException {
        int time = addressProvider.getOptions().getQueryRetryCount();
        int index = 0;
        NosHttpResult result = null;
        while (index++ < time && !canceled) {
            NimLog.debug("V2NosUploader", "query offset with url: " + url + ", retry times: " + index);
            // secretKey is passed as accessHost, so it becomes the TLS verify host and Host
            // header.
            result = executeQuery(url, secretKey, headers);
            if (result.getStatusCode() == 200) {
                NimLog.debug("V2NosUploader", "get break offset result:" + result.getResponse().toString());
                break;
            }
            if (result.getStatusCode() == 404) {
                NimLog.debug("V2NosUploader", "upload file is expired in server side.");
                break;
            }
        }
        return result;
    }

    /**
     * Like queryBreakOffsetRetry, but the attempt count and per-request timeout come from the LBS
     * config. Only failures classified as HTTP_TRANSPORT_FAILURE are retried; any other failure
     * returns at once.
     */
    private NosHttpResult queryBreakOffsetImRetry(String url, String secretKey, Context context, Map<String, String> headers) throws JSONException {
        int time = getRetryTimes();
        int index = 0;
        NosHttpResult result = null;
        while (index++ < time && !canceled) {
            NimLog.debug("V2NosUploader", "query offset with url: " + url + ", retry times: " + index);
            result = executeQuery(url, secretKey, headers, getRetryDelay());
            if (result.getStatusCode() == 200) {
                NimLog.debug("V2NosUploader", "get break offset result:" + result.getResponse().toString());
                break;
            }
            if (result.getStatusCode() == 404) {
                NimLog.debug("V2NosUploader", "upload file is expired in server side.");
                break;
            }
            ImNosErrorType errorType = errorClassifier.classify(result.getStatusCode());
            if (errorType != ImNosErrorType.HTTP_TRANSPORT_FAILURE) {
                NimLog.info("V2NosUploader", "stop IM NOS LBS query retry"
                        + ", statusCode=" + result.getStatusCode()
                        + ", errorType=" + errorType
                        + ", retryTimes=" + index);
                break;
            }
        }
        return result;
    }

    /**
     * Uses the options' post retry count as the exact number of attempts, with the provider's
     * default timeout.
     */
    private NosHttpResult putBlockLegacy(String urlString, String secretKey, byte[] data) {
        return putBlockLegacyWithRetry(urlString, secretKey, data, addressProvider.getOptions().getPostRetryCount(), 0L);
    }

    /**
     * Attempts and timeout come from the current LBS config. The secret here is the address's
     * host.
     */
    private NosHttpResult putBlockIm(String urlString, String secretKey, byte[] data) {
        return putBlockImWithRetry(urlString, secretKey, data, getLbsConfig().getMaxRetryCount(), getRetryDelay());
    }

    /**
     * Posts one chunk to one address, making maxRetry plus 1 attempts with at least 1. It stops on
     * a 200 whose offset is positive, or on cancel. It returns at once on 403, 500 or 520.
     * Otherwise it stops when the retry policy says no. An exception thrown outside postBlock ends
     * the loop with a 799 result.
     */
    private NosHttpResult putBlockImWithRetry(String urlString, String secretKey, byte[] data, int maxRetry, long timeoutMs) {
        int retryTime = Math.max(1, maxRetry + 1);
        NimLog.debug("V2NosUploader", "user set the retry times is : " + retryTime);
        int time = 0;
        // -1 marks that no success offset has been seen yet. Only a positive offset ends the loop
        // as a success.
        int offset = -1;
        NosHttpResult result = null;
        while (time++ < retryTime && !canceled) {
            try {
                NimLog.debug("V2NosUploader", "put block to server side with url: "
                        + urlString
                        + ", length: " + data.length
                        + ", retryTime: " + time);
                NosPutReporter.getInstance().onPutStart(taskId);
                result = postBlock(urlString, secretKey, data, timeoutMs);
                if (canceled) {
                    break;
                }
                int statusCode = result.getStatusCode();
                if (statusCode != 200) {
                    NosPutReporter.getInstance().onPutFailed(taskId, urlString, statusCode);
                }
                switch (statusCode) {
                    case 200:
                        NimLog.debug("V2NosUploader", "http post result is back, result:" + result.toString() + ", retryTime: " + time);
                        JSONObject json = result.getResponse();
                        if (json != null && json.has("context") && json.has("offset")) {
                            offset = result.getResponse().getInt("offset");
                            NimLog.debug("V2NosUploader", "http post result success with context: " + context + ", offset: " + offset);
                        }
                        break;
                    case 403:
                    case 500:
                    case 520:
                        return result;
                }
                if (offset > 0) {
                    NimLog.debug("V2NosUploader", "retryPutFile with success result: " + offset);
                    break;
                }
                ImNosErrorType errorType = errorClassifier.classify(statusCode);
                // time - 1 is the number of retries already made. For example, after the first
                // attempt it is 0.
                if (!retryPolicy.shouldRetry(errorType, time - 1, maxRetry)) {
                    NimLog.info("V2NosUploader", "stop IM NOS LBS post retry"
                            + ", statusCode=" + statusCode
                            + ", errorType=" + errorType
                            + ", retriedTimes=" + (time - 1)
                            + ", maxRetry=" + maxRetry);
                    break;
                }
            } catch (Exception e) {
                NimLog.error("V2NosUploader", "put file exception", e);
                JSONObject json = new JSONObject();
                try {
                    json.put("error", "put file exception");
                } catch (JSONException e2) {
                    NimLog.error("V2NosUploader", "json in put file exception", e2);
                }
                result = new NosHttpResult(799, json, e);
                break;
            }
        }
        return result;
    }

    /**
     * Posts one chunk to one server up to maxRetry times. A maxRetry of 0 makes no attempt and
     * returns null. It returns at once on 403, 500, 520 or 1099. A 200 with a positive offset ends
     * the loop, and any other code, including 799 and 899, is retried until the attempts run out.
     */
    private NosHttpResult putBlockLegacyWithRetry(String urlString, String secretKey, byte[] data, int maxRetry, long timeoutMs) {
        int time = 0;
        int offset = -1;
        NosHttpResult result = null;
        NimLog.debug("V2NosUploader", "user set the retry times is : " + maxRetry);
        while (time++ < maxRetry && !canceled) {
            try {
                NimLog.debug("V2NosUploader", "put block to server side with url: "
                        + urlString
                        + ", length: " + data.length
                        + ", retryTime: " + time);
                NosPutReporter.getInstance().onPutStart(taskId);
                result = postBlock(urlString, secretKey, data, timeoutMs);
                if (canceled) {
                    break;
                }
                int statusCode = result.getStatusCode();
                if (statusCode != 200) {
                    NosPutReporter.getInstance().onPutFailed(taskId, urlString, statusCode);
                }
                switch (statusCode) {
                    case 200:
                        NimLog.debug("V2NosUploader", "http post result is back, result:" + result.toString() + ", retryTime: " + time);
                        JSONObject json = result.getResponse();
                        if (json != null && json.has("context") && json.has("offset")) {
                            offset = result.getResponse().getInt("offset");
                            NimLog.debug("V2NosUploader", "http post result success with context: " + context + ", offset: " + offset);
                        }
                        break;
                    case 403:
                    case 500:
                    case 520:
                    case 1099:
                        return result;
                    case 799:
                        // The negative values only keep offset at or below 0, so these codes are
                        // retried like any other failure.
                        offset = -4;
                        break;
                    case 899:
                        offset = -5;
                        break;
                }
                if (offset > 0) {
                    NimLog.debug("V2NosUploader", "retryPutFile with success result: " + offset);
                    break;
                }
            } catch (Exception e) {
                NimLog.error("V2NosUploader", "put file exception", e);
                JSONObject json = new JSONObject();
                try {
                    json.put("error", "put file exception");
                } catch (JSONException e2) {
                    NimLog.error("V2NosUploader", "json in put file exception", e2);
                }
                result = new NosHttpResult(799, json, e);
                break;
            }
        }
        return result;
    }

    /**
     * Starts a top-level post: retry level 0 and no earlier DNS information, so executePost may
     * still try one DNS-based retry.
     */
    private NosHttpResult postBlock(String urlString, String secretKey, byte[] data, long timeoutMs) {
        return executePost(urlString, secretKey, data, null, null, 0, timeoutMs);  //执行上传
    }

    /**
     * Posts one chunk and returns its result. The token, content type (application/octet-stream by
     * default), MD5 and x-nos-meta- headers go on the request. Error statuses come in through the
     * exception branch, which keeps the status read so far. At retry level 0, a network error on
     * an available network can lead to one retry against IPs from HighAvailableTool. IPv4 is tried
     * first, and IPv6 is used when IPv4 did not return 200.
     */
    private NosHttpResult executePost(String url, String secretKey, byte[] data, Throwable githubError, HighAvailableTool.DnsResult dnsResult, int usedRedirectCount, long timeoutMs) {
        NosHttpResult result = null;
        NimLog.debug("V2NosUploader", "http post task is executing: " + url + " " + secretKey + " " + githubError + " " + dnsResult);
        InputStream is = null;
        String sessionId = TraceUtils.generateId();
        ApiTraceReporter.start(sessionId, ReportDomain.NOS);

        int code = 799;
        HttpTrace trace = new HttpTrace();
        HttpURLConnection openedConnection = null;

        String durationLog = null;
        String requestIdHeader = null;

        try {
            // Stored in the field for cancel() and in a local so the finally block disconnects
            // this call's own connection.
            postConnection = HttpUtil.openConnection(url, "POST", trace);
            openedConnection = postConnection;
            boolean isHttpsRequest = HttpUtil.isHttps(url);
            if (isHttpsRequest && HttpUtil.isHttpsConnection(postConnection)) {
                HttpUtil.setVerifyHost(postConnection, secretKey);
            }
            int timeout = toIntTimeout(timeoutMs, addressProvider.getOptions().getTimeout());
            HttpUtil.setTimeouts(postConnection, timeout, timeout, secretKey);
            HttpUtil.setContentLength(postConnection, data.length);
            if (isHttpsRequest && HttpUtil.isHttpsConnection(postConnection) && !TextUtils.isEmpty(secretKey)) {
                HttpUtil.setHeader(postConnection, "Host", secretKey);
            }
            HttpUtil.setHeader(postConnection, "x-nos-token", token);
            if (uploadInfo != null) {
                if (!TextUtils.isEmpty(uploadInfo.getContentType())) {
                    HttpUtil.setHeader(postConnection, "Content-Type", uploadInfo.getContentType());
                } else {
                    HttpUtil.setHeader(postConnection, "Content-Type", "application/octet-stream");
                }
                if (!TextUtils.isEmpty(uploadInfo.getMd5())) {
                    HttpUtil.setHeader(postConnection, "Content-MD5", uploadInfo.getMd5());
                }
                if (uploadInfo.getMetadata() != null && uploadInfo.getMetadata().size() > 0) {
                    Map<String, String> uploadInfoMap = uploadInfo.getMetadata();
                    for (String key : uploadInfoMap.keySet()) {
                        String value = uploadInfoMap.get(key);
                        HttpUtil.setHeader(postConnection, "x-nos-meta-" + key, value);
                    }
                }
            }
            durationLog = HttpUtil.getTraceId(postConnection);
            // The body is sent before the status is read, and getResponseCode blocks until the
            // server answers or the timeout passes.
            HttpUtil.writeBody(postConnection, data, trace);
            code = postConnection.getResponseCode();
            requestIdHeader = HttpUtil.getRequestId(postConnection);
            is = postConnection.getInputStream();

            if (is != null) {
                String response = HttpUtil.readString(is);
                if (code != 200) {
                    NimLog.debug("V2NosUploader", "http post response is failed, status code: " + code);
                } else {
                    NimLog.debug("V2NosUploader", "http post response is correct, response: " + response);
                }
                // The tokenizer result is only logged. The next line's JSONObject constructor
                // throws for a body that is not an object, and the catch below then turns a 200
                // into 999.
                Object nosPostResponse = new JSONTokener(response).nextValue();
                if (!(nosPostResponse instanceof JSONObject)) {
                    NimLog.error("V2NosUploader", "post result is not instance of JSONObject: " + response);
                }
                // Trace id, request id and DNS info are added after the finally block.
                result = new NosHttpResult(code, new JSONObject(response), null);
                result.setRetryLevel(usedRedirectCount);
                if (code != 200) {
                    ApiTraceReporter.fail(sessionId,
                            HttpMethodType.kPost, url, code, durationLog, null,
                            "NosUploader#post failed");
                } else {
                    ApiTraceReporter.success(sessionId);
                }
            } else {
                result = new NosHttpResult(899, null, null);
                result.setRetryLevel(usedRedirectCount);
                ApiTraceReporter.fail(sessionId,
                        HttpMethodType.kPost, url, code, durationLog, null,
                        "NosUploader#post http no response");
            }
        } catch (SSLPeerUnverifiedException e) {
            ApiTraceReporter.fail(sessionId,
                    HttpMethodType.kPost, url, code, durationLog, null,
                    "NosUploader#post exception = " + e);
            NimLog.fatal("V2NosUploader", "http post exception, e=SSL_PEER_UNVERIFIED_EXCEPTION," + e.getMessage());
            result = new NosHttpResult(1099, new JSONObject(), e);
            result.setRetryLevel(usedRedirectCount);
        } catch (Exception exception) {
            ApiTraceReporter.fail(sessionId,
                    HttpMethodType.kPost, url, code, durationLog, null,
                    "NosUploader#post exception = " + exception);
            // The error stream and response message are only gathered for the log line below.
            String errStream = ErrorStreamReader.read(postConnection);
            String responseMessage;
            try {
                if (postConnection != null) {
                    responseMessage = postConnection.getResponseMessage();
                } else {
                    responseMessage = "";
                }
            } catch (Throwable tr) {
                NimLog.error("V2NosUploader", postConnection + " getResponseMessage error", tr);
                responseMessage = "";
            }
            JSONObject errorInfo = new JSONObject();
            try {
                errorInfo.put("responseMessage", responseMessage);
            } catch (JSONException variable) {
                NimLog.error("V2NosUploader", postConnection + " JSONObject put responseMessage error", variable);
            }
            try {
                errorInfo.put("errorStream", errStream);
            } catch (JSONException variable) {
                NimLog.error("V2NosUploader", postConnection + " JSONObject put errorStream error", variable);
            }
            NimLog.error("V2NosUploader", "http post exception, status code= " + code + " " + errorInfo, exception);
            // Code stays 799 when no status was read, and becomes 999 when a 200 arrived but
            // reading or parsing the body failed.
            result = new NosHttpResult(code == 200 ? 999 : code, new JSONObject(), exception);
            result.setRetryLevel(usedRedirectCount);
            // Nested calls pass retry level 1, so the DNS retry happens at most once per top-level
            // post.
            if (usedRedirectCount == 0) {
                NosDnsRetryConfig abTestInfo = AbTestConfigs.getNosDnsRetryConfig();
                // 网络可用但请求因网络异常失败时，通过 HighAvailableTool 解析出 IP 后直连重试
                if (abTestInfo.isEnabled()
                        && NetworkErrors.isNetworkError(exception)
                        && NetworkUtil.isAvailable(NimConfig.getContext())) {
                    // Records the original exception first so the result carries it even if the
                    // DNS query then fails.
                    result.setDnsRetryInfo(exception, null);
                    result.setRetryLevel(1);
                    try {
                        String host = UrlHostUtil.getHost(url);
                        int family = HighAvailableTool.getCustomDnsAddrFamily();
                        HighAvailableTool tool = HighAvailableToolProvider.getToolSync();
                        if (tool == null) {
                            throw new IllegalStateException("highAvailableTool is null");
                        }
                        long start = SystemClock.elapsedRealtime();
                        // Resolves the host synchronously with the A/B-test timeouts. The measured
                        // time is stored on the retry result's DNS info.
                        HighAvailableTool.DnsResult dnsResult2 = tool.queryHostIPSync(host, family, abTestInfo.getDnsTimeout(), abTestInfo.getQueryTimeout());
                        long costTime = SystemClock.elapsedRealtime() - start;
                        result.setDnsRetryInfo(exception, dnsResult2);

                        boolean retryWithIpv4 = dnsResult2.ipv4 != null && dnsResult2.ipv4.isSuccess();
                        boolean retryWithIpv6 = dnsResult2.ipv6 != null && dnsResult2.ipv6.isSuccess();
                        // With no usable address the catch below returns the original failure.
                        if (!retryWithIpv4 && !retryWithIpv6) {
                            throw new IllegalStateException("No usable IP: " + dnsResult2);
                        }

                        // A 200 through IPv4 is returned at once. If it fails and no IPv6 address
                        // exists, the original failure result is returned, not the IPv4 retry's.
                        if (retryWithIpv4) {
                            String address = HighAvailableProtocolResult.getAddressFirst(dnsResult2.ipv4);
                            String newUrl = UrlHostUtil.replaceHost(url, address);
                            NimLog.info("V2NosUploader", String.format("replaced after dns: %s %s", newUrl, host));
                            // Keeps the original host name for TLS verification and the Host
                            // header when no secret was given, because the URL host is now an IP.
                            NosHttpResult retryResult = executePost(newUrl, TextUtils.isEmpty(secretKey) ? host : secretKey, data, exception, dnsResult2, 1, timeoutMs);
                            if (retryResult != null) {
                                retryResult.setResolvedIp(address);
                                if (retryResult.getDnsRetryInfo() != null) {
                                    retryResult.getDnsRetryInfo().setDnsCostTime(costTime);
                                }
                            }
                            if (retryResult != null && retryResult.getStatusCode() == 200) {
                                return retryResult;
                            }
                        }
                        if (retryWithIpv6) {
                            String address = HighAvailableProtocolResult.getAddressFirst(dnsResult2.ipv6);
                            String newUrl = UrlHostUtil.replaceHost(url, address);
                            NimLog.info("V2NosUploader", String.format("replaced after dns: %s %s", newUrl, host));
                            NosHttpResult retryResult = executePost(newUrl, TextUtils.isEmpty(secretKey) ? host : secretKey, data, exception, dnsResult2, 1, timeoutMs);
                            if (retryResult != null) {
                                retryResult.setResolvedIp(address);
                                if (retryResult.getDnsRetryInfo() != null) {
                                    retryResult.getDnsRetryInfo().setDnsCostTime(costTime);
                                }
                            }
                            // The IPv6 retry result is returned whatever its status, including
                            // null.
                            return retryResult;
                        }
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so code further up the calling thread can
                        // see the interruption.
                        Thread.currentThread().interrupt();
                        NimLog.error("V2NosUploader", "queryHostIPSync interrupted", e);
                        return result;
                    } catch (TimeoutException e) {
                        NimLog.error("V2NosUploader", "queryHostIPSync timeout", e);
                        return result;
                    } catch (Throwable t) {
                        NimLog.error("V2NosUploader", "queryHostIPSync catch exception: " + t, t);
                        return result;
                    }
                }
            }
        } finally {
            // Attaches the connection trace to whichever result this call built.
            if (result != null) {
                result.setTrace(trace);
            }
            HttpUtil.closeQuietly(is);
            // The connection opened by this call is disconnected here, even when a nested retry
            // has already replaced and cleared the field.
            HttpURLConnection connection = openedConnection;
            if (connection != null) {
                connection.disconnect();
            }
            postConnection = null;
        }
        // Sets the trace id, request id and the DNS info passed in by the caller. For a nested
        // retry call this is the parent's exception and DNS result.
        result.setTraceId(durationLog);
        result.setRequestId(requestIdHeader);
        result.setDnsRetryInfo(githubError, dnsResult);
        return result;
    }

    /**
     * Copies each field into a local first, because the worker thread can null the field between
     * the check and the disconnect.
     */
    private void disconnectConnections() {
        HttpURLConnection query = queryConnection;
        if (query != null) {
            query.disconnect();
        }
        HttpURLConnection post = postConnection;
        if (post != null) {
            post.disconnect();
        }
    }

    /**
     * Turns a long timeout into the int the connection needs. For example, 0 or -1 gives
     * defaultTimeoutMs, 5000 gives 5000, and 3000000000 is capped at Integer.MAX_VALUE.
     */
    private int toIntTimeout(long timeoutMs, int defaultTimeoutMs) {
        if (timeoutMs <= 0) {
            return defaultTimeoutMs;
        }
        if (timeoutMs > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return (int) timeoutMs;
    }
}
