/*
 * Serializable holder that pairs a code string with an integer session type, marked deprecated;
 * both fields are read and replaced through plain getters and setters.
 */
package com.netease.nim.uikit.common.ui.dialog;

import java.io.Serializable;

@Deprecated
public class ForwardContactInfo implements Serializable {
    private String code;
    private int sessionType;

    public ForwardContactInfo(String code, int sessionType) {
        this.code = code;
        this.sessionType = sessionType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSessionType() {
        return sessionType;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }
}
