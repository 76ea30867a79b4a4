/*
 * Starts the native high-availability environment once per process and shares the outcome among
 * all callers, with at most three counted attempts. init consults a state machine guarded by the
 * class lock. A finished state answers the caller at once, and a running attempt queues the
 * caller's callback. Otherwise init reserves a new numbered attempt and runs it on the calling
 * thread, or posts it to a background handler when called from the main thread. runInitAttempt
 * loads the library, builds the settings and starts the environment. Its completion callback leads
 * to onInitSucceeded, and a failing step leads to onInitFailed; each finisher drops results from
 * outdated attempts and notifies queued callbacks outside the lock.
 */
package com.netease.nimlib.highavailable;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableEnvironmentSettings;
import com.netease.nim.highavailable.HighAvailableExceptionCallback;
import com.netease.nim.highavailable.HighAvailableLogCallback;
import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.ProcessHelper;
import com.netease.nimlib.biz.RemoteClearTask;
import com.netease.nimlib.biz.RemoteClearTaskScope;
import com.netease.nimlib.biz.RemoteClearTaskType;
import com.netease.nimlib.biz.TaskManager;
import com.netease.nimlib.ipc.IpcReportSender;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.report.ExceptionReportManager;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.storage.path.StorageType;
import com.netease.nimlib.storage.path.StorageUtil;
import com.netease.nimlib.thread.handler.HandlerProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

public class HighAvailableObjectInitor {

    /**
     * 初始化最多尝试次数
     */
    private static final int MAX_INIT_RETRY_COUNT = 3;

    /**
     * SDK 初始化结果回调
     */
    @FunctionalInterface
    public interface InitResultCallback {
        void onResult(boolean success);
    }

    private enum InitState {
        /**
         * 未初始化或上次失败后等待下一次业务点重试
         */
        UNINITIALIZED,

        /**
         * 初始化任务正在后台线程执行
         */
        INITIALIZING,

        /**
         * SDK 已在当前进程初始化成功
         */
        SUCCEEDED,

        /**
         * 已达到最大尝试次数，本进程内不再初始化
         */
        FAILED
    }

    /**
     * Created lazily by getHandler; volatile so that the double-checked creation publishes a fully
     * built handler to other threads.
     */
    private static volatile Handler handler;
    /**
     * Written only while holding the class lock; volatile so that unlocked reads see the latest
     * value.
     */
    private static volatile InitState state = InitState.UNINITIALIZED;
    /**
     * Counts reserved attempts. It rises when init starts an attempt and falls only when that
     * attempt could not be scheduled, so a post that never ran does not use up one of the three
     * tries.
     */
    private static int attemptCount = 0;
    private static String activeSource = "UNKNOWN";
    /**
     * lastFailureSource, lastStage and lastCause are recorded by onInitFailed, cleared by
     * onInitSucceeded, and read by reportRejectedInit.
     */
    private static String lastFailureSource = "UNKNOWN";
    private static String lastStage = "none";
    private static String lastCause = "none";
    /**
     * Makes reportRejectedInit log only once after the state becomes FAILED; onInitFailed resets
     * it when it moves the state to FAILED.
     */
    private static boolean failureReported = false;
    /**
     * Guarded by the class lock. It collects the callbacks of every caller that starts or joins
     * the current attempt, and the finisher of that attempt copies and clears it.
     */
    private static final List<InitResultCallback> pendingCallbacks = new ArrayList<>();


    /**
     * Uses double-checked locking on the class so that only one "lbs_handler" handler is ever
     * created, even under concurrent first calls.
     */
    private static Handler getHandler() {
        if (handler == null) {
            synchronized (HighAvailableObjectInitor.class) {
                if (handler == null) {
                    handler = HandlerProvider.getInstance().newHandler("lbs_handler");
                }
            }
        }
        return handler;
    }

    /**
     * 初始化 SDK，主线程调用时初始化任务投递到后台线程执行
     *
     * @param initSource 触发当前初始化尝试的业务来源
     * @param callback 初始化结果回调；复用同一次初始化时会在同一结果上回调
     */
    public static void init(String initSource, InitResultCallback callback) {
        // A null or empty source is logged as "UNKNOWN".
        String source = TextUtils.isEmpty(initSource) ? "UNKNOWN" : initSource;
        int currentAttempt = 0;
        Boolean resultOverride = null;
        // All state decisions happen inside this block. The callbacks and the attempt itself run
        // after it, so caller code and the native start never execute while the lock is held.
        synchronized (HighAvailableObjectInitor.class) {
            if (state == InitState.SUCCEEDED) {
                resultOverride = true;
            } else if (state == InitState.FAILED) {
                resultOverride = false;
            } else if (state == InitState.INITIALIZING) {
                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
                NimLog.d(
                        "HighAvailableObjectInitor",
                        "HighAvailable init join, source=" + source +
                                ", activeSource=" + activeSource +
                                ", attempt=" + attemptCount + "/" + MAX_INIT_RETRY_COUNT +
                                ", pendingCallbacks=" + pendingCallbacks.size() +
                                ", thread=" + Thread.currentThread().getName()
                );
                return;
            } else if (attemptCount >= MAX_INIT_RETRY_COUNT) {
                state = InitState.FAILED;
                resultOverride = false;
            } else {
                state = InitState.INITIALIZING;
                attemptCount++;
                currentAttempt = attemptCount;
                activeSource = source;
                if (callback != null) {
                    pendingCallbacks.add(callback);
                }
            }
        }
        // A cached outcome goes straight to this caller's callback on the calling thread, without
        // queuing. A false outcome first passes through the once-only rejection log.
        if (resultOverride != null) {
            if (!resultOverride) {
                reportRejectedInit(source);
            }
            notifyCallback(callback, resultOverride);
            return;
        }

        // Off the main thread, the attempt runs synchronously here. The result can still arrive
        // later, through the environment's completion callback.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runInitAttempt(currentAttempt);
            return;
        }

        // The copy is needed because currentAttempt is reassigned and so cannot be captured by the
        // lambda. A rejected post or a thrown error releases the reservation through
        // onInitSchedulingFailed.
        try {
            final int attempt = currentAttempt;
            if (!getHandler().post(() -> runInitAttempt(attempt))) {
                onInitSchedulingFailed(attempt, "background handler rejected init task", null);
            }
        } catch (Throwable throwable) {
            onInitSchedulingFailed(currentAttempt, "schedule init task", throwable);
        }
    }

    /**
     * Each early failure reports a stage label to onInitFailed and returns, and anything thrown is
     * reported as "initInternal". Success is never reported here, only from the environment's
     * completion callback.
     */
    private static void runInitAttempt(int attempt) {
        NimLog.d(
                "HighAvailableObjectInitor",
                "HighAvailable init attempt " + attempt + "/" + MAX_INIT_RETRY_COUNT +
                        ", source=" + activeSource +
                        ", thread=" + Thread.currentThread().getName()
        );
        try {
            HighAvailableRuntimeInitializer.installAdapter();
            HighAvailableObject.setContext(NimConfig.getContext());

            // The library is loaded only when it is not already loaded, and success is then
            // re-checked through isLoadLibSuccess rather than taken from loadLibrary.
            if (!HighAvailableObject.isLoadLibSuccess()) {
                HighAvailableObject.loadLibrary();
            }
            if (!HighAvailableObject.isLoadLibSuccess()) {
                onInitFailed(attempt, "loadLibrary returned false", null);
                return;
            }

            // A pending HIGH_AVAILABLE remote clear task for the current scope is passed as the
            // last setting, and it is completed only after the environment reports that it
            // started.
            final RemoteClearTask task = TaskManager.getInstance().queryTask(RemoteClearTaskScope.current(), RemoteClearTaskType.HIGH_AVAILABLE);
            NimLog.d(
                    "HighAvailableObjectInitor",
                    "RemoteClearTaskManager queryTask in HighAvailableObjectInitor: " + task
            );
            final boolean hasTask = task != null;

            String logPath = StorageUtil.getDirectory(StorageType.TYPE_LOG);
            // Both environment directories are built from this path, so an empty one fails the
            // attempt before the start.
            if (TextUtils.isEmpty(logPath)) {
                NimLog.f(
                        "HighAvailableObjectInitor",
                        "init high available failed, log dir is empty"
                );
                onInitFailed(attempt, "log directory unavailable", null);
                return;
            }

            SDKOptions options = NimConfig.getOptions();
            // The region falls back to 0 when the options or their region are missing.
            int appServiceRegion = options != null && options.appServiceRegion != null
                    ? options.appServiceRegion.getValue()
                    : 0;
            HighAvailableEnvironmentSettings settings = new HighAvailableEnvironmentSettings(
                    1,
                    appServiceRegion,
                    TimeZone.getDefault().getID(),
                    "im_g1",
                    logPath + "high_available",
                    logPath + "high_available",
                    NimConfig.getAppKey(),
                    "10.11.0",
                    101100,
                    1,
                    1,
                    NimLog.isDebugLogEnabled() ? 1 : 0, // 这里日志等级为DEBUG, 才开启日志
                    10000,
                    2,
                    hasTask
            );

            HighAvailableObject.startHighAvailableEnvironment(settings,
                new HighAvailableLogCallback() {
                    @Override
                    public void onLog(String log) {
                        NimLog.logHighAvailable(log);
                    }
                },
                new HighAvailableVoidCallback() {
                    @Override
                    public void onCallBack() {
                        NimLog.d(
                                "HighAvailableObjectInitor",
                                "startHighAvailableEnvironment onCallBack" +
                                        ",SDKCache.getAppKey() = " + NimConfig.getAppKey() +
                                        " " + task +
                                        " " + hasTask
                        );
                        // 完成远端清理任务，无论成败都视为初始化成功
                        try {
                            if (hasTask) {
                                NimLog.d(
                                        "HighAvailableObjectInitor",
                                        "RemoteClearTaskManager remove HIGH_AVAILABLE task, ts=" + task.getTimestamp()
                                );
                                // Because completion happens only here, an attempt that fails
                                // before this callback leaves the task for the next attempt's
                                // query.
                                TaskManager.getInstance().completeTask(RemoteClearTaskScope.current(), task);
                            }
                        } catch (Throwable throwable) {
                            NimLog.e(
                                    "HighAvailableObjectInitor",
                                    "complete remote clear task error",
                                    throwable
                            );
                        } finally {
                            onInitSucceeded(attempt);
                        }
                    }
                },
                new HighAvailableExceptionCallback() {
                    @Override
                    public void onExceptionDataReport(String json) {
                        NimLog.logHighAvailableReport("onExceptionDataReport json = " + json);
                        if (TextUtils.isEmpty(json)) {
                            return;
                        }
                        try {
                            if (ProcessHelper.isReportProcess()) {
                                ExceptionReportManager.getInstance().report(new JSONObject(json));
                            } else {
                                JSONObject uploadObj = new JSONObject();
                                JSONObject dataObj = new JSONObject(json);
                                uploadObj.put("eventKey", "exceptions");
                                uploadObj.put("event", dataObj);
                                IpcReportSender.send(uploadObj.toString());
                            }
                        } catch (Throwable e) {
                            NimLog.e(
                                    "HighAvailableObjectInitor",
                                    "onExceptionDataReport error",
                                    e
                            );
                        }
                    }
                }
            );
        } catch (Throwable throwable) {
            // If something throws after the completion callback has already marked success,
            // onInitFailed sees a non-INITIALIZING state and ignores this as stale.
            onInitFailed(attempt, "initInternal", throwable);
        }
    }

    /**
     * Moves the state to SUCCEEDED, takes over the queued callbacks and clears the failure
     * diagnostics. attemptCount is kept, so the success log still shows how many attempts were
     * used.
     */
    private static void onInitSucceeded(int attempt) {
        List<InitResultCallback> callbacks;
        String source;
        synchronized (HighAvailableObjectInitor.class) {
            // Drops results from outdated attempts. For example, if attempt 1 has failed and
            // attempt 2 is running, a late success from attempt 1 sees attemptCount 2 and is
            // ignored.
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                NimLog.e(
                        "HighAvailableObjectInitor",
                        "ignore stale HighAvailable success, attempt=" + attempt +
                                ", currentAttempt=" + attemptCount +
                                ", state=" + state
                );
                return;
            }
            state = InitState.SUCCEEDED;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            source = activeSource;
            activeSource = "UNKNOWN";
            lastFailureSource = "UNKNOWN";
            lastStage = "none";
            lastCause = "none";
        }
        NimLog.d(
                "HighAvailableObjectInitor",
                "HighAvailable init succeeded, attempts=" + attemptCount +
                        ", source=" + source +
                        ", thread=" + Thread.currentThread().getName()
        );
        notifyCallbacks(callbacks, true);
    }

    /**
     * The third counted failure ends in FAILED; earlier ones return the state to UNINITIALIZED, so
     * the next init call retries. For example, failures at counts 1 and 2 allow retries, while the
     * one at count 3 makes every later init return false. The stage and cause kept here are what
     * reportRejectedInit logs.
     */
    private static void onInitFailed(int attempt, String stage, Throwable throwable) {
        List<InitResultCallback> callbacks;
        String source;
        int failedAttempt;
        InitState nextState;
        synchronized (HighAvailableObjectInitor.class) {
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                NimLog.e(
                        "HighAvailableObjectInitor",
                        "ignore stale HighAvailable failure, attempt=" + attempt +
                                ", currentAttempt=" + attemptCount +
                                ", state=" + state
                );
                return;
            }
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            failedAttempt = attemptCount;
            source = activeSource;
            nextState = failedAttempt >= MAX_INIT_RETRY_COUNT
                    ? InitState.FAILED
                    : InitState.UNINITIALIZED;
            state = nextState;
            lastFailureSource = source;
            lastStage = stage;
            lastCause = describeCause(throwable);
            activeSource = "UNKNOWN";
            if (nextState == InitState.FAILED) {
                failureReported = false;
            }
        }
        String message = "HighAvailable init failed, stage=" + stage +
                ", attempt=" + failedAttempt + "/" + MAX_INIT_RETRY_COUNT +
                ", source=" + source +
                ", nextState=" + nextState +
                ", thread=" + Thread.currentThread().getName();
        // Failures without an exception are logged at NimLog.f level; those with one go to
        // NimLog.e together with the exception.
        if (throwable == null) {
            NimLog.f("HighAvailableObjectInitor", message);
        } else {
            NimLog.e("HighAvailableObjectInitor", message, throwable);
        }
        notifyCallbacks(callbacks, false);
    }

    /**
     * Handles an attempt that never ran. The counter goes back down and the state returns to
     * UNINITIALIZED, while the failure diagnostics are left unchanged. For example, a reserved
     * attempt 2 that the handler rejects returns attemptCount to 1.
     */
    private static void onInitSchedulingFailed(int attempt, String stage, Throwable throwable) {
        List<InitResultCallback> callbacks;
        String source;
        int remainingAttempts;
        synchronized (HighAvailableObjectInitor.class) {
            if (state != InitState.INITIALIZING || attemptCount != attempt) {
                NimLog.e(
                        "HighAvailableObjectInitor",
                        "ignore stale HighAvailable scheduling failure, attempt=" + attempt +
                                ", currentAttempt=" + attemptCount +
                                ", state=" + state
                );
                return;
            }
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
            attemptCount--;
            remainingAttempts = attemptCount;
            source = activeSource;
            activeSource = "UNKNOWN";
            state = InitState.UNINITIALIZED;
        }
        String message = "HighAvailable init scheduling failed, stage=" + stage +
                ", reservedAttempt=" + attempt + "/" + MAX_INIT_RETRY_COUNT +
                ", actualAttempts=" + remainingAttempts +
                ", source=" + source +
                ", nextState=" + InitState.UNINITIALIZED +
                ", thread=" + Thread.currentThread().getName();
        if (throwable == null) {
            NimLog.f("HighAvailableObjectInitor", message);
        } else {
            NimLog.e("HighAvailableObjectInitor", message, throwable);
        }
        notifyCallbacks(callbacks, false);
    }

    private static void notifyCallbacks(List<InitResultCallback> callbacks, boolean success) {
        for (InitResultCallback callback : callbacks) {
            notifyCallback(callback, success);
        }
    }

    /**
     * Null callbacks are skipped, and an exception from one callback is logged so the remaining
     * callbacks still receive the result.
     */
    private static void notifyCallback(InitResultCallback callback, boolean success) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(success);
        } catch (Throwable throwable) {
            NimLog.e(
                    "HighAvailableObjectInitor",
                    "HighAvailable init result callback error, success=" + success,
                    throwable
            );
        }
    }

    /**
     * Produces the class name plus ": message" when a message exists, for example
     * "java.lang.IllegalStateException: x", and "none" when no throwable is given.
     */
    private static String describeCause(Throwable throwable) {
        if (throwable == null) {
            return "none";
        }
        String message = throwable.getMessage();
        return throwable.getClass().getName() + (TextUtils.isEmpty(message) ? "" : ": " + message);
    }

    /**
     * Takes the once-only flag and a snapshot of the diagnostics under the lock and logs outside
     * it. Later rejected calls stay silent until onInitFailed resets the flag.
     */
    private static void reportRejectedInit(String source) {
        boolean shouldReport;
        int failedAttempt;
        String cause;
        String stage;
        String failureSource;
        synchronized (HighAvailableObjectInitor.class) {
            shouldReport = !failureReported;
            failureReported = true;
            failedAttempt = attemptCount;
            failureSource = lastFailureSource;
            stage = lastStage;
            cause = lastCause;
        }
        if (!shouldReport) {
            return;
        }
        NimLog.f(
                "HighAvailableObjectInitor",
                "HighAvailable init rejected, state=" + InitState.FAILED +
                        ", attempt=" + failedAttempt + "/" + MAX_INIT_RETRY_COUNT +
                        ", requestSource=" + source +
                        ", lastFailureSource=" + failureSource +
                        ", lastStage=" + stage +
                        ", lastCause=" + cause +
                        ", thread=" + Thread.currentThread().getName()
        );
    }
}
