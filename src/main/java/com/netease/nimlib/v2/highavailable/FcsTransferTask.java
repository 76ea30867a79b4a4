/*
 * An upload request whose lifecycle is one atomic state that moves once, from idle to either
 * started or cancelled. Whichever of start and cancel wins the compare-and-set fires the callback
 * with the stored user data, and the other does nothing, so these two paths run the callback at
 * most once. start also registers the task with its owning manager, which passes it on to storage.
 */
package com.netease.nimlib.v2.highavailable;

import com.netease.nimlib.biz.fcs.AbstractFcsManager;
import com.netease.nimlib.biz.fcs.FcsTask;
import com.netease.nimlib.net.transfer.upload.UploadCallback;
import com.netease.nimlib.v2.upload.task.FcsUploadRequest;

import java.util.concurrent.atomic.AtomicInteger;

public class FcsTransferTask extends FcsUploadRequest implements FcsTask {
    private String url;
    private boolean forceUpload;
    private String accountId;
    private int timeoutSeconds;
    /**
     * FcsNextManager sets this to -1 when an upload cannot begin.
     */
    private long progressBytes = 0;
    private Object userData = null;
    // 0: idle, 1: started, 2: cancelled
    private final AtomicInteger state = new AtomicInteger(0);
    private String fileUrl;
    private AbstractFcsManager manager;
    private UploadCallback<Object> callback;

    public FcsTransferTask(AbstractFcsManager manager, Object userData, UploadCallback<Object> callback) {
        super(null, null);
        this.manager = manager;
        this.userData = userData;
        this.callback = callback;
    }

    @Override
    public long getProgressBytes() {
        return progressBytes;
    }

    @Override
    public void setProgressBytes(long progressBytes) {
        this.progressBytes = progressBytes;
    }

    @Override
    public String getFileUrl() {
        return fileUrl;
    }

    @Override
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * @param url            应用id
     * @param accountId      用户id
     */
    public void initParams(String url, boolean forceUpload, String accountId, int timeoutSeconds) {
        this.url = url;
        this.forceUpload = forceUpload;
        this.accountId = accountId;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public boolean isForceUpload() {
        return forceUpload;
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    @Override
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    @Override
    public void run() {

    }

    /**
     * The callback sits in finally, so it still fires if registerTask throws. For example, the
     * state goes from 0 to 1, registerTask fails and the callback runs; a later cancel then finds
     * state 1 and does nothing.
     */
    @Override
    public void start() {
        // 检查是否已经被取消或其它状态不允许启动
        if (!tryStart()) {
            return;
        }
        try {
            // 调用实现的方法注册任务
            manager.registerTask(this);
        } finally {
            invokeCallback();
        }
    }

    @Override
    public boolean isStarted() {
        return state.get() == 1;
    }

    /**
     * Succeeds only from idle, so cancelling a started or already cancelled task returns false.
     */
    public boolean tryCancel() {
        return state.compareAndSet(0, 2);
    }

    public boolean tryStart() {
        return state.compareAndSet(0, 1);
    }

    /**
     * Claims the cancelled state, so a later start does nothing. It then
     * fires the callback with userData.
     */
    public void cancel() {
        if (tryCancel()) {
            invokeCallback();
        }
    }

    private void invokeCallback() {
        if (callback != null) {
            callback.onResult(userData);
        }
    }
}
