package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;

/**
 * A reactive card button: its text, color and the key sent back when it is clicked.
 */
public class Button implements Serializable {
    private String text;
    private String color;
    private String key;

    public Button() {
        text = "";
        color = "";
        key = "";
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
}
