/*
 * Carries a red packet message: the packet id, title, content, packet type, target IM code and
 * three image URLs. parseData and packData use the same eight keys, so a packed object parses back
 * unchanged, and setters let a sender fill every field before packing. The digest joins a fixed
 * label with the title.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 红包消息：红包 id、祝福语、发给谁、红包类型与封面图。
 */
public class RedPacketAttachment extends CustomAttachment {

    private static final String KEY_RP_ID = "redPacketId";
    private static final String KEY_RP_TITLE = "title";
    private static final String KEY_RP_CONTENT = "content";
    private static final String KEY_RP_TYPE = "redPacketType";
    private static final String KEY_TARGET_IM_CODE = "targetImCode";
    private static final String KEY_HEADER_URL = "headerUrl";
    private static final String KEY_BODY_URL = "bodyUrl";
    private static final String KEY_OVERLAY_URL = "overlayUrl";

    /**
     * Boxed Long, so an absent id stays null: getLong returns null for a missing key, unlike
     * getLongValue, which would give 0.
     */
    private Long rpId;
    private String rpTitle;
    private String rpContent;
    /**
     * Primitive int read with getIntValue, so an absent type parses as 0 and cannot be told apart
     * from a stored type 0.
     */
    private int redPacketType;
    private String targetImCode;
    private String headerUrl;
    private String bodyUrl;
    private String overlayUrl;

    public RedPacketAttachment() {
        super(CustomAttachmentType.RedPacket);
    }

    @Override
    protected void parseData(JSONObject data) {
        rpId = data.getLong(KEY_RP_ID);
        rpTitle = data.getString(KEY_RP_TITLE);
        rpContent = data.getString(KEY_RP_CONTENT);
        redPacketType = data.getIntValue(KEY_RP_TYPE);
        targetImCode = data.getString(KEY_TARGET_IM_CODE);
        headerUrl = data.getString(KEY_HEADER_URL);
        bodyUrl = data.getString(KEY_BODY_URL);
        overlayUrl = data.getString(KEY_OVERLAY_URL);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_RP_ID, rpId);
        data.put(KEY_RP_TITLE, rpTitle);
        data.put(KEY_RP_CONTENT, rpContent);
        data.put(KEY_RP_TYPE, redPacketType);
        data.put(KEY_TARGET_IM_CODE, targetImCode);
        data.put(KEY_HEADER_URL, headerUrl);
        data.put(KEY_BODY_URL, bodyUrl);
        data.put(KEY_OVERLAY_URL, overlayUrl);
        return data;
    }

    @Override
    public String getDigest() {
        // A null title gives just the label; a title is appended right after the label with no
        // separator.
        return "[红包]" + (rpTitle == null ? "" : rpTitle);
    }

    /**
     * May return null when the parsed data had no id.
     */
    public Long getRpId() { return rpId; }
    public void setRpId(Long rpId) { this.rpId = rpId; }
    public String getRpTitle() { return rpTitle; }
    public void setRpTitle(String rpTitle) { this.rpTitle = rpTitle; }
    public String getRpContent() { return rpContent; }
    public void setRpContent(String rpContent) { this.rpContent = rpContent; }
    public int getRedPacketType() { return redPacketType; }
    public void setRedPacketType(int redPacketType) { this.redPacketType = redPacketType; }
    public String getTargetImCode() { return targetImCode; }
    public void setTargetImCode(String targetImCode) { this.targetImCode = targetImCode; }
    public String getHeaderUrl() { return headerUrl; }
    public void setHeaderUrl(String headerUrl) { this.headerUrl = headerUrl; }
    public String getBodyUrl() { return bodyUrl; }
    public void setBodyUrl(String bodyUrl) { this.bodyUrl = bodyUrl; }
    public String getOverlayUrl() { return overlayUrl; }
    public void setOverlayUrl(String overlayUrl) { this.overlayUrl = overlayUrl; }
}
