/*
 * Holds a styled text of a reactive card as plain Serializable fields with getters and setters.
 * The constructor sets text, align and color to empty strings, so those getters return non-null
 * values until a setter passes null; size starts at 0 and bold at false.
 */
package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;

/**
 * A styled text of a reactive card: text, size (sp, 0 keeps the view's), align, color, bold.
 */
public class Text implements Serializable {
    private String text;
    private float size;
    private String align;
    private String color;
    private boolean bold;

    public Text() {
        text = "";
        align = "";
        color = "";
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public float getSize() { return size; }
    public void setSize(float size) { this.size = size; }
    public String getAlign() { return align; }
    public void setAlign(String align) { this.align = align; }
    public String getColor() { return color; }
    public void setColor(String color) { this.color = color; }
    public boolean getBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
}
