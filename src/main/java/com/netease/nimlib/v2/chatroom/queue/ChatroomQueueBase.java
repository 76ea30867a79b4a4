/*
 * Shared base for the chatroom queue services: it holds the chatroom core that subclasses act
 * through, gates each call with checkServiceValid, and prepares queue requests before handing them
 * to the core for sending. Each request is marked as a V2 request and given this service's request
 * callback. The core must be set through setChatroomCore before any queue call. Subclasses supply
 * the service name used as the log tag.
 */
package com.netease.nimlib.v2.chatroom.queue;

import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.v2.base.BaseV2Service;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.biz.request.SessionAckRequest;

/**
 * 聊天室队列能力基类
 */
public abstract class ChatroomQueueBase extends BaseV2Service {
    /**
     * 聊天室核心类
     */
    protected com.netease.nimlib.v2.chatroom.ChatroomCore chatroomCore;

    public com.netease.nimlib.v2.chatroom.ChatroomCore getChatroomCore() {
        return chatroomCore;
    }

    public void setChatroomCore(com.netease.nimlib.v2.chatroom.ChatroomCore chatroomCore) {
        this.chatroomCore = chatroomCore;
    }

    /**
     * The checks run in a fixed order and stop at the first failure: V2 mode, a set core, a core
     * status that passes checkStatusInvalid, a core that has not exited, and present enter info.
     * The null check on chatroomCore must stay ahead of every call made on it. Each failure after
     * the mode check also reports ILLEGAL_STATE.
     */
    @Override
    protected boolean checkServiceValid(String methodName) {
        if (!checkV2ModeValid(getServiceName(), methodName)) {
            NimLog.e(getServiceName(), methodName + " checkV2ModeValid failed");
            return false;
        }

        if (chatroomCore == null) {
            NimLog.e(getServiceName(), methodName + " chatroomCore is null");
            failWithErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE);
            return false;
        }

        if (chatroomCore.checkStatusInvalid()) {
            NimLog.e(getServiceName(), methodName + " chatroomCore  checkStatusInvalid failed");
            failWithErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE);
            return false;
        }

        if (chatroomCore.isExited()) {
            NimLog.e(getServiceName(), methodName + " chatroomCore is exit");
            failWithErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE);
            return false;
        }

        if (chatroomCore.getEnterInfo() == null) {
            failWithErrorCode(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE);
            return false;
        }
        return true;
    }

    /**
     * 获取roomId
     */
    protected int getRoomId() {
        // Calls the core directly, so the core must already be set.
        return chatroomCore.getRoomId();
    }

    protected void sendQueueRequest(SessionAckRequest request) {
        // A null request returns quietly: nothing is sent and no error is reported.
        if (request == null) {
            return;
        }
        // The V2 flag and this service's callback are set before the core sends the request.
        request.setV2Request(true);
        request.setRequestCallback(getRequestCallback());
        chatroomCore.sendRequest(request);
    }

    /**
     * The task overload prepares the request inside the task in the same way, but the core sends
     * the whole task through sendRequestTask. The task and its request must both be non-null.
     */
    protected void sendQueueRequest(com.netease.nimlib.v2.chatroom.task.ChatroomRequestTask queueRequest) {
        SessionAckRequest request = queueRequest.getRequest();
        request.setV2Request(true);
        request.setRequestCallback(getRequestCallback());
        chatroomCore.sendRequestTask(queueRequest);
    }

    /**
     * Used as the log tag in checkServiceValid and passed to checkV2ModeValid.
     */
    abstract String getServiceName();

}
