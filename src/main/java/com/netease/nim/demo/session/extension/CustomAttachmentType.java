/*
 * Integer codes stored under "messageType". CustomAttachParser switches on them to choose the
 * attachment class, and each attachment passes its own code to the superclass constructor. The
 * values must stay distinct because they serve as switch case labels, and a duplicate label would
 * not compile. They are declared out of numeric order, with 9999 and the 10000-range codes set
 * apart from the low ones.
 */
package com.netease.nim.demo.session.extension;

/**
 * 应用内的自定义消息类型
 */
public interface CustomAttachmentType {
    int Guess = 1;
    int SnapChat = 2;
    int RTS = 4;
    int MultiRetweet = 15;
    int PicturesWithText = 11;
    int ServiceNum = 20;
    int Markdown = 24;
    int SysCard = 26;
    int Link = 27;
    int RedPacket = 42;
    int OpenedRedPacket = 43;
    int Sticker = 40;
    int Emoticon = 44;
    int AudioVideoCallCreate = 45;
    int AudioVideoCallP2P = 46;
    int AudioVideoCallTeam = 47;
    int ReactiveCard = 48;
    int NameCard = 49;
    int Todo = 51;
    int RtcCallCreate = 52;
    int RtcCallP2PEnd = 53;
    int RtcCallNotAvailable = 54;
    int RtcCallShareMeeting = 55;
    int RtcMeetingRecord = 56;
    int AIResponse = 57;
    int AIDayWork = 58;
    int Schedule = 59;
    int moments = 60;
    int AINote = 61;
    int FlowerMall = 62;
    int LongText = 63;
    int CardAsk = 10000;
    int CardWelcome1 = 10001;
    int CardWelcome2 = 10002;
    int TextWorn = 10003;
    int OrderAnswer = 10004;
    int MicCoupon = 10005;
    int ConsultantCard = 10006;
    int MarketingCard = 10007;
    int CallbackNotification = 10008;
    int AppointmentCard = 10009;
    int OrderInfo = 9999;
}
