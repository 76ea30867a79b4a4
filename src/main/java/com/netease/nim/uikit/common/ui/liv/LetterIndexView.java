/*
 * Draws its letters evenly from top to bottom, each in a slot of height divided by the letter
 * count. A touch's y is mapped back to the same slot. Letters and listener are set separately, and
 * until both are present, touches go to the default View handling.
 */
package com.netease.nim.uikit.common.ui.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的字母索引条：按住或滑过某个字母时回调该字母，松开时回调 onCancel。
 */
public class LetterIndexView extends View {

    public interface OnTouchingLetterChangedListener {
        void onHit(String letter);

        void onCancel();
    }

    /**
     * Never null, because setLetters replaces null with an empty array. Drawing and touch code can
     * therefore read length directly.
     */
    private String[] letters = new String[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        this.letters = letters != null ? letters : new String[0];
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        // Equal slots: a 260px view with 26 letters gives 10px per letter.
        float itemHeight = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            // Centres the glyph in its slot. Ascent is negative, so subtracting half of
            // descent+ascent moves the baseline down toward the slot middle.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters or no listener, the view does not take over touches.
        if (letters.length == 0 || listener == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        // Lifting or cancelling ends the hit. This is checked before the index, so it fires even
        // when the finger ends outside the bar.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onCancel();
            return true;
        }
        // Same slot math as onDraw: y=35 on a 260px bar of 26 letters gives 35/260*26 = 3.5,
        // truncated to 3. A y slightly above the top truncates toward zero and still hits the
        // first letter. A y past the bottom gives an index at or beyond length and is skipped, but
        // the event is still consumed.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (index >= 0 && index < letters.length) {
            listener.onHit(letters[index]);
        }
        return true;
    }
}
