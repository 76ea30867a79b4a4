/*
 * Turns bracketed tags in text into image spans and puts the result on a TextView or EditText.
 * Every public entry point ends in the private builder. The builder scans with a regex, asks
 * EmojiManager for a drawable per match, scales it and spans it over the tag. A tag with no
 * drawable stays as plain text. A view that is neither kind is left unchanged.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把文字里的表情标签（如 [微笑]）换成图片。
 */
public class MoonUtil {

    private static final float DEF_SCALE = 0.6f;
    /**
     * Matches a bracket pair around 1 to 8 characters that are not brackets. So "[ab]" matches,
     * while "[]" and a tag of 9 characters do not.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    public static void identifyFaceExpression(Context context, View textView, CharSequence value, int align) {
        identifyFaceExpression(context, textView, value, DEF_SCALE, align);
    }

    public static void identifyFaceExpression(Context context, View textView, CharSequence value, float scale, int align) {
        viewSetText(textView, makeSpannableStringTags(context, value, scale, align));
    }

    /** 表情与文字居中对齐 */
    public static void identifyCenterFaceExpression(Context context, View textView, CharSequence value, float scale) {
        // With center set to true, the builder uses CenterSpaceImageSpan, so the ALIGN_BASELINE
        // passed here is not used.
        viewSetText(textView, makeSpannableStringTags(context, value, scale, ImageSpan.ALIGN_BASELINE, true));
    }

    /**
     * 换表情的同时保留文字里的链接样式；isCenter 为 true 时表情与文字居中对齐。
     */
    public static void identifyFaceExpressionAndATags(Context context, View textView, CharSequence value, int align, boolean isCenter) {
        viewSetText(textView, makeSpannableStringTags(context, value, DEF_SCALE, align, isCenter));
    }

    public static SpannableString makeSpannableStringTags(Context context, CharSequence value, float scale, int align) {
        return makeSpannableStringTags(context, value, scale, align, false);
    }

    private static SpannableString makeSpannableStringTags(Context context, CharSequence value, float scale, int align, boolean center) {
        // Null text becomes an empty spannable. Without a context, the text comes back with no
        // spans at all.
        if (value == null) {
            value = "";
        }
        SpannableString spannable = new SpannableString(value);
        if (context == null) {
            return spannable;
        }
        Matcher matcher = EMOJI_PATTERN.matcher(value);
        while (matcher.find()) {
            Drawable drawable = EmojiManager.getDrawable(context, matcher.group());
            if (drawable == null) {
                continue;
            }
            // Scale applies to the intrinsic size. For example, a 100 by 80 drawable at the
            // default 0.6 is bounded to 60 by 48, and the cast truncates any fraction.
            int width = (int) (drawable.getIntrinsicWidth() * scale);
            int height = (int) (drawable.getIntrinsicHeight() * scale);
            drawable.setBounds(0, 0, width, height);
            ImageSpan span = center ? new CenterSpaceImageSpan(drawable, 0, 0) : new ImageSpan(drawable, align);
            spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private static void viewSetText(View textView, SpannableString text) {
        if (textView instanceof EditText) {
            ((EditText) textView).setText(text);
        } else if (textView instanceof TextView) {
            ((TextView) textView).setText(text);
        }
    }
}
