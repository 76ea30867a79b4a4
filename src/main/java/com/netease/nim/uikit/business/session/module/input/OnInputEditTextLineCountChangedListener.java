/*
 * Declares one callback with no arguments, so the new line count is not passed to the listener.
 */
package com.netease.nim.uikit.business.session.module.input;

/**
 * 输入框行数变了
 */
public interface OnInputEditTextLineCountChangedListener {
    void onLintCountChanged();
}
