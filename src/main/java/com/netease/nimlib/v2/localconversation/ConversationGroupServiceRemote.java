/*
 * Validates conversation-group calls and turns each accepted one into a protocol request that
 * BizManager sends, and registers or unregisters group listeners with
 * ConversationGroupNotificationCenter. Every request method runs its checks in the same order: a
 * readiness check through checkServiceReady, then argument checks that end in replyError with the
 * invalid-parameter code, then an info log, and finally a request object tagged with
 * currentTransaction() before it is sent. The success and failure callback arguments are never
 * read in these methods; the request carries the current transaction instead. The two listener
 * methods have no callback, so they only log when they refuse a listener.
 */
package com.netease.nimlib.v2.localconversation;

import android.text.TextUtils;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationGroupListener;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationGroupResult;
import com.netease.nimlib.sdk.v2.conversation.V2NIMConversationGroupService;
import com.netease.nimlib.sdk.v2.conversation.model.V2NIMConversationGroup;
import com.netease.nimlib.sdk.v2.conversation.result.V2NIMConversationOperationResult;
import com.netease.nimlib.v2.notification2.ConversationGroupNotificationCenter;
import com.netease.nimlib.v2.protocol.request.AddConversationsToGroupRequest;
import com.netease.nimlib.v2.protocol.request.CreateConversationGroupRequest;
import com.netease.nimlib.v2.protocol.request.DeleteConversationGroupRequest;
import com.netease.nimlib.v2.protocol.request.GetConversationGroupListByIdsRequest;
import com.netease.nimlib.v2.protocol.request.GetConversationGroupListRequest;
import com.netease.nimlib.v2.protocol.request.GetConversationGroupRequest;
import com.netease.nimlib.v2.protocol.request.RemoveConversationsFromGroupRequest;
import com.netease.nimlib.v2.protocol.request.UpdateConversationGroupRequest;

import java.util.List;

/**
 * 会话分组服务接口 远端逻辑
 */
public class ConversationGroupServiceRemote extends BaseV2Service implements V2NIMConversationGroupService {

    /**
     * Only the name is checked here, so serverExtension and conversationIds, whether null or
     * empty, reach CreateConversationGroupRequest unchanged.
     */
    @Override
    public void createConversationGroup(String name, String serverExtension, List<String> conversationIds, V2NIMSuccessCallback<V2NIMConversationGroupResult> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        // When checkServiceReady returns true the method returns before any argument is validated,
        // so no parameter error is replied in that case; every request method below starts with
        // the same check.
        if (checkServiceReady("createConversationGroup")) {
            return;
        }

        // TextUtils.isEmpty rejects both null and "", but a name made only of spaces, such as " ",
        // is not empty and is sent.
        if (TextUtils.isEmpty(name)) {
            NimLog.error("V2NIMConversationGroupService", "createConversationGroup failed, name is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "name is empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "createConversationGroup name:" + name + " serverExtension:" + serverExtension + " conversationIds:" + conversationIds);
        CreateConversationGroupRequest request = new CreateConversationGroupRequest(name, serverExtension, conversationIds);
        // currentTransaction() is read inside the call and attached before send; the callback
        // parameters are not passed on, so this transaction is the only thing the request carries
        // from the caller.
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * A null or empty groupId is the only argument rejected before the delete request is built.
     */
    @Override
    public void deleteConversationGroup(String groupId, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("deleteConversationGroup")) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            NimLog.error("V2NIMConversationGroupService", "deleteConversationGroup failed, groupId is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupId is empty");
            return;
        }
        NimLog.info("V2NIMConversationGroupService", "deleteConversationGroup groupId:" + groupId);
        DeleteConversationGroupRequest request = new DeleteConversationGroupRequest(groupId);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * Needs a non-empty groupId plus at least one field to change: name null with serverExtension
     * "" passes, name "" fails, and name null with serverExtension null fails.
     */
    @Override
    public void updateConversationGroup(String groupId, String name, String serverExtension, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("updateConversationGroup")) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            NimLog.error("V2NIMConversationGroupService", "updateConversationGroup failed, groupId is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupId is empty");
            return;
        }

        // Rejected only when both are null; a single null field is passed on to
        // UpdateConversationGroupRequest as null, and an empty serverExtension is allowed.
        if (name == null && serverExtension == null) {
            NimLog.error("V2NIMConversationGroupService", "updateConversationGroup failed, name and serverExtension are null");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "name and serverExtension are null");
            return;
        }

        // Unlike groupId, name is tested with a null check before isEmpty, because a null name is
        // accepted here while an empty one is not.
        if (name != null && name.isEmpty()) {
            NimLog.error("V2NIMConversationGroupService", "updateConversationGroup failed, name cannot be empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "name cannot be empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "updateConversationGroup groupId:" + groupId + " name:" + name + " serverExtension:" + serverExtension);
        UpdateConversationGroupRequest request = new UpdateConversationGroupRequest(groupId, name, serverExtension);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * Both a non-empty groupId and a conversationIds list with at least one entry are required;
     * the entries themselves are not checked, so null or duplicate ids reach the request as given.
     */
    @Override
    public void addConversationsToGroup(String groupId, List<String> conversationIds, V2NIMSuccessCallback<List<V2NIMConversationOperationResult>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("addConversationsToGroup")) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            NimLog.error("V2NIMConversationGroupService", "addConversationsToGroup failed, groupId is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupId is empty");
            return;
        }
        // The null test comes first so isEmpty is never called on null; an empty list fails with
        // the same code and message as a null one.
        if (conversationIds == null || conversationIds.isEmpty()) {
            NimLog.error("V2NIMConversationGroupService", "addConversationsToGroup failed, conversationIds is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "conversationIds is empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "addConversationsToGroup groupId:" + groupId + " conversationIds:" + conversationIds);

        AddConversationsToGroupRequest request = new AddConversationsToGroupRequest(groupId, conversationIds);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * Runs the same checks as addConversationsToGroup, in the same order, and ends with a
     * RemoveConversationsFromGroupRequest instead.
     */
    @Override
    public void removeConversationsFromGroup(String groupId, List<String> conversationIds, V2NIMSuccessCallback<List<V2NIMConversationOperationResult>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("removeConversationsFromGroup")) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            NimLog.error("V2NIMConversationGroupService", "removeConversationsFromGroup failed, groupId is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupId is empty");
            return;
        }
        if (conversationIds == null || conversationIds.isEmpty()) {
            NimLog.error("V2NIMConversationGroupService", "removeConversationsFromGroup failed, conversationIds is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "conversationIds is empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "removeConversationsFromGroup groupId:" + groupId + " conversationIds:" + conversationIds);

        RemoveConversationsFromGroupRequest request = new RemoveConversationsFromGroupRequest(groupId, conversationIds);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * A null or empty id is answered as an invalid parameter without a request being built.
     */
    @Override
    public void getConversationGroup(String groupId, V2NIMSuccessCallback<V2NIMConversationGroup> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("getConversationGroup")) {
            return;
        }

        if (TextUtils.isEmpty(groupId)) {
            NimLog.error("V2NIMConversationGroupService", "getConversationGroup failed, groupId is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupId is empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "getConversationGroup groupId:" + groupId);

        GetConversationGroupRequest request = new GetConversationGroupRequest(groupId);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * Takes no arguments, so the readiness check is its only way to stop before the request is
     * sent.
     */
    @Override
    public void getConversationGroupList(V2NIMSuccessCallback<List<V2NIMConversationGroup>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("getConversationGroupList")) {
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "getConversationGroupList");

        GetConversationGroupListRequest request = new GetConversationGroupListRequest();
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * groupIds must hold at least one entry; as with the other lists, its elements are sent
     * unchecked.
     */
    @Override
    public void getConversationGroupListByIds(List<String> groupIds, V2NIMSuccessCallback<List<V2NIMConversationGroup>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (checkServiceReady("getConversationGroupListByIds")) {
            return;
        }

        if (groupIds == null || groupIds.isEmpty()) {
            NimLog.error("V2NIMConversationGroupService", "getConversationGroupListByIds failed, groupIds is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "groupIds is empty");
            return;
        }

        NimLog.info("V2NIMConversationGroupService", "getConversationGroupListByIds groupIds:" + groupIds);

        GetConversationGroupListByIdsRequest request = new GetConversationGroupListByIdsRequest(groupIds);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    /**
     * Three checks run in order: V2 mode, the cloud-conversation setting, then a null listener.
     * Each refusal is only logged, because this method returns nothing.
     */
    @Override
    public void addConversationGroupListener(V2NIMConversationGroupListener v2NIMConversationGroupListener) {
        // Here a false result stops the call, whereas checkServiceReady in the request methods
        // stops it on true.
        if (!checkV2Mode("V2NIMConversationGroupService", "addConversationGroupListener")) {
            NimLog.error("V2NIMConversationGroupService", "addConversationGroupListener checkV2ModeValid failed");
            return;
        }

        // A listener is accepted only when NimConfig reports V2 cloud conversations enabled;
        // otherwise the call is a logged no-op.
        if (!NimConfig.isV2CloudConversationEnabled()) {
            NimLog.error("V2NIMConversationGroupService", "addConversationGroupListener enableV2CloudConversation not enable");
            return;
        }

        if (v2NIMConversationGroupListener == null) {
            NimLog.error("V2NIMConversationGroupService", "addConversationGroupListener listener is null");
            return;
        }

        // Whatever addListener returns is only written to the log and never reaches the caller.
        boolean result = ConversationGroupNotificationCenter.addListener(v2NIMConversationGroupListener);
        NimLog.info("V2NIMConversationGroupService", "addConversationGroupListener listener:" + v2NIMConversationGroupListener + " result:" + result);
    }

    /**
     * Uses the same three checks in the same order as addConversationGroupListener, so when
     * NimConfig reports cloud conversations disabled, removal is skipped as well.
     */
    @Override
    public void removeConversationGroupListener(V2NIMConversationGroupListener v2NIMConversationGroupListener) {
        if (!checkV2Mode("V2NIMConversationGroupService", "removeConversationGroupListener")) {
            NimLog.error("V2NIMConversationGroupService", "removeConversationGroupListener checkV2ModeValid failed");
            return;
        }

        if (!NimConfig.isV2CloudConversationEnabled()) {
            NimLog.error("V2NIMConversationGroupService", "removeConversationGroupListener enableV2CloudConversation not enable");
            return;
        }

        if (v2NIMConversationGroupListener == null) {
            NimLog.error("V2NIMConversationGroupService", "removeConversationGroupListener listener is null");
            return;
        }

        // As with adding, the boolean from removeListener only goes to the log.
        boolean result = ConversationGroupNotificationCenter.removeListener(v2NIMConversationGroupListener);
        NimLog.info("V2NIMConversationGroupService", "removeConversationGroupListener listener:" + v2NIMConversationGroupListener + " result:" + result);
    }
}
