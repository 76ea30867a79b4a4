/*
 * Wraps a view whose visibility stands for the overlay being shown; a null view reads as hidden
 * and makes hide do nothing.
 */
package com.netease.nim.uikit.business.session.activity;

import android.view.View;

/**
 * 语音转文字的浮层：包住一块视图，显示与隐藏它。
 */
public class VoiceTrans {

    private final View root;

    public VoiceTrans(View root) {
        this.root = root;
    }

    public boolean isShow() {
        return root != null && root.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (root != null) {
            root.setVisibility(View.GONE);
        }
    }
}
