/*
 * Holds a single string type value, exposed through a plain getter and setter.
 */
package com.netease.nim.uikit.business.uinfo;

public class YidunAntiSpamRes {
    String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
