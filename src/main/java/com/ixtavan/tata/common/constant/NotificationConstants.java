/*
 * Keys for posting notifications: two channel ids, one displayed channel name, and the extra names
 * under which a notification's title, content and target intent are carried.
 */
package com.ixtavan.tata.common.constant;

public class NotificationConstants {

    public static final String PUSH_CHANNEL_ID = "yjtata_Instant_message";
    public static final CharSequence PUSH_CHANNEL_NAME = "灵犀推送";

    public static final String PUSH_CHANNEL_ID_NIM = "nim_message_channel_001";


    public static final String EXTRA_NOTIFICATION_TITLE = "extra_notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "extra_notification_content";
    public static final String EXTRA_NOTIFICATION_TARGET_INTENT = "extra_notification_target_intent";

}
