/*
 * Extends SpannableStringBuilder so text can be appended and styled in one chained call. Every
 * span set through the private setSpan uses the instance flag, which starts as
 * SPAN_EXCLUSIVE_EXCLUSIVE; setFlag changes only the spans added after it. findAndSpan styles each
 * non-overlapping occurrence of a substring and asks a GetSpan for a fresh span object at each
 * match. The static spanText helpers build a separate SpannableString with whole-text spans, and
 * they always use exclusive-exclusive.
 */
package com.ixtavan.tata.library;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

public class Spanny extends SpannableStringBuilder {

    private int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

    public Spanny() {
        super("");
    }

    public Spanny(CharSequence text) {
        super(text);
    }

    public Spanny(CharSequence text, Object span) {
        super(text);
        setSpan(span, 0, text.length());
    }

    /**
     * Here length() equals text.length(), so each span covers the whole initial text.
     */
    public Spanny(CharSequence text, Object... spans) {
        super(text);
        for (Object span : spans)
            setSpan(span, 0, length());
    }

    public Spanny append(CharSequence text, Object... spans) {
        append(text);
        // The range is the text just appended: appending "cde" to "ab" gives length 5, so each
        // span covers 2..5.
        for (Object span : spans)
            setSpan(span, length() - text.length(), length());
        return this;
    }

    public Spanny append(CharSequence text, Object span) {
        append(text);
        setSpan(span, length() - text.length(), length());
        return this;
    }

    public Spanny append(CharSequence text, ImageSpan span) {
        // A "." is prepended and the image span covers only that one character, so the image draws
        // in place of the dot and the text follows it: appending "x" to "ab" gives "ab.x" with the
        // span on 2..3.
        text = "." + text;
        append(text);
        setSpan(span, length() - text.length(), (length() - text.length()) + 1);
        return this;
    }

    @Override
    public Spanny append(CharSequence text) {
        super.append(text);
        return this;
    }



    /**
     * @deprecated Use {@link Spanny#append(CharSequence)} instead.
     */
    @Deprecated
    public Spanny appendText(CharSequence text) {
        append(text);
        return this;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    private void setSpan(Object span, int start, int end) {
        // The flag is read when each span is set, so spans set earlier keep whatever flag was
        // current at that time.
        setSpan(span, start, end, flag);
    }

    public Spanny findAndSpan(CharSequence text, GetSpan span) {
        // An empty needle must return early, because indexOf("") matches at start and start would
        // advance by zero, looping forever.
        if (text.length() == 0) {
            return this;
        }
        int start = 0;
        while (start != -1) {
            // The search runs on a fresh string each pass, and start then skips past the match, so
            // matches never overlap: searching "aa" in "aaa" styles only 0..2.
            start = toString().indexOf(text.toString(), start);
            if (start != -1) {
                // getSpan is called once per match because a single span object can sit at only
                // one range; reusing it would move it to the last match.
                setSpan(span.getSpan(), start, start + text.length());
                start += text.length();
            }
        }
        return this;
    }

    public static SpannableString spanText(CharSequence text, Object... spans) {
        SpannableString string = new SpannableString(text);
        for (Object span : spans)
            string.setSpan(span, 0, text.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }



    public static SpannableString spanText(CharSequence text, Object span) {
        SpannableString string = new SpannableString(text);
        string.setSpan(span, 0, text.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public interface GetSpan {
        Object getSpan();
    }
}
