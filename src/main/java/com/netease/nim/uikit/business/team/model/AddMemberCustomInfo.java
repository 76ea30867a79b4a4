/*
 * Plain Gson model holding two string values, read and written through getters and setters.
 */
package com.netease.nim.uikit.business.team.model;

import com.google.gson.annotations.SerializedName;

public class AddMemberCustomInfo {
    /**
     * The SerializedName keys fix the JSON names, so renaming these Java fields does not change
     * what is parsed.
     */
    @SerializedName("currentHistoryMessageSetting")
    private String currentHistoryMessageSetting;
    @SerializedName("createTime")
    private String createTime;

    public String getCurrentHistoryMessageSetting() {
        return currentHistoryMessageSetting;
    }

    public void setCurrentHistoryMessageSetting(String currentHistoryMessageSetting) {
        this.currentHistoryMessageSetting = currentHistoryMessageSetting;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
