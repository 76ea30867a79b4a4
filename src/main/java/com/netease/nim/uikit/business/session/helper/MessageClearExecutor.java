/*
 * Clears a one-to-one chat's history in two phases and reports the outcome once through a
 * Callback. clearP2PHistory first checks that the session is the one ImSessionStateHolder reports
 * as current. deleteLocalPages then deletes page after page of local messages through
 * MessageDeleteExecutor.deleteBatchDirect until the local query comes back empty.
 * queryAndDeletePage then pulls server history page by page and deletes it, repeating whole sweeps
 * until a sweep finds nothing to delete. finishSuccess clears the remaining history, refreshes the
 * recent-contact summary and posts a sticky SessionHistoryClearedEvent, while every failure goes
 * through finishFailed.
 */
package com.netease.nim.uikit.business.session.helper;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixtavan.tata.common.event.SessionHistoryClearedEvent;
import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class MessageClearExecutor {

    private static final String TAG = "MessageClearExecutor";

    public static final String ERR_CLEAR_FAILED = "clear_failed";

    public static final String ERR_EMPTY_SESSION = "empty_session";

    public static final String ERR_SESSION_MISMATCH = "session_mismatch";

    private static final String TOAST_FAIL = "操作失败，请稍后重试";

    private static final int PAGE_SIZE = 20;

    /**
     * Caps each loop at 1000 pages. With PAGE_SIZE 20, one local pass or one server sweep handles
     * at most 20,000 messages before it fails.
     */
    private static final int MAX_PAGE_COUNT = 1000;

    /**
     * A sweep that still deleted something starts another sweep. Sweeps 0 to 4 are allowed, so the
     * fifth sweep that ends with deletions fails the clear.
     */
    private static final int MAX_SWEEP_COUNT = 5;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface Callback {
        /**
         * error is null on success; otherwise it is one of the ERR_ constants.
         */
        void onResult(String error);
    }

    public static void clearP2PHistory(String sessionId, Callback callback) {
        if (callback == null) {
            Blog.e(TAG, "clearP2PHistory: callback is null");
            return;
        }

        // guarantees the caller's callback fires at most once
        final AtomicBoolean done = new AtomicBoolean(false);
        Callback once = error -> {
            if (done.compareAndSet(false, true)) {
                callback.onResult(error);
            }
        };

        // The two early rejections show the toast and call back synchronously on the caller's
        // thread. Later outcomes are posted to the main thread.
        if (TextUtils.isEmpty(sessionId)) {
            Blog.e(TAG, "clearP2PHistory: empty sessionId");
            TaTaRNUtils.showToast(TOAST_FAIL);
            once.onResult(ERR_EMPTY_SESSION);
            return;
        }
        // isCurrentSession only needs the owning fragment to be added; its view does not have to
        // be attached to a window.
        if (!ImSessionStateHolder.isCurrentSession(sessionId)) {
            Blog.e(TAG, "clearP2PHistory: session mismatch, sessionId=" + sessionId);
            TaTaRNUtils.showToast(TOAST_FAIL);
            once.onResult(ERR_SESSION_MISMATCH);
            return;
        }

        deleteLocalPages(sessionId, 0, once);
    }

    private static void deleteLocalPages(String sessionId, int pageCount, Callback callback) {
        // The cap is reached only after 1000 consecutive local queries each returned messages, and
        // then the clear fails instead of continuing.
        if (pageCount >= MAX_PAGE_COUNT) {
            Blog.e(TAG, "deleteLocalPages reached cap=" + MAX_PAGE_COUNT);
            finishFailed(callback);
            return;
        }

        MsgService msgService = NIMClient.getService(MsgService.class);
        // Every round uses a fresh anchor at time 0 rather than advancing past the previous page.
        // Progress therefore relies on deleted messages no longer being returned by the local
        // query.
        IMMessage anchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0L);

        List<IMMessage> page;
        try {
            page = msgService.queryMessageListExBlock(anchor, QueryDirectionEnum.QUERY_OLD, PAGE_SIZE, true);
        } catch (Exception e) {
            Blog.e(TAG, "query local page exception=" + e.getMessage());
            finishFailed(callback);
            return;
        }
        List<IMMessage> items = page == null ? new ArrayList<>() : new ArrayList<>(page);

        // local store drained; continue with the server-side history
        if (items.isEmpty()) {
            IMMessage freshAnchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0L);
            queryAndDeletePage(sessionId, freshAnchor, 0, 0, 0, callback);
            return;
        }

        MessageDeleteExecutor.deleteBatchDirect(items, (deletedList, ok) -> {
            // The notify is posted before ok is checked, so messages reported as deleted leave the
            // open list even when the batch failed.
            if (!deletedList.isEmpty()) {
                MAIN_HANDLER.post(() -> MessageListPanelHelper.getInstance().notifyDeleteMessages(sessionId, deletedList));
            }
            if (!ok) {
                Blog.e(TAG, "delete local page failed, page=" + pageCount);
                finishFailed(callback);
                return;
            }
            // The next round is posted rather than called inline, so each later round starts from
            // the main thread's queue.
            MAIN_HANDLER.post(() -> deleteLocalPages(sessionId, pageCount + 1, callback));
        });
    }

    private static void queryAndDeletePage(String sessionId,
                                           IMMessage anchor,
                                           int pageCount,
                                           int sweepCount,
                                           int deletedInSweep,
                                           Callback callback) {
        MsgService msgService = NIMClient.getService(MsgService.class);
        msgService.pullMessageHistoryEx(anchor, 0L, PAGE_SIZE, QueryDirectionEnum.QUERY_OLD, false)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> page) {
                        List<IMMessage> items = page == null ? new ArrayList<>() : new ArrayList<>(page);
                        if (items.isEmpty()) {
                            // a sweep with no deletions means the history is empty
                            if (deletedInSweep == 0) {
                                finishSuccess(sessionId, callback);
                                return;
                            }
                            // This sweep deleted something, so a new sweep starts from a fresh
                            // anchor to re-check. For example, a sweep that deletes 20, 20 and
                            // then 5 messages ends with deletedInSweep 45 and starts sweep
                            // sweepCount+1, which succeeds if its first pull comes back empty.
                            if (sweepCount + 1 >= MAX_SWEEP_COUNT) {
                                Blog.e(TAG, "new messages kept arriving during clear, sweeps=" + MAX_SWEEP_COUNT);
                                finishFailed(callback);
                                return;
                            }
                            IMMessage freshAnchor = MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0L);
                            queryAndDeletePage(sessionId, freshAnchor, 0, sweepCount + 1, 0, callback);
                            return;
                        }
                        // The cap is checked only after a non-empty page, so an empty pull at
                        // pageCount 1000 can still end the sweep normally.
                        if (pageCount >= MAX_PAGE_COUNT) {
                            Blog.e(TAG, "queryAndDeletePage reached cap=" + MAX_PAGE_COUNT);
                            finishFailed(callback);
                            return;
                        }

                        // The last item of this page becomes the anchor for the next pull, so each
                        // sweep walks the history page by page.
                        IMMessage next = items.get(items.size() - 1);

                        MessageDeleteExecutor.deleteBatchDirect(items, (deletedList, ok) -> {
                            if (!ok) {
                                Blog.e(TAG, "delete page failed, page=" + pageCount);
                                finishFailed(callback);
                                return;
                            }
                            Blog.d(TAG, "delete page success, size=" + deletedList.size() + " page=" + pageCount);
                            if (!deletedList.isEmpty()) {
                                MAIN_HANDLER.post(() -> MessageListPanelHelper.getInstance().notifyDeleteMessages(sessionId, deletedList));
                            }
                            // deletedInSweep grows by the number of items pulled, not by
                            // deletedList's size. The next pull is started directly from this
                            // callback rather than posted.
                            queryAndDeletePage(sessionId, next, pageCount + 1, sweepCount, deletedInSweep + items.size(), callback);
                        });
                    }

                    @Override
                    public void onFailed(int code) {
                        // Any query failure or exception aborts the clear, and pages that were
                        // already deleted stay deleted.
                        Blog.e(TAG, "query page failed, code=" + code + " page=" + pageCount);
                        finishFailed(callback);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.e(TAG, "query page exception=" + (exception == null ? "null" : exception.getMessage()));
                        finishFailed(callback);
                    }
                });
    }

    private static void finishSuccess(String sessionId, Callback callback) {
        MsgService msgService = NIMClient.getService(MsgService.class);
        // Runs only after a sweep found nothing on the server. It clears the session's server and
        // local history through the SDK, then refreshes the recent-contact entry before notifying
        // listeners.
        msgService.clearServerHistory(sessionId, SessionTypeEnum.P2P, true);
        msgService.clearChattingHistory(sessionId, SessionTypeEnum.P2P, false);

        updateRecentSummary(sessionId);

        MAIN_HANDLER.post(() -> {
            MessageListPanelHelper.getInstance().notifyClearMessages(sessionId);
            SessionHistoryClearedEvent event = new SessionHistoryClearedEvent(sessionId);
            Blog.i(TAG, "postSticky SessionHistoryClearedEvent sessionId=" + sessionId
                    + " hasSubscriber=" + EventBus.getDefault().hasSubscriberForEvent(SessionHistoryClearedEvent.class));
            // The event is sticky, so a subscriber that registers later still receives it. The
            // hasSubscriber value in the log reflects only the subscribers registered at this
            // moment.
            EventBus.getDefault().postSticky(event);
            callback.onResult(null);
        });
    }

    private static void finishFailed(Callback callback) {
        // The toast and the callback always run on the main thread, whatever thread reported the
        // failure.
        MAIN_HANDLER.post(() -> {
            TaTaRNUtils.showToast(TOAST_FAIL);
            callback.onResult(ERR_CLEAR_FAILED);
        });
    }

    private static void updateRecentSummary(String sessionId) {
        try {
            MsgService msgService = NIMClient.getService(MsgService.class);
            RecentContact recent = msgService.queryRecentContact(sessionId, SessionTypeEnum.P2P);
            // With no recent-contact entry or no remaining last message, the summary is left
            // unchanged. Exceptions are only logged, so the success path still continues.
            if (recent == null) {
                return;
            }
            IMMessage last = msgService.queryLastMessage(sessionId, SessionTypeEnum.P2P);
            if (last == null) {
                return;
            }
            recent.setLastMsg(last);
            msgService.updateRecent(recent);
        } catch (Exception e) {
            Blog.e(TAG, "updateRecentSummary error: " + e.getMessage());
        }
    }
}
