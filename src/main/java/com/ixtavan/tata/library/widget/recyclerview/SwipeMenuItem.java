/*
 * Holds the settings for one swipe-menu button through chained setters that each return this.
 * SwipeMenuView reads the package-private fields directly when it builds the button. Icon sizes
 * and margins are kept in dp and text size in sp; these are converted only at build time.
 */
package com.ixtavan.tata.library.widget.recyclerview;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

/**
 * One swipe-menu button: background, text and/or icon, and size.
 */
public class SwipeMenuItem {
    /**
     * Used only to resolve text resource ids in setText(int).
     */
    final Context context;
    int backgroundRes;
    /**
     * Boxed so that null can mean no color was set; SwipeMenuView then falls back to
     * backgroundRes, and a color wins when both are set.
     */
    Integer backgroundColor;
    CharSequence text;
    /**
     * Opaque white by default.
     */
    int textColor = 0xFFFFFFFF;
    int textSize = 14;
    Typeface textTypeface;
    /**
     * 0 means no icon.
     */
    int imageRes;
    /**
     * A width of 0 or less keeps the icon at its natural size, and iconHeightDp is then ignored.
     */
    int iconWidthDp;
    int iconHeightDp;
    /**
     * Margins are in the order left, top, right, bottom, and all are zero until set.
     */
    int[] imageMarginDp = new int[4];
    /**
     * Width and height are pixels or LayoutParams constants, used as they are, with no dp
     * conversion.
     */
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackground(int resId) {
        backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public SwipeMenuItem setText(int resId) {
        // The resource is resolved at once, so later changes to resources don't reach this item.
        return setText(context.getString(resId));
    }

    public SwipeMenuItem setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    /**
     * In sp.
     */
    public SwipeMenuItem setTextSize(int size) {
        textSize = size;
        return this;
    }

    public SwipeMenuItem setTextTypeface(Typeface typeface) {
        textTypeface = typeface;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        imageRes = resId;
        return this;
    }

    /**
     * In dp.
     */
    public SwipeMenuItem setIconSize(int widthDp, int heightDp) {
        iconWidthDp = widthDp;
        iconHeightDp = heightDp;
        return this;
    }

    /**
     * In dp.
     */
    public SwipeMenuItem setImageMargin(int left, int top, int right, int bottom) {
        imageMarginDp = new int[]{left, top, right, bottom};
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
