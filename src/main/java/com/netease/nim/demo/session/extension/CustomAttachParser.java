/*
 * Turns the JSON string of a custom message into an attachment object. The string is expected to
 * hold an integer under "messageType" and a nested object under "data". The type selects which
 * attachment class to create from the CustomAttachmentType codes, and the data object is then
 * handed to that instance's fromJson. Types not listed fall back to DefaultCustomAttachment. The
 * static packData does the reverse, building the same two-key envelope from a type code and a data
 * object.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义消息附件解析器
 */
public class CustomAttachParser implements MsgAttachmentParser {

    /**
     * Envelope keys. parse looks the type up with the literal "messageType", which equals
     * KEY_TYPE.
     */
    private static final String KEY_TYPE = "messageType";
    private static final String KEY_DATA = "data";

    /**
     * Returns null whenever an exception is thrown before an attachment is created. That covers
     * text that is not a JSON object, a null string (parseObject then gives null and containsKey
     * throws), and a "messageType" present with a null value (unboxing it in the switch throws).
     */
    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // -1 matches no case, so an envelope without "messageType" reaches the default branch.
            Integer type = -1;
            if (object.containsKey("messageType")) {
                type = object.getInteger("messageType");
            }
            // If "data" is absent this is null, and it is still passed to the chosen attachment.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.Guess:
                    attachment = new GuessAttachment();
                    break;
                case CustomAttachmentType.SnapChat:
                    // SnapChat is built directly from the data object and returned at once, so the
                    // shared fromJson call after the switch is skipped for it.
                    attachment = new SnapChatAttachment(data);
                    return attachment;
                case CustomAttachmentType.RTS:
                    attachment = new RTSAttachment();
                    break;
                case CustomAttachmentType.MultiRetweet:
                    attachment = new MultiRetweetAttachment();
                    break;
                case CustomAttachmentType.PicturesWithText:
                    attachment = new PicturesWithTextAttachment();
                    break;
                case CustomAttachmentType.Link:
                    attachment = new LinkAttachment();
                    break;
                case CustomAttachmentType.Markdown:
                    attachment = new MarkdownAttachment();
                    break;
                case CustomAttachmentType.SysCard:
                    attachment = new SysCardAttachment();
                    break;
                case CustomAttachmentType.ServiceNum:
                    attachment = new ServiceNumAttachment();
                    break;
                case CustomAttachmentType.RedPacket:
                    attachment = new RedPacketAttachment();
                    break;
                case CustomAttachmentType.OpenedRedPacket:
                    attachment = new RedPacketOpenedAttachment();
                    break;
                case CustomAttachmentType.Sticker:
                    attachment = new StickerAttachment();
                    break;
                case CustomAttachmentType.Emoticon:
                    attachment = new EmoticonAttachment();
                    break;
                case CustomAttachmentType.AudioVideoCallCreate:
                    attachment = new AVCallCreateAttachment();
                    break;
                case CustomAttachmentType.AudioVideoCallP2P:
                    attachment = new AVCallP2PAttachment();
                    break;
                case CustomAttachmentType.AudioVideoCallTeam:
                    attachment = new AVCallTeamAttachment();
                    break;
                case CustomAttachmentType.ReactiveCard:
                    attachment = new ReactiveCardAttachment();
                    break;
                case CustomAttachmentType.NameCard:
                    attachment = new NameCardAttachment();
                    break;
                case CustomAttachmentType.RtcCallCreate:
                    attachment = new RtcCallCreateAttachment();
                    break;
                case CustomAttachmentType.RtcCallP2PEnd:
                    attachment = new RtcCallP2PEndAttachment();
                    break;
                case CustomAttachmentType.RtcCallNotAvailable:
                    attachment = new RtcCallNotAvailableAttachment();
                    break;
                case CustomAttachmentType.RtcCallShareMeeting:
                    attachment = new RtcCallShareMeetingAttachment();
                    break;
                case CustomAttachmentType.RtcMeetingRecord:
                    attachment = new RtcMeetingRecordAttachment();
                    break;
                case CustomAttachmentType.AIResponse:
                    attachment = new AIResponseAttachment();
                    break;
                case CustomAttachmentType.Todo:
                    attachment = new TodoAttachment();
                    break;
                case CustomAttachmentType.AIDayWork:
                    attachment = new AIDayWorkAttachment();
                    break;
                case CustomAttachmentType.Schedule:
                    attachment = new ScheduleAttachment();
                    break;
                case CustomAttachmentType.moments:
                    attachment = new MomentsAttachment();
                    break;
                case CustomAttachmentType.AINote:
                    attachment = new AINoteAttachment();
                    break;
                case CustomAttachmentType.FlowerMall:
                    attachment = new FlowerMallAttachment();
                    break;
                case CustomAttachmentType.LongText:
                    attachment = new LongTextAttachment();
                    break;
                case CustomAttachmentType.CardAsk:
                    attachment = new CardAskAttachment();
                    break;
                case CustomAttachmentType.CardWelcome1:
                    attachment = new CardWelcome1Attachment();
                    break;
                case CustomAttachmentType.CardWelcome2:
                    attachment = new CardWelcome2Attachment();
                    break;
                case CustomAttachmentType.TextWorn:
                    attachment = new TextWarnAttachment();
                    break;
                case CustomAttachmentType.OrderAnswer:
                    attachment = new OrderAnswerAttachment();
                    break;
                case CustomAttachmentType.OrderInfo:
                    attachment = new OrderInfoAttachment();
                    break;
                case CustomAttachmentType.MicCoupon:
                    attachment = new MicCouponAttachment();
                    break;
                case CustomAttachmentType.ConsultantCard:
                    attachment = new ConsultantCardAttachment();
                    break;
                case CustomAttachmentType.MarketingCard:
                    attachment = new MarketingCardAttachment();
                    break;
                case CustomAttachmentType.CallbackNotification:
                    attachment = new CallbackNotificationAttachment();
                    break;
                case CustomAttachmentType.AppointmentCard:
                    attachment = new AppointmentCardAttachment();
                    break;
                // Every unlisted code, including the -1 default, becomes a
                // DefaultCustomAttachment. A well-formed envelope therefore never yields null just
                // because its type is unknown.
                default:
                    attachment = new DefaultCustomAttachment();
                    break;
            }
            // Runs for every case except SnapChat. If it throws, the catch below swallows the
            // exception, and the instance already assigned is still returned, with whatever fields
            // were set before the failure.
            attachment.fromJson(data);
        } catch (Exception e) {

        }

        // Either the created attachment or null, as traced above; callers must handle null.
        return attachment;
    }

    /**
     * Wraps a data object in the envelope that parse expects. For example, type 45 with
     * {"callType":1} becomes an object holding "messageType":45 and "data":{"callType":1}. A null
     * data object leaves out "data" entirely, which parse then reads back as a null data object.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
