/*
 * Shows a message search result in a TextView with its first hit coloured, cutting the text so
 * that the hit stays inside maxWidth. refresh measures the text up to the end of the first hit,
 * derives an average character width and how many characters fit, and asks needCutText whether
 * that prefix overflows. It then trims the text with "..." markers, shifts the hit offsets by the
 * same amount, and passes the result to display, which colours only the first hit. Hit end offsets
 * are inclusive throughout.
 */
package com.ixtavan.tata.common.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.library.utils.Blog;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;
import com.netease.nimlib.sdk.search.model.RecordHitInfo;

import java.util.List;

public class CharRecordUtils {

	public static final String TAG = "CharRecordUtils";

	/**
	 * maxWidth is compared with TextPaint.measureText results, so it must be in pixels.
	 */
	public static void refresh(MsgIndexRecord record, TextView tvSession, int maxWidth) {
		// 全文
		String text = record.getText();
		Blog.d(TAG, "原串:" + text);
		// The hit offsets in this list are shifted in place below so that they match the trimmed
		// text.
		List<RecordHitInfo> hits = record.cloneHitInfo();
		if (hits == null || hits.isEmpty()) {
			tvSession.setText(text);
			return;
		}
		// 首个需要高亮的关键字的起始位置
		int start = hits.get(0).start;
		// 首个需要高亮的关键字的字符个数
		int strNum = hits.get(0).end - hits.get(0).start + 1;

		// 计算文字的宽高
		TextPaint textPaint = tvSession.getPaint();
		float tempWidth = textPaint.measureText(text.substring(0, start + strNum));
		// Average pixel width per character. For example, 25 characters measuring 250 px give 10
		// px.
		float strWidth = tempWidth / (start + strNum);

		// 如果超过控件宽度，则需要切割
		int strNumCanShow = (int) (maxWidth * 1f / strWidth);
		Blog.d(TAG, "首个需要高亮的关键字的起始位置:" + start);
		Blog.d(TAG, "首个需要高亮的关键字的字符个数:" + strNum);
		Blog.d(TAG, "首个需要高亮的关键字的长度:" + tempWidth);
		Blog.d(TAG, "平均每个字符的长度:" + strWidth);
		Blog.d(TAG, "能容纳多少个字符:" + strNumCanShow);

		// needCutText repeats the same measurement. It returns whether to cut and how many
		// characters to keep before the hit.
		Object[] objects = needCutText(record.getText(), start, strNum, tvSession, maxWidth);
		// 是否需要截取文本
		boolean needCutText = (Boolean) objects[0];
		Blog.d(TAG, "判断是否需要截取:" + needCutText);

		int remove = (int) objects[1];

		if (needCutText) {
			// Example: start 20, strNum 5, 10 px per character, maxWidth 200. needCutText keeps 12
			// characters, so the cut index is 8 and the text becomes "..." plus everything from
			// index 8.
			int removeIndex = start - remove;
			// 为防止全文过长全在输入框中，先截取一下
			text = "..." + text.substring(removeIndex);
			// 截取的字符间隔，除去省略号的占位
			int newStart = removeIndex - 3;
			for (RecordHitInfo info : hits) {
				info.start -= newStart;
				info.end -= newStart;
			}
			Blog.d(TAG, "截取后文本:" + text);
			Blog.d(TAG, "截取后长度:" + text.length());
			Blog.d(TAG, "strNumCanShow:" + strNumCanShow);
			// A second trim happens only if the hit still sits near the fitting count. It drops
			// the leading "..." and three more characters, cuts at strNumCanShow and adds dots on
			// both ends, so every old index i ≥ 6 becomes i - 3.
			if (text.length() >= strNumCanShow) {
				if (hits.get(0).start + 3 >= strNumCanShow) {
					text = "..." + text.substring(6, strNumCanShow) + "...";
					for (RecordHitInfo info : hits) {
						info.start -= 3;
						info.end -= 3;
					}
				}
			}

		} else {
			Blog.d(TAG, "不截取文本:" + text);
			Blog.d(TAG, "不截取文本长度:" + text.length());
			if (text.length() >= strNumCanShow) {
				// The prefix through the hit fits, but the whole text may not. If the hit starts
				// within three characters of the limit, the first three characters are dropped.
				// Only the first hit is shifted, since only that one is displayed.
				if (start + 3 >= strNumCanShow) {
					// Math.min keeps the end index inside the text when it is shorter than
					// strNumCanShow + 3.
					text = text.substring(3, Math.min(strNumCanShow + 3, text.length())) + "...";
					hits.get(0).start -= 3;
					hits.get(0).end -= 3;
				} else {
					// Keeps strNumCanShow - 3 characters plus "...", so the total equals
					// strNumCanShow.
					text = text.substring(0, strNumCanShow - 3) + "...";
				}
			}
			Blog.d(TAG, "不截取文本2:" + text);

		}
		// 设置文本
		display(tvSession, text, hits);
	}

	/**
	 * 是否需要截取文本
	 *
	 * @param text     文本
	 * @param start    检索的字符，&text中的起始位置
	 * @param length   检索的字符长度
	 * @param textView TextView
	 * @param maxWidth 宽度度
	 * @return Object对象，[0]:是否需要截取文本，[1]:需要截取的长度
	 */
	private static Object[] needCutText(String text, int start, int length, TextView textView, int maxWidth) {
		TextPaint textPaint = textView.getPaint();
		float tempWidth = textPaint.measureText(text.substring(0, start + length));
		// 平均字符的长度
		float strWidth = tempWidth / (start + length);
		// If the text through the end of the hit is narrower than maxWidth, nothing is cut and the
		// count is 0.
		if (tempWidth < maxWidth) {
			return new Object[]{false, 0};
		} else {
			// 截取的最大长度
			int strNumCanShow = (int) ((maxWidth * 1f) / strWidth);
			// 最前方的省略号的占位
			strNumCanShow -= 3;
			// 截取的字符间隔
			int newStart = strNumCanShow - length;
			// This becomes negative when the hit alone is longer than the space left after the
			// dots; 0 then keeps nothing before the hit.
			if (newStart < 0) {
				newStart = 0;
			}
			String newText = "..." + text.substring(start - newStart, start + length);
			// 加上省略号后可能仍超出宽度,计算一遍长度,超出再往前推
			int removeLength = newStart;
			// Checks the width again only if characters are kept before the hit. Example: newText
			// of 20 characters measuring 220 px against 200 px gives 11 px per character; 20 / 11
			// truncates to 1, so 2 characters are dropped.
			if (removeLength > 0) {
				float newTextLength = textView.getPaint().measureText(newText);
				if (newTextLength > maxWidth) {
					int removeWidthPLength = (int) ((newTextLength - maxWidth) / (newTextLength / newText.length()));
					removeLength -= removeWidthPLength + 1;
				}
				if (removeLength < 0) {
					removeLength = 0;
				}
			}

			// The second element is the number of characters kept before the hit, not removed.
			// refresh cuts at start minus this value.
			return new Object[]{true, removeLength};
		}
	}

	/**
	 * 设置文本
	 *
	 * @param tvSession TextView
	 * @param text      文本
	 * @param hits      需要高亮的关键字
	 */
	private static void display(TextView tvSession, String text, List<RecordHitInfo> hits) {
		if (hits == null || hits.isEmpty()) {
			tvSession.setText(text);
			return;
		}
		// 高亮首个关键字
		SpannableStringBuilder strBuilder = new SpannableStringBuilder();
		SpannableString spannable = new SpannableString(text);
		// end + 1 because hit ends are inclusive. Only the first hit is coloured, whatever the
		// list holds.
		spannable.setSpan(new ForegroundColorSpan(tvSession.getResources().getColor(R.color.color_FF6C00)), hits.get(0).start, hits.get(0).end + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  // 改变部分文本的字体颜色
		strBuilder.append(spannable);
		tvSession.setText(strBuilder);
	}

}
