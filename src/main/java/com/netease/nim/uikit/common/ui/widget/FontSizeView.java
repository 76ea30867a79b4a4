/*
 * position is the only state. onDraw places the thumb at its stop, onTouchEvent moves it to the
 * stop nearest the finger, and setDefaultPosition sets it from code. Drawing and hit-testing both
 * take stop positions from stopX, so they stay aligned.
 */
package com.netease.nim.uikit.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字号档位选择条：横线上 3 个档位，拖动或点击选到最近的档位，档位变化时回调。
 */
public class FontSizeView extends View {

    public interface OnChangeCallbackListener {
        void onChangeListener(int position);
    }

    /**
     * Number of stops. stopX divides by COUNT - 1, so it must be at least 2.
     */
    private static final int COUNT = 3;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private OnChangeCallbackListener listener;

    public FontSizeView(Context context) {
        this(context, null);
    }

    public FontSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(Color.WHITE);
        thumbPaint.setShadowLayer(2 * density, 0, 0, Color.GRAY);
    }

    public void setChangeCallbackListener(OnChangeCallbackListener listener) {
        this.listener = listener;
    }

    public void setDefaultPosition(int position) {
        // Clamped into 0..COUNT-1: -1 becomes 0 and 5 becomes 2. Unlike touches, this notifies the
        // listener even when the value is unchanged.
        this.position = Math.max(0, Math.min(COUNT - 1, position));
        if (listener != null) {
            listener.onChangeListener(this.position);
        }
        invalidate();
    }

    private float stopX(int index) {
        // Stops are inset by half the height so the thumb circle fits at both ends. Width 300 and
        // height 40 give pad 20 and stops at 20, 150 and 280.
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * index / (COUNT - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        canvas.drawLine(stopX(0), y, stopX(COUNT - 1), y, linePaint);
        for (int i = 0; i < COUNT; i++) {
            // Tick marks reach a third of the half-height above and below the line.
            canvas.drawLine(stopX(i), y - y / 3, stopX(i), y + y / 3, linePaint);
        }
        // The thumb radius is 0.6 of the half-height, and the shadow set in the constructor is
        // drawn around it.
        canvas.drawCircle(stopX(position), y, y * 0.6f, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = 0;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < COUNT; i++) {
            // Down, move and up all snap to the closest stop. With stops 20, 150 and 280, x=90 is
            // 70 from stop 0 and 60 from stop 1, so stop 1 wins. On a tie the lower index stays,
            // because the comparison is strict.
            float d = Math.abs(event.getX() - stopX(i));
            if (d < best) {
                best = d;
                nearest = i;
            }
        }
        // The listener fires only on a real change, so dragging within one stop's zone does not
        // repeat the call.
        if (nearest != position) {
            position = nearest;
            if (listener != null) {
                listener.onChangeListener(position);
            }
            invalidate();
        }
        // Always consumes the event, so move events keep arriving after the down.
        return true;
    }
}
