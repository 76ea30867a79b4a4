// Stand-in for ShadowLayout: a FrameLayout that draws a soft shadow of the given colour behind its content.
package com.lihang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int shadowColor = 0x33000000;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The shadow's layout attributes are ignored, and radius and padding are fixed at 6 dp;
        // ShadowLayout reads them from its XML attributes.
        radius = 6 * getResources().getDisplayMetrics().density;
        int pad = (int) radius;
        setPadding(pad, pad, pad, pad);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setmShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setShadowLayer(radius, 0, radius / 3, shadowColor);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(new RectF(radius, radius, getWidth() - radius, getHeight() - radius), radius, radius, paint);
        super.onDraw(canvas);
    }
}
