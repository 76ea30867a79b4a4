/*
 * Holds the string constants for socket messages. Cmd gives the path that names each request type,
 * such as ping, login and logout, message receipts, audio transcription and team presence.
 * HeaderKey gives the names of the header fields that carry the request id, command, code, logger
 * id and message.
 */
package com.ixtavan.tata.common.socket;

public class Constants {

    /**
     * Cmd is an inner, non-static class, but its fields are compile-time String constants, so they
     * are read as Constants.Cmd.X without an instance.
     */
    public class Cmd {
        //心跳
        public static final String PING = "/link/ping";
        //登录
        public static final String LOGIN = "/link/login";
        //退出登录
        public static final String LOGOUT = "/link/logout";
        //获取消息回执消息数量
        public static final String GET_RECEIPT_COUNT = "/teamMessageReceipt/getReceiptCount";
        //获取消息回执消息详情
        public static final String GET_RECEIPT_DETAIL = "/teamMessageReceipt/getReceiptDetail";
        //保存回执
        public static final String SAVE_RECEIPTS = "/teamMessageReceipt/saveList";
        //离线语音转写
        public static final String AUDIO_TRANSCRIBE      = "/audio/transcribe";
        //实时语音转写
        public static final String AUDIO_LIVE_TRANSCRIBE = "/audio/liveTranscribe";
        //实时语音转写包含说话人角色信息
        public static final String LIVE_TRANSCRIBE_WITH_ROLE = "/audio/liveTranscribeWithRole";
        //会话状态总成员团队表情变更
        public static final String ALL_MEMBER_TEAM_EMOJI_MSG_CHANGE = "/allPartnerTeam/messageEmojiChange";
        //团队成员即时通信状态
        public static final String ALL_MEMBER_TEAM_ENTER = "/allPartnerTeam/enter";
        /**
         * Uses the same /allPartnerTeam prefix as the enter command above it.
         */
        public static final String ALL_MEMBER_TEAM_EXIT = "/allPartnerTeam/exit";

        public static final String GPT_GET_TEXT = "/gpt/getText";

    }

    /**
     * These are field names inside a message header, not command paths.
     */
    public class HeaderKey {
        public static final String REQUST_ID = "requestId";
        public static final String CMD = "cmd";
        public static final String CODE = "code";
        public static final String LOGGER_ID = "loggerId";
        public static final String MSG = "msg";
    }

}
