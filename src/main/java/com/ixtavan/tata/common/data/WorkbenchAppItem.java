/*
 * Serializable holder for one workbench app entry, so a whole item can go through Java
 * serialization, for example as an Intent extra. It is plain state behind unchecked getters and
 * setters; needRequestId reads the int requestId as a yes/no flag, and toString prints every
 * field.
 */
package com.ixtavan.tata.common.data;

import java.io.Serializable;

/**
 * 工作台item数据类
 */
public class WorkbenchAppItem implements Serializable {

    private long number;
    private String appCode;
    private String name;
    private String description;
    private String appAddress;
    private String linkAddress;
    private String avatar;
    private long groupNumber;
    /**
     * An int code whose meaning isn't defined here; it is stored and returned as given.
     */
    private int platform;
    /**
     * Also an int code with no values defined here, passed through unchanged.
     */
    private int openMode;
    /**
     * Kept as an int but read as a flag by needRequestId, where only the value 1 counts as set.
     */
    private int requestId;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public long getNumber() {
        return number;
    }

    public void setNumber(long number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppAddress() {
        return appAddress;
    }

    public void setAppAddress(String appAddress) {
        this.appAddress = appAddress;
    }

    public String getLinkAddress() {
        return linkAddress;
    }

    public void setLinkAddress(String linkAddress) {
        this.linkAddress = linkAddress;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(long groupNumber) {
        this.groupNumber = groupNumber;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    /**
     * True only when requestId is exactly 1; a fresh item (default 0), or values such as 2 or -1,
     * all give false, so any other code means no request id is needed.
     */
    public boolean needRequestId() {
        return requestId == 1;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public String toString() {
        // Prints all eleven fields, with appCode last even though it is declared second; null
        // string fields print as the text null rather than throwing.
        return "Item{" +
                "number=" + number +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", appAddress='" + appAddress + '\'' +
                ", linkAddress='" + linkAddress + '\'' +
                ", avatar='" + avatar + '\'' +
                ", groupNumber=" + groupNumber +
                ", platform=" + platform +
                ", openMode=" + openMode +
                ", requestId=" + requestId +
                ", appCode='" + appCode + '\'' +
                '}';
    }
}
