/*
 * Serializable holder for a header's text and its start and end colour strings; the constructor
 * sets all three to empty strings, so a fresh instance returns "" rather than null.
 */
package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;

public class Head implements Serializable {
    private String colorStart;
    private String text;
    private String colorEnd;

    public Head() {
        colorStart = "";
        text = "";
        colorEnd = "";
    }

    public void setColorStart(String colorStart) {
        this.colorStart = colorStart;
    }

    public String getColorStart() {
        return colorStart;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setColorEnd(String colorEnd) {
        this.colorEnd = colorEnd;
    }

    public String getColorEnd() {
        return colorEnd;
    }

}
