/*
 * Span that draws its text in synthetic bold by setting the paint's fake-bold flag.
 */
package com.ixtavan.tata.common.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class FakeBoldSpan extends CharacterStyle {
    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setFakeBoldText(true);
    }
}
