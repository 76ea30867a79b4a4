/*
 * Image span that sizes the line to fit its drawable centred on the text, with fixed horizontal
 * padding on each side; size and position come from the drawable's bounds, so those must be set.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中、左右可留空的图片 span。
 */
public class CenterSpaceImageSpan extends ImageSpan {

    private final int leftSpace;
    private final int rightSpace;

    public CenterSpaceImageSpan(Drawable drawable, int leftSpace, int rightSpace) {
        super(drawable);
        this.leftSpace = leftSpace;
        this.rightSpace = rightSpace;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = d.getBounds().height();
            // Example: ascent -30, descent 10 and a 60-pixel drawable give top -40, so the line
            // grows to ascent -40 and descent 20.
            int top = pfm.ascent + fontHeight / 2 - drHeight / 2;
            fm.ascent = Math.min(pfm.ascent, top);
            fm.top = fm.ascent;
            fm.descent = Math.max(pfm.descent, top + drHeight);
            fm.bottom = fm.descent;
        }
        return leftSpace + d.getBounds().width() + rightSpace;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline. With baseline 100, ascent -30 and descent 10, the text centre is at
        // 90, so a 60-pixel drawable is drawn from 60 to 120.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        canvas.translate(x + leftSpace, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
