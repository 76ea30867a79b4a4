package com.ixtavan.tata.common.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts unsigned decimal input with at most digits places after the point, 2 by default.
 */
public class MoneyValueFilter extends DigitsKeyListener {

	private static final String TAG = "MoneyValueFilter";

	public MoneyValueFilter() {
		// The arguments are sign = false and decimal = true.
		super(false, true);
	}

	private int digits = 2;

	public MoneyValueFilter setDigits(int d) {
		digits = d;
		return this;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);
		// if changed, replace the source
		if (out != null) {
			source = out;
			start = 0;
			end = out.length();
		}
		int len = end - start;
		// if deleting, source is empty
		// and deleting can't break anything
		if (len == 0) {
			return source;
		}

		// A leading "." becomes "0.".
		if (source.toString().equals(".")) {
			if (dstart == 0) {
				return "0.";
			}
		}
		//已输入0时,只能再输入.
		if (!source.toString().equals(".")) {
			// After a lone "0", only "." may follow, so "05" cannot be typed.
			if (dest.toString().equals("0")) {
				return "";
			}
		}
		int dlen = dest.length();
		// Find the position of the decimal .
		for (int i = 0; i < dstart; i++) {
			// With digits 2, "1.2" + "3" is accepted and "1.23" + "4" is rejected.
			if (dest.charAt(i) == '.') {
				// being here means, that a number has
				// been inserted after the dot
				// check if the amount of digits is right
				return (dlen - (i + 1) + len > digits) ?
						"" :
						new SpannableStringBuilder(source, start, end);
			}
		}

		for (int i = start; i < end; ++i) {
			// Chars after the inserted dot, plus dest text after dend, must fit in digits.
			if (source.charAt(i) == '.') {
				// being here means, dot has been inserted
				// check if the amount of digits is right
				if ((dlen - dend) + (end - (i + 1)) > digits)
					return "";
				else
					break;
			}
		}

		return new SpannableStringBuilder(source, start, end);
	}
}
