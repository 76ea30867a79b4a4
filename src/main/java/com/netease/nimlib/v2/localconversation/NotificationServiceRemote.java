/*
 * Sends a custom notification to a conversation. After the login, params and conversation-id
 * checks, it derives the target id and conversation type from the id. It then encodes the content
 * and the optional antispam, notification, push and route settings into a PropertyPacket keyed by
 * integers, and executes a SendCustomNotificationRequest through BizManager. The outcome is
 * delivered by copying the response's result code onto the transaction captured at the start. The
 * listener methods have empty bodies.
 */
package com.netease.nimlib.v2.localconversation;

import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.request.notification.SendCustomNotificationRequest;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.task.RequestTask;
import com.netease.nimlib.biz.task.TaskPolicy;
import com.netease.nimlib.push.packet.property.PropertyPacket;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.notification.V2NIMNotificationListener;
import com.netease.nimlib.sdk.v2.notification.V2NIMNotificationService;
import com.netease.nimlib.sdk.v2.notification.params.V2NIMSendCustomNotificationParams;
import com.netease.nimlib.sdk.v2.utils.V2NIMConversationIdUtil;
import com.netease.nimlib.session.SessionHelper;
import com.netease.nimlib.transaction.Transaction;

import java.util.List;

/**
 * 通知服务接口 远端逻辑
 */
public class NotificationServiceRemote extends BaseV2Service implements V2NIMNotificationService {

    @Override
    public void addNotificationListener(V2NIMNotificationListener v2NIMNotificationListener) {

    }

    @Override
    public void removeNotificationListener(V2NIMNotificationListener v2NIMNotificationListener) {

    }

    @Override
    public void sendCustomNotification(String conversationId, String content, V2NIMSendCustomNotificationParams params, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkLoggedIn("sendCustomNotification")) {
            return;
        }

        final Transaction callbackResponse = currentTransaction();
        // params is required even though each of its sub-configs may be null; a null params is
        // answered on the captured transaction with the invalid-parameter code.
        if (params == null) {
            callbackResponse.setResult(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "params is null").reply();
            return;
        }

        // The checker receives the transaction along with the id; a false result ends the call
        // here.
        if (!NotificationPermissionChecker.checkConversationId(callbackResponse, conversationId)) {
            return;
        }
        String toAccount = V2NIMConversationIdUtil.conversationTargetId(conversationId);
        V2NIMConversationType type = V2NIMConversationIdUtil.conversationType(conversationId);
        PropertyPacket packet = new PropertyPacket();
        packet.putString(2, toAccount);
        // Maps the conversation type to a numeric notification type: P2P gives 100, TEAM 101 and
        // SUPER_TEAM 103, while any other type leaves 0.
        int notificationType = 0;
        if (type == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P) {
            notificationType = 100;
        } else if (type == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM) {
            notificationType = 101;
        } else if (type == V2NIMConversationType.V2NIM_CONVERSATION_TYPE_SUPER_TEAM) {
            notificationType = 103;
        }

        // The type goes into the packet only when it differs from the unknown type's value, yet
        // the same number is also passed to SendCustomNotificationRequest below either way.
        if (notificationType != V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN.getValue()) {
            packet.putInt(1, notificationType);
        }
        packet.putString(5, content);

        if (params != null) {
            if (params.getAntispamConfig() != null) {
                // Booleans are written as ints, 1 for true and 0 for false, here and for each flag
                // read from params below.
                packet.putInt(12, params.getAntispamConfig().isAntispamEnabled() ? 1 : 0);
                packet.putString(13, params.getAntispamConfig().getAntispamCustomNotification());
            }
            if (params.getNotificationConfig() != null) {
                packet.putInt(7, params.getNotificationConfig().isOfflineEnabled() ? 1 : 0);
                packet.putInt(109, params.getNotificationConfig().isUnreadEnabled() ? 1 : 0);
                // The client notification id is written only when set, whereas the push and route
                // strings below are written even when null.
                if (params.getNotificationConfig().getClientNotificationId() != null) {
                    packet.putString(23, params.getNotificationConfig().getClientNotificationId());
                }
            } else {
                // With no notification config, only key 7 is set, to 1; key 109 is left out.
                packet.putInt(7, 1);
            }
            if (params.getPushConfig() != null) {
                packet.putInt(107, params.getPushConfig().isPushEnabled() ? 1 : 0);
                packet.putInt(110, params.getPushConfig().isPushNickEnabled() ? 1 : 0);
                packet.putString(8, params.getPushConfig().getPushContent());
                packet.putString(9, params.getPushConfig().getPushPayload());
                List<String> forcePushAccountIds = params.getPushConfig().getForcePushAccountIds();
                // A null forcePushAccountIds list is sent as a fixed marker string; a non-null
                // list, even an empty one, is joined by SessionHelper.joinAccountIds.
                packet.putString(18, forcePushAccountIds == null ? "#%@all@%#" : SessionHelper.joinAccountIds(forcePushAccountIds));
                packet.putString(19, params.getPushConfig().getForcePushContent());
                packet.putInt(20, params.getPushConfig().isForcePush() ? 1 : 0);
            } else {
                // Without a push config only key 110 gets a default of 1, and the other push
                // fields are omitted.
                packet.putInt(110, 1);
            }
            if (params.getRouteConfig() != null) {
                packet.putInt(105, params.getRouteConfig().isRouteEnabled() ? 1 : 0);
                packet.putString(21, params.getRouteConfig().getRouteEnvironment());
            }
        }
        SendCustomNotificationRequest request = new SendCustomNotificationRequest(notificationType);

        request.setV2Api(true);
        request.setProperties(packet);
        RequestTask task = new RequestTask(request, TaskPolicy.DEFAULT) {
            @Override
            public void onResponse(Response response) {
                // Success and failure are not told apart here: the response's result code is
                // copied onto the transaction and replied in both cases.
                callbackResponse.setResultCode(response.getResultCode()).reply();
            }
        };
        BizManager.getInstance().execute(task);
    }
}
