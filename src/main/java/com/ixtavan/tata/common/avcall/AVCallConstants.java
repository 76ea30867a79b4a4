/*
 * Integer codes for audio and video calls: a participant cap, two session kinds (1 and 2), three
 * reasons a user left (0 to 2) and four call types (0 to 3), where 0 means unknown, so an int left
 * at its default reads as an unknown call type.
 */
package com.ixtavan.tata.common.avcall;

/**
 * Description:音视频通话常量配置
 */
public class AVCallConstants {

    public static  int RTC_MAX_USER_COUNT = 100;

    public static final int RTC_SESSION_TYPE_P2P = 1;

    public static final int RTC_SESSION_TYPE_TEAM = 2;

    public static final int RTC_LEAVE_REASON_QUIT = 0;

    public static final int RTC_LEAVE_REASON_TIME_OUT = 1;

    public static final int RTC_LEAVE_REASON_KICK_OUT = 2;

    ///////////////////////////////////////////////////////////////////////////
    // call type
    ///////////////////////////////////////////////////////////////////////////
    public final static int CALL_TYPE_UNKNOWN = 0;
    public final static int CALL_TYPE_AUDIO = 1;
    public final static int CALL_TYPE_VIDEO = 2;
    public final static int CALL_TYPE_MEETING = 3;
}
