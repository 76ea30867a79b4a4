/*
 * Shortens a TextView's text after layout so it fits the view's width, keeping a prefix two
 * characters shorter than the longest one that fits and appending "...".
 */
package com.ixtavan.tata.common.utils;

import android.widget.TextView;

public class TextViewUtils {
    public static void measureTextWithEmoji(TextView view, String text) {
        // Text of three chars or fewer is never shortened, and no layout pass is waited for.
        if (text.length() <= 3) {
            return;
        }
        // Posting defers the check until the view is laid out; a width of zero or less means no
        // layout yet, and the text is left as is.
        view.post(() -> {
            if (view.getWidth() <= 0 || view.getPaint().measureText(text) <= view.getWidth()) {
                return;
            }
            int start = 0;
            for (int i = 0; i + 1 < text.length(); i++) {
                String subText = text.substring(0, i + 1);
                if (view.getPaint().measureText(subText) > view.getWidth()) {
                    break;
                }
                start = i + 1;
            }

            // Example: if 10 chars fit, start is 10 and end is 8, and after end++ nine chars are
            // kept; if char 8 is a high surrogate, eight are kept.
            int end = start - 2;
            if (end <= 0) {
                return;
            }
            // avoid cutting an emoji's surrogate pair in half
            if (Character.isHighSurrogate(text.charAt(end))) {
                end--;
            }
            end++;
            view.setText(text.substring(0, end).concat("..."));
        });
    }


}
