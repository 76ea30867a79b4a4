/*
 * Maps a message to the holder class that renders it. Audio, image, video and file messages use
 * fixed holder names. Custom messages are looked up by their attachment class, walking up the
 * superclass chain. Holder names are turned into classes by reflection and cached, and a name that
 * cannot be loaded, or that is not a MsgViewHolderBase, falls back to the text holder. Because the
 * lookup uses class names, a holder may be absent from the package without breaking the mapping.
 */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 由消息类型（自定义消息由附件类）决定内容 holder。holder 按类名登记（文本 holder 除外），
 * 取不到（类不在包里）的按文本消息显示。
 */
public class MsgViewHolderFactory {

    private static final String EXT = "com.netease.nim.demo.session.extension.";
    private static final String DEMO_VH = "com.netease.nim.demo.session.viewholder.";
    private static final String VH = "com.netease.nim.uikit.business.session.viewholder.";

    /** 附件类名 -> holder 类名 */
    private static final Map<String, String> customHolders = new HashMap<>();
    /**
     * This caches the outcome of each name lookup, including failures stored as null. Each name is
     * therefore loaded by reflection at most once.
     */
    private static final Map<String, Class<? extends MsgViewHolderBase>> resolved = new HashMap<>();

    static {
        customHolders.put(EXT + "ServiceNumAttachment", DEMO_VH + "MsgViewHolderServiceNum");
        customHolders.put(EXT + "TodoAttachment", DEMO_VH + "MsgViewHolderTodo");
        customHolders.put(EXT + "EmoticonAttachment", DEMO_VH + "MsgViewHolderEmoticon");
        customHolders.put(EXT + "MarkdownAttachment", DEMO_VH + "MsgViewHolderMarkdown");
        customHolders.put(EXT + "LinkAttachment", DEMO_VH + "MsgViewHolderLinkWithText");
        customHolders.put(EXT + "ReactiveCardAttachment", DEMO_VH + "MsgViewHolderReactiveCard");
        customHolders.put(EXT + "SysCardAttachment", DEMO_VH + "MsgViewHolderSysCard");
        customHolders.put(EXT + "NameCardAttachment", DEMO_VH + "MsgViewHolderNameCard");
        customHolders.put(EXT + "PicturesWithTextAttachment", DEMO_VH + "MsgViewHolderPicturesWithText");
        customHolders.put(EXT + "RedPacketAttachment", DEMO_VH + "MsgViewHolderRedPacket");
        customHolders.put(EXT + "AVCallTeamAttachment", VH + "MsgViewHolderAVCallTeam");
        customHolders.put(EXT + "MicCouponAttachment", VH + "MsgViewHolderMicCoupon");
        customHolders.put(EXT + "AVCallP2PAttachment", VH + "MsgViewHolderAVCallP2P");
        customHolders.put(EXT + "RtcCallP2PEndAttachment", VH + "MsgViewHolderRtcCallP2PEnd");
        customHolders.put(EXT + "MomentsAttachment", VH + "MsgViewHolderMoments");
        customHolders.put(EXT + "CardAskAttachment", VH + "MsgViewHolderCard");
        customHolders.put(EXT + "AINoteAttachment", VH + "MsgViewHolderAINote");
        customHolders.put(EXT + "AIDayWorkAttachment", VH + "MsgViewHolderAIDayWork");
        customHolders.put(EXT + "RtcCallNotAvailableAttachment", VH + "MsgViewHolderRtcCallNotAvailable");
        customHolders.put(EXT + "TextWarnAttachment", VH + "MsgViewHolderTextWarn");
        customHolders.put(EXT + "CardWelcome1Attachment", VH + "MsgViewHolderCardWel1");
        customHolders.put(EXT + "CardWelcome2Attachment", VH + "MsgViewHolderCardWel2");
        customHolders.put(EXT + "FlowerMallAttachment", VH + "MsgViewHolderFlowerMall");
        customHolders.put(EXT + "ScheduleAttachment", VH + "MsgViewHolderSchedule");
        customHolders.put(EXT + "AIResponseAttachment", VH + "MsgViewHolderAIResponse");
        customHolders.put(EXT + "MultiRetweetAttachment", VH + "MsgViewHolderMultiRetweet");
        customHolders.put(EXT + "AVCallCreateAttachment", VH + "MsgViewHolderAVCallCreate");
        customHolders.put(EXT + "RtcCallCreateAttachment", VH + "MsgViewHolderAVCallCreate");
        customHolders.put(EXT + "RtcMeetingRecordAttachment", VH + "MsgViewHolderRtcMeetingRecord");
        customHolders.put(EXT + "RtcCallShareMeetingAttachment", VH + "MsgViewHolderRtcCallShare");
        customHolders.put(EXT + "OrderInfoAttachment", VH + "MsgViewHolderOrderInfo");
        customHolders.put(EXT + "LongTextAttachment", VH + "MsgViewHolderLongText");
        customHolders.put(EXT + "OrderAnswerAttachment", VH + "MsgViewHolderOrderAnswer");
        customHolders.put(EXT + "ConsultantCardAttachment", VH + "MsgViewHolderConsultantCard");
        customHolders.put(EXT + "AppointmentCardAttachment", VH + "MsgViewHolderAppointmentCard");
        customHolders.put(EXT + "MarketingCardAttachment", VH + "MsgViewHolderMarketingCard");
        customHolders.put(EXT + "CallbackNotificationAttachment", VH + "MsgViewHolderCallbackNotification");
    }

    public static Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        MsgTypeEnum type = message.getMsgType();
        String holder = null;
        // Each of these four built-in types maps to exactly one holder name. All other types fall
        // through to the custom lookup or to text.
        if (type == MsgTypeEnum.audio) {
            holder = VH + "MsgViewHolderAudio";
        } else if (type == MsgTypeEnum.image) {
            holder = VH + "MsgViewHolderPicture";
        } else if (type == MsgTypeEnum.video) {
            holder = VH + "MsgViewHolderVideo";
        } else if (type == MsgTypeEnum.file) {
            holder = DEMO_VH + "MsgViewHolderFile";
        }
        if (holder != null) {
            Class<? extends MsgViewHolderBase> clazz = resolve(holder);
            // A built-in type whose holder cannot be loaded is shown as text rather than failing.
            return clazz != null ? clazz : MsgViewHolderText.class;
        }
        // Custom messages with no attachment go straight to the text holder.
        if (type == MsgTypeEnum.custom && message.getAttachment() != null) {
            MsgAttachment attachment = message.getAttachment();
            // Walking superclasses lets a subclass of a registered attachment reuse its parent's
            // holder. A name whose holder cannot load does not stop the walk, and the loop keeps
            // trying higher classes.
            for (Class<?> c = attachment.getClass(); c != null; c = c.getSuperclass()) {
                String custom = customHolders.get(c.getName());
                if (custom != null) {
                    Class<? extends MsgViewHolderBase> clazz = resolve(custom);
                    // The first class in the chain with a loadable holder wins, so an entry for a
                    // subclass takes precedence over one for its parent.
                    if (clazz != null) {
                        return clazz;
                    }
                }
            }
        }
        // Text is the final fallback for unknown types and unregistered attachments.
        return MsgViewHolderText.class;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Class<? extends MsgViewHolderBase> resolve(String className) {
        // containsKey is checked instead of testing for a null value, so that a cached failure is
        // returned as null without retrying Class.forName.
        if (resolved.containsKey(className)) {
            return resolved.get(className);
        }
        Class<? extends MsgViewHolderBase> clazz = null;
        try {
            // Class.forName also initialises the class. The whole method is synchronized, which
            // also guards the shared cache map.
            Class<?> c = Class.forName(className);
            // A class that loads but is not a holder is treated the same as a missing one.
            if (MsgViewHolderBase.class.isAssignableFrom(c)) {
                clazz = (Class<? extends MsgViewHolderBase>) c;
            }
        } catch (ClassNotFoundException ignored) {
        }
        // The outcome is cached whether it succeeded or not.
        resolved.put(className, clazz);
        return clazz;
    }
}
