/*
 * A ScrollView that stops intercepting a touch gesture once its accumulated horizontal travel
 * exceeds its vertical travel, so child views keep receiving horizontal swipes.
 */
package com.ixtavan.tata.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GestureAwareScrollView extends ScrollView {
    private float xDistance, yDistance, lastX, lastY;

    /**
     * At 1.0 the horizontal total only has to exceed the vertical one; for example, x 12 against y
     * 10 stops interception.
     */
    private static final float SWIPE_THRESHOLD = 1.0f;

    public GestureAwareScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Absolute step sizes are summed, so a back-and-forth wiggle still counts; x moves
                // of +5 then -5 add 10, not 0.
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Mostly horizontal gesture: leave it to the children instead of scrolling
                if (xDistance > yDistance * SWIPE_THRESHOLD) {
                    return false;
                }

        }

        return super.onInterceptTouchEvent(ev);
    }
}
