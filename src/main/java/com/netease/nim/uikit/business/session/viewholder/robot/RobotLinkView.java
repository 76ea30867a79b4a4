/*
 * A text view that holds the link element it was built for, so a click handler can read back both
 * the element and the text shown.
 */
package com.netease.nim.uikit.business.session.viewholder.robot;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.netease.nim.uikit.business.robot.parser.elements.group.LinkElement;

/**
 * 机器人消息里的一个可点链接
 */
public class RobotLinkView extends AppCompatTextView {

    private final LinkElement element;

    public RobotLinkView(Context context, LinkElement element, String showContent) {
        super(context);
        this.element = element;
        setText(showContent);
    }

    public LinkElement getElement() {
        return element;
    }

    public String getShowContent() {
        // Never returns null.
        return getText() == null ? "" : getText().toString();
    }
}
