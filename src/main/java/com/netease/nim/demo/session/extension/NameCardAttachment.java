/*
 * Holds a personal name card message as five string fields, read by parseData and written by
 * packData under the same keys, with setters to fill a card before it is packed. getString yields
 * null for an absent key, so a card parsed from partial data keeps nulls for the missing fields
 * rather than empty strings.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;

/**
 * 个人名片
 */
public class NameCardAttachment extends CustomAttachment {

    private static final String KEY_IM_CODE = "imCode";
    private static final String KEY_NAME = "name";
    private static final String KEY_AVATAR = "avatar";
    private static final String KEY_COMPANY = "company";
    private static final String KEY_COMPANY_ID = "companyId";

    private String imCode;
    private String name;
    private String avatar;
    private String company;
    private String companyId;

    public NameCardAttachment() {
        super(CustomAttachmentType.NameCard);
    }

    @Override
    protected void parseData(JSONObject data) {
        imCode = data.getString(KEY_IM_CODE);
        name = data.getString(KEY_NAME);
        avatar = data.getString(KEY_AVATAR);
        company = data.getString(KEY_COMPANY);
        companyId = data.getString(KEY_COMPANY_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_IM_CODE, imCode);
        data.put(KEY_NAME, name);
        data.put(KEY_AVATAR, avatar);
        data.put(KEY_COMPANY, company);
        data.put(KEY_COMPANY_ID, companyId);
        return data;
    }

    @Override
    public String getDigest() {
        // A null name leaves just the label, so a card parsed without a name still gives a
        // non-null digest; with a name the label is directly followed by it, with no separator.
        return "[个人名片]" + (name == null ? "" : name);
    }

    public String getImCode() {
        return imCode;
    }

    public void setImCode(String imCode) {
        this.imCode = imCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
