/*
 * Custom view that keeps the last 30 volume levels in a deque and draws each level as a rounded
 * vertical bar centred on the middle line. addData may be called from any thread because it locks
 * the deque and uses postInvalidate, and onDraw reads the deque under the same lock.
 */
package com.ixtavan.lib.audiorecorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws the latest volume levels as vertical bars around the middle line, newest on the right.
 */
public class WaveView extends View {

    private static final int MAX_BARS = 30;
    private static final int MAX_VOLUME = 100;

    private final ArrayDeque<Integer> volumes = new ArrayDeque<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setmWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Adds one volume level (the recorder's dB value) and redraws.
     */
    public void addData(int volume) {
        synchronized (volumes) {
            // Clamped to 0..100 so that a bar never exceeds half the view height; entries beyond
            // 30 are dropped from the front.
            volumes.addLast(Math.max(0, Math.min(volume, MAX_VOLUME)));
            while (volumes.size() > MAX_BARS) {
                volumes.removeFirst();
            }
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) MAX_BARS;
        float mid = getHeight() / 2f;
        paint.setStrokeWidth(step / 2);
        // Starts after the empty slots, so 10 levels fill slots 20–29 and sit at the right.
        int i = MAX_BARS;
        synchronized (volumes) {
            i -= volumes.size();
            for (int v : volumes) {
                float h = Math.max(step / 2, mid * v / MAX_VOLUME);
                float x = step * i + step / 2;
                canvas.drawLine(x, mid - h, x, mid + h, paint);
                i++;
            }
        }
    }
}
