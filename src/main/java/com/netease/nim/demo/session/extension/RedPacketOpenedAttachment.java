/*
 * Records that someone opened a red packet: the sender's and opener's accounts, the packet id and
 * whether all of it has been taken. belongTo tells whether a given account is one of those two
 * parties, and the digest is a fixed label that ignores every field.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

/**
 * 红包被领取的通知：发红包的人、领红包的人、红包 id、是否已领完。
 */
public class RedPacketOpenedAttachment extends CustomAttachment {

    private static final String KEY_SEND = "sendPacketId";
    private static final String KEY_OPEN = "openPacketId";
    private static final String KEY_RP_ID = "redPacketId";
    private static final String KEY_DONE = "isGetDone";

    private String sendAccount;
    private String openAccount;
    /**
     * Kept as a String here, while RedPacketAttachment reads the same redPacketId key as a Long.
     */
    private String redPacketId;
    private boolean isRpGetDone;

    public RedPacketOpenedAttachment() {
        super(CustomAttachmentType.OpenedRedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        sendAccount = data.getString(KEY_SEND);
        openAccount = data.getString(KEY_OPEN);
        redPacketId = data.getString(KEY_RP_ID);
        // A missing isGetDone key parses as false.
        isRpGetDone = data.getBooleanValue(KEY_DONE);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_SEND, sendAccount);
        data.put(KEY_OPEN, openAccount);
        data.put(KEY_RP_ID, redPacketId);
        data.put(KEY_DONE, isRpGetDone);
        return data;
    }

    /** 只有发红包或领红包的人才与这条通知有关 */
    public boolean belongTo(String account) {
        // The null check keeps a null account from matching: TextUtils.equals treats two nulls as
        // equal, so without it a null account would match a notice whose sender account is null.
        return account != null && (TextUtils.equals(account, sendAccount) || TextUtils.equals(account, openAccount));
    }

    @Override
    public String getDigest() {
        return "[红包已领取]";
    }

    public String getSendAccount() { return sendAccount; }
    public String getOpenAccount() { return openAccount; }
    public String getRedPacketId() { return redPacketId; }
    public boolean isRpGetDone() { return isRpGetDone; }
}
