/*
 * Collects per-message send timings for chatroom messages and reports them as a "msgSend" event.
 * startTrackEvent creates a model keyed by the message client id. The upload steps add elapsed
 * upload cost. recordSerialIdOfProtocol maps a packet serial id to that message id, so
 * recordSendProtocolUi can find the model when the packet goes out and write a send time into
 * property 39 of the body. recordCallbackApi and stopTrackEvent complete the model; stopTrackEvent
 * also removes and reports it. The three maps are the shared state linking these steps, and each
 * public step catches Throwable so tracking errors never reach the caller.
 */
package com.netease.nimlib.v2.chatroom.track;

import android.os.SystemClock;
import android.util.Pair;

import com.netease.nimlib.apm.EventReporter;
import com.netease.nimlib.biz.BizStatus;
import com.netease.nimlib.biz.request.SessionAckRequest;
import com.netease.nimlib.ipc.model.NetworkPacket;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.PushStatus;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.marshal.Pack;
import com.netease.nimlib.push.packet.marshal.Unpack;
import com.netease.nimlib.push.packet.property.NotificationPacket;
import com.netease.nimlib.report.constant.ReportSessionType;
import com.netease.nimlib.report.error.ReportErrorDescriptions;
import com.netease.nimlib.report.model.MessageSendEventModel;
import com.netease.nimlib.report.util.ServerTimeUtil;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.session.MessageSendTimeInfo;
import com.netease.nimlib.transaction.FileTransferInfo;
import com.netease.nimlib.util.StringUtil;
import com.netease.nimlib.v2.chatroom.model.ChatroomMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天室消息发送埋点管理类
 */
public class MessageSendEventManager {

    private static final String TAG = "V2ChatroomMessageSendEventManager";

    // <uuid, model>
    private final Map<String, MessageSendEventModel> trackModels = new HashMap<>();

    // <uuid, start upload time>
    private final Map<String, Long> uploadStartTimes = new HashMap<>();


    // <serial id, message id>
    private final Map<Short, String> serialIdToMessageId = new HashMap<>();


    /**
     * Holder idiom: the JVM initializes INSTANCE on the first getInstance call, and class
     * initialization guarantees that only one instance is created.
     */
    private static class InstanceHolder {
        private static final MessageSendEventManager INSTANCE = new MessageSendEventManager();
    }

    public static MessageSendEventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /*** Step1 start event track ***/

    /**
     * 调用api时，生成消息埋点数据
     */
    public void startTrackEvent(ChatroomMessage message, long time) {
        try {
            final MessageSendEventModel model = MessageSendEventModel.create();
            model.setV2Mode(true);

            // 获取时间，由于会获取Ntp的时间，所以使用函数获取接口
            boolean isNtp = ServerTimeUtil.isTimeSynced();
            model.setNtpTime(isNtp);
            // The same wall value goes to the model and to the message. isNtp is saved on the
            // model, and later steps pass that flag to ServerTimeUtil, so every timestamp of one
            // message uses the same clock choice.
            long wall = ServerTimeUtil.toWallTime(isNtp, time);
            model.setStartTime(wall);
            model.setMessageId(message.getMessageClientId());
            model.setMessageTime(message.getCreateTime());
            model.setFromAccount(message.getSenderId());
            String roomId = message.getRoomId();
            // A room id that is not a decimal long is logged and left unset, and tracking
            // continues. For example, "12345" becomes 12345, while "room-1" leaves the model's
            // room id unset.
            try {
                long longRoomId = Long.parseLong(roomId);
                model.setRoomId(longRoomId);
            } catch (Exception e) {
                NimLog.e(TAG, "failed to convert room id(" + roomId + ") to long", e);
            }
            model.setSessionType(ReportSessionType.ChatRoom.getValue());
            model.setNetworkType(PushStatus.getNetworkType());
            model.setConnectStatus(BizStatus.getConnectStatus());

            NimLog.logEvent(TAG + " startTrackEvent model = " + model.toMap());
            // A second start with the same client id replaces the earlier model.
            trackModels.put(message.getMessageClientId(), model);

            // 把开始时间附加到消息上
            attachSendTime(message, wall, isNtp);
        } catch (Throwable e) {
            NimLog.e(TAG, " startTrackEvent Exception", e);
        }
    }

    /**
     * 把开始时间附加到消息的时间信息中（仅在使用Ntp时间时写入）
     */
    private void attachSendTime(ChatroomMessage message, long wall, boolean ntp) {
        // A new info object always replaces whatever the message held. If the clock is not
        // NTP-synced, the info is attached without a start time.
        MessageSendTimeInfo ext = new MessageSendTimeInfo();
        if (ntp) {
            ext.setStartTime(wall);
        }
        message.setSendTimeInfo(ext);
    }

    /*** Step2 up load ***/

    /**
     * 在上传之前调用本方法，用于记录上传开始时间
     */
    public void recordStartUpload(ChatroomMessage message) {
        try {
            String uuid = message.getMessageClientId();
            NimLog.logEvent(TAG + " recordStartUpload uuid = " + uuid);
            if (StringUtil.isEmpty(uuid)) {
                return;
            }

            // elapsedRealtime is monotonic and counts deep sleep, so changing the wall clock
            // cannot distort the upload cost.
            long start = SystemClock.elapsedRealtime();
            uploadStartTimes.put(uuid, start);
        } catch (Throwable e) {
            NimLog.e(TAG, " recordStartUpload Exception", e);
        }
    }

    /**
     * 在上传结束之后调用本方法，用于统计上传的耗时
     */
    public void recordStopUpload(ChatroomMessage message) {
        try {
            long now = SystemClock.elapsedRealtime();
            String uuid = message.getMessageClientId();
            NimLog.logEvent(TAG + " recordStopUpload uuid = " + uuid);
            if (StringUtil.isEmpty(uuid)) {
                return;
            }
            // remove consumes the start so each start pairs with one stop. A stop with no start,
            // or with a non-positive start, records nothing. For example, start 1000 and now 1450
            // give a cost of 450 ms.
            Long startTime = uploadStartTimes.remove(uuid);
            if (startTime == null || startTime <= 0) {
                return;
            }
            MessageSendEventModel model = trackModels.get(uuid);
            // A missing model means startTrackEvent never stored one, or stopTrackEvent has
            // already removed it.
            if (model == null) {
                return;
            }
            long length = now - startTime;
            model.setUploadCost(length);
            // The model always gets the cost. The message's time info gets it only in NTP mode.
            attachUploadCost(message, length, model.isNtpTime());
        } catch (Throwable e) {
            NimLog.e(TAG, " recordStopUpload Exception", e);
        }
    }

    /**
     * 把上传耗时写入消息附带的时间信息中
     */
    private void attachUploadCost(ChatroomMessage message, long length, boolean ntp) {
        if (ntp == false) {
            return;
        }
        // This reuses the info attached in startTrackEvent, so the start time and upload cost sit
        // on the same object.
        MessageSendTimeInfo ext = getOrCreateSendTimeInfo(message);
        ext.setUploadCost(length);
    }

    /*** Step3 ***/

    /**
     * 记录即将发送协议的序列号与消息id的对应关系
     */
    public void recordSerialIdOfProtocol(SessionAckRequest ackRequest) {
        if (ackRequest == null) {
            return;
        }
        try {
            Pair<String, Short> pair = getSerialIdPair(ackRequest);
            // Non-positive serial ids are skipped. Because the serial id is a short, values above
            // 32767 wrap to negative and are skipped as well. findTrackModel consumes the stored
            // entry when the packet is sent.
            if (pair == null || StringUtil.isEmpty(pair.first) || pair.second <= 0) {
                return;
            }
            serialIdToMessageId.put(pair.second, pair.first);
        } catch (Throwable e) {
            NimLog.e(TAG, " recordSerialIdOfProtocol Exception", e);
        }
    }


    /*** Step4 ***/

    /**
     * 记录发送消息协议的时间
     */
    public void recordSendProtocolUi(NetworkPacket request) {
        try {
            // Only outgoing packets for the send-message protocol are timed; received packets are
            // ignored.
            if (request == null || !request.isSending() || !isSendMessageProtocol(request)) {
                return;
            }
            NimLog.logEvent(TAG + " recordSendProtocolUi");
            // 保存到跟踪的model
            MessageSendEventModel model = findTrackModel(request);
            if (model == null) {
                return;
            }

            // The send time follows the model's NTP flag. A non-positive value is neither stored
            // in the model nor written into the body, because insertSendTimeToPacketData returns
            // early for it.
            long sendTime = ServerTimeUtil.currentTime(model.isNtpTime());
            if (sendTime > 0) {
                model.setSendTime(sendTime);
            }
            // 保存到数据体
            insertSendTimeToPacketData(request, sendTime);
        } catch (Throwable e) {
            NimLog.e(TAG, " recordSendProtocolUi Exception", e);
        }
    }

    /**
     * 把发送时间插入到协议数据的扩展字段中
     */
    public void insertSendTimeToPacketData(NetworkPacket request, long time) {
        if (time <= 0) {
            return;
        }

        try {
            if (request.getHeader() == null) {
                return;
            }
            if (!isSendMessageProtocol(request)) {
                return;
            }

            // The body is assumed to be a single property map, which is how send-message requests
            // are packed.
            Unpack in = new Unpack(request.getBody()); // 反序列化request
            NotificationPacket property = new NotificationPacket();
            in.unmarshal(property);

            // Key 39 holds the time info as JSON. The send time is added only when the parsed info
            // already has a positive start time; otherwise the original string is kept.
            String objectInfo = property.get(39);
            MessageSendTimeInfo ext = MessageSendTimeInfo.parse(objectInfo);

            if (ext.getStartTime() > 0) {
                ext.setSendTime(time);
                objectInfo = ext.toJson().toString();
            }
            NimLog.logEvent(TAG + " after insertSendTimeToPacketData. clientExt is " + objectInfo);
            // A null value means key 39 was absent, so nothing is put back and the map is
            // re-packed unchanged.
            if (objectInfo != null) {
                property.put(39, objectInfo);
            }

            // 重新打包
            Pack out = new Pack();
            // The whole map is re-serialized, so all keys other than 39 survive the rewrite.
            out.putProperty(property);
            request.setBody(out);
        } catch (Throwable e) {
            NimLog.e(TAG, " insertSendTimeToPacketData Exception", e);
        }
    }

    /*** Step5 ***/

    /**
     * 记录api完成的时间
     */
    public void recordCallbackApi(ChatroomMessage message) {
        try {
            long now = SystemClock.elapsedRealtime();
            NimLog.logEvent(TAG + " recordCallbackApi time = " + now);

            MessageSendEventModel model = trackModels.get(message.getMessageClientId());
            if (model == null) {
                return;
            }
            // now comes from elapsedRealtime and goes through the same toWallTime conversion,
            // chosen by the model's flag, that startTrackEvent applies to its time argument.
            long wall = ServerTimeUtil.toWallTime(model.isNtpTime(), now);
            model.setApiCallbackTime(wall);
        } catch (Throwable e) {
            NimLog.e(TAG, " recordCallbackApi Exception", e);
        }
    }


    /*** Step6 ***/

    /**
     * 完成埋点统计，并上报结果
     */
    public void stopTrackEvent(ChatroomMessage message, int resultCode) {
        try {
            NimLog.logEvent(TAG + " stopTrackEvent resultCode = " + resultCode);
            // remove makes reporting one-shot per message. Any later step for this client id finds
            // no model.
            MessageSendEventModel model = trackModels.remove(message.getMessageClientId());
            if (model == null) {
                return;
            }

            model.setResultCode(resultCode);

            long stop = ServerTimeUtil.currentTime(model.isNtpTime());
            if (stop > 0) {
                model.setStopTime(stop);
            }

            model.setMessageTime(message.getCreateTime());

            // 200 means success and clears the description. Otherwise the fail reason comes from
            // CODE_MAP, then from the V2NIMErrorCode description, and finally falls back to
            // DEFAULT when the code is found in neither.
            if (resultCode != 200) {
                if (ReportErrorDescriptions.CODE_MAP.containsKey(resultCode)) {
                    model.setFailReason(ReportErrorDescriptions.CODE_MAP.get(resultCode));
                } else {
                    V2NIMErrorCode enumError = V2NIMErrorCode.fromCode(resultCode);
                    if (enumError != null) {
                        model.setFailReason(enumError.getDescription());
                    } else {
                        model.setFailReason(ReportErrorDescriptions.DEFAULT);
                    }
                }
            } else {
                model.setDescription("");
            }

            EventReporter.report("msgSend", model);
        } catch (Throwable e) {
            NimLog.e(TAG, " stopTrackEvent Exception", e);
        }
    }



    /*** Others ***/

    /**
     * 根据消息，判断是否为发送消息协议
     */
    public boolean isSendMessageProtocol(NetworkPacket request) {
        if (request == null) {
            return false;
        }
        return isSendMessagePacket(request.getHeader());
    }


    private MessageSendEventModel findTrackModel(NetworkPacket request) {
        if (!isSendMessageProtocol(request)) {
            return null;
        }
        short serial = getSerialId(request);
        // remove consumes the mapping so each serial matches at most one send. A null header
        // yields serial 0, which was never stored.
        String uuid = serialIdToMessageId.remove(serial);
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }
        return trackModels.get(uuid);
    }

    /**
     * 根据消息，获取序列号
     */
    private short getSerialId(NetworkPacket request) {
        if (request == null) {
            return 0;
        }
        return getPacketSerialId(request.getHeader());
    }

    /**
     * 根据信令，生成对应关系
     */
    private Pair<String, Short> getSerialIdPair(SessionAckRequest ack) {
        if (ack == null) {
            return null;
        }

        Packet packet = ack.getPacket();
        if (packet == null) {
            return null;
        }

        if (!isSendMessagePacket(packet)) {
            return null;
        }

        Object object = ack.getContext();
        if (!(object instanceof FileTransferInfo)) {
            return null;
        }
        Object[] params = ((FileTransferInfo) object).getArgs();
        // The first argument must be the ChatroomMessage itself. Empty or null args produce no
        // pair.
        if (params != null && params.length > 0) {
            Object param = params[0];
            if (!(param instanceof ChatroomMessage)) {
                return null;
            }
            String messageId = ((ChatroomMessage) param).getMessageClientId();
            if (StringUtil.isEmpty(messageId)) {
                return null;
            }
            short serial = packet.getSerialId();
            return new Pair<>(messageId, serial);
        }
        return null;
    }


    private short getPacketSerialId(Packet packet) {
        if (packet == null) {
            return 0;
        }
        return packet.getSerialId();
    }

    /**
     * 根据信令，判断是否为发送消息的协议
     */
    private boolean isSendMessagePacket(Packet packet) {
        if (packet == null) {
            return false;
        }
        byte category = packet.getServiceId();
        byte command = packet.getCommandId();
        // Command 6 counts as a send under either service 13 or service 36.
        if (category == 13 && command == 6) {
            return true;
        } else if (category == 36 && command == 6) {
            return true;
        }
        return false;
    }

    /**
     * A message with no time info gets a new empty one attached, so the caller always receives a
     * non-null object bound to the message.
     */
    private MessageSendTimeInfo getOrCreateSendTimeInfo(ChatroomMessage message) {
        MessageSendTimeInfo ext = message.getSendTimeInfo();
        if (ext == null) {
            ext = new MessageSendTimeInfo();
            message.setSendTimeInfo(ext);
        }
        return ext;
    }
}
