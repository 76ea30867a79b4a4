/*
 * Immutable holder for a robot link element; the three values are set once in the constructor and
 * only read afterwards.
 */
package com.netease.nim.uikit.business.robot.parser.elements.group;

/**
 * 机器人消息里的链接元素：type 为 url 时 target 是网址，为 block 时 target/params 用于回发机器人消息。
 */
public class LinkElement {

    private final String type;
    private final String target;
    private final String params;

    public LinkElement(String type, String target, String params) {
        this.type = type;
        this.target = target;
        this.params = params;
    }

    public String getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getParams() {
        return params;
    }
}
