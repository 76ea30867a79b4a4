/*
 * Implements the chatroom queue service by turning each public call into one queue request. Each
 * call first runs the base class checkServiceValid, then checks its own arguments, then builds the
 * matching request object and sends it through sendQueueRequest. Argument errors are logged and
 * reported with INVALID_PARAMETER before any request is built, so nothing is sent for them. Adding
 * and removing a listener skip the core checks and check only V2 mode. They then register or
 * unregister the listener with QueueNotificationCenter under the current room id.
 */
package com.netease.nimlib.v2.chatroom.queue;

import android.text.TextUtils;

import com.netease.nimlib.chatroom.request.QueueBatchUpdateRequest;
import com.netease.nimlib.chatroom.request.QueueDropRequest;
import com.netease.nimlib.chatroom.request.QueueInitRequest;
import com.netease.nimlib.chatroom.request.QueueListRequest;
import com.netease.nimlib.chatroom.request.QueueOfferRequest;
import com.netease.nimlib.chatroom.request.QueuePeekRequest;
import com.netease.nimlib.chatroom.request.QueuePollRequest;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.pack.PropertyMap;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueListener;
import com.netease.nimlib.sdk.v2.chatroom.V2NIMChatroomQueueService;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMChatroomQueueElement;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomQueueOfferParams;
import com.netease.nimlib.v2.chatroom.notify.QueueNotificationCenter;

import java.util.List;

public class ChatroomQueueServiceImpl extends ChatroomQueueBase implements V2NIMChatroomQueueService {

    @Override
    public void queueOffer(V2NIMChatroomQueueOfferParams offerParams, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queueOffer")) {
            return;
        }

        // The null check comes first, so isValid is never called on a null params object.
        if (offerParams == null || !offerParams.isValid()) {
            NimLog.e("V2NIMChatroomQueueService", "queueOffer offerParams is null or invalid");
            failWithError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }

        // Key, value, transient flag and owner account id are copied from the params in that
        // order.
        QueueOfferRequest request = new QueueOfferRequest(offerParams.getElementKey(), offerParams.getElementValue(), offerParams.isTransient(), offerParams.getElementOwnerAccountId());
        sendQueueRequest(request);
    }

    @Override
    public void queuePoll(String elementKey, V2NIMSuccessCallback<V2NIMChatroomQueueElement> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queuePoll")) {
            return;
        }

        // elementKey goes to the request without any local check.
        QueuePollRequest request = new QueuePollRequest(elementKey);
        sendQueueRequest(request);
    }

    @Override
    public void queueList(V2NIMSuccessCallback<List<V2NIMChatroomQueueElement>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queueList")) {
            return;
        }
        // queueList, queuePeek and queueDrop take no arguments, so after the service check they
        // only build and send a bare request.
        QueueListRequest request = new QueueListRequest();
        sendQueueRequest(request);
    }

    @Override
    public void queuePeek(V2NIMSuccessCallback<V2NIMChatroomQueueElement> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queuePeek")) {
            return;
        }
        QueuePeekRequest request = new QueuePeekRequest();
        sendQueueRequest(request);
    }

    @Override
    public void queueDrop(V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queueDrop")) {
            return;
        }
        QueueDropRequest request = new QueueDropRequest();
        sendQueueRequest(request);
    }

    @Override
    public void queueInit(int size, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queueInit")) {
            return;
        }

        // Accepted sizes run from 0 to 1000 inclusive: 0 and 1000 pass, while -1 and 1001 fail
        // with INVALID_PARAMETER.
        if (size < 0 || size > 1000) {
            NimLog.e("V2NIMChatroomQueueService", "queueInit size is invalid");
            failWithError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "queueInit size is invalid");
            return;
        }
        QueueInitRequest request = new QueueInitRequest(size);
        sendQueueRequest(request);
    }

    @Override
    public void queueBatchUpdate(List<V2NIMChatroomQueueElement> keyValues, boolean transientElement, String elementOwnerAccountId, V2NIMSuccessCallback<List<String>> successCallback, V2NIMFailureCallback failureCallback) {
        if (!checkServiceValid("queueBatchUpdate")) {
            return;
        }
        // A batch must hold 1 to 100 elements. The null-or-empty check runs before the size check,
        // so a null list never reaches size().
        if (keyValues == null || keyValues.isEmpty()) {
            NimLog.e("V2NIMChatroomQueueService", "keyValues is null or empty");
            failWithError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "keyValues is null or empty");
            return;
        }
        if (keyValues.size() > 100) {
            NimLog.e("V2NIMChatroomQueueService", "keyValues size > 100 is invalid");
            failWithError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "keyValues size > 100 is invalid");
            return;
        }

        PropertyMap params = new PropertyMap();

        for (V2NIMChatroomQueueElement element : keyValues) {
            String key = element.getKey();
            // Keys are checked while the map is being filled. The first null or empty key aborts
            // the whole batch and nothing is sent, even though earlier elements were already put
            // into the map.
            if (TextUtils.isEmpty(key)) {
                NimLog.e("V2NIMChatroomQueueService", "key is invalid");
                failWithError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "key is invalid");
                return;
            }
            params.put(key, element.getValue());
        }

        // The single transient flag and owner account id apply to the batch as a whole rather than
        // to each element.
        QueueBatchUpdateRequest request = new QueueBatchUpdateRequest(params, transientElement, elementOwnerAccountId);
        sendQueueRequest(request);
    }

    @Override
    public void addQueueListener(V2NIMChatroomQueueListener listener) {
        // Unlike the queue operations, only V2 mode is checked here, not the core status or enter
        // info. getRoomId still needs the core to be set.
        if (!checkV2ModeValid("V2NIMChatroomQueueService", "addQueueListener")) {
            NimLog.e("V2NIMChatroomQueueService", "addQueueListener checkV2ModeValid failed");
            return;
        }

        // A null listener is ignored without a log entry or an error.
        if (listener == null){
            return;
        }
        int roomId = getRoomId();
        // Listeners are kept per room id. A listener added here is removed only by calling
        // removeQueueListener while getRoomId returns the same id.
        QueueNotificationCenter.addListener(roomId, listener);
    }

    @Override
    public void removeQueueListener(V2NIMChatroomQueueListener listener) {
        if (!checkV2ModeValid("V2NIMChatroomQueueService", "removeQueueListener")) {
            NimLog.e("V2NIMChatroomQueueService", "removeQueueListener checkV2ModeValid failed");
            return;
        }

        if (listener == null){
            return;
        }
        int roomId = getRoomId();
        QueueNotificationCenter.removeListener(roomId, listener);
    }

    @Override
    String getServiceName() {
        return "V2NIMChatroomQueueService";
    }

}
