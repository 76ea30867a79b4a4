/*
 * Draws a circular progress ring: a full background circle plus a foreground arc whose sweep
 * follows progress/max, starting at the top. Ring width and colors come from styled attributes.
 * When touch is enabled, the view switches to its pressed colors while held and passes a
 * near-stationary tap to its parent's performClick.
 */
package com.ixtavan.tata.message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtavan.tata.message.R;

public class RoundProgressBar extends View implements View.OnTouchListener {
    
    private int mBackColor;             // 背景色
    private int mFontColor;             // 进度条颜色
    /**
     * Normal and pressed color pairs read once in the constructor; onTouch copies one pair into
     * mBackColor and mFontColor, which onDraw reads.
     */
    private int mBackColorDefault;
    private int mFontColorDefault;
    private int mBackColorPressed;
    private int mFontColorPressed;
    private Paint mPaint;
    
    private int max = 100;              // The progress must >= 0 && <= max
    private int progress = 100;
    /**
     * Start angle in degrees for drawArc; -90 starts the arc at the top, and the sweep runs
     * clockwise.
     */
    private int startPos = -90;         // 0 - right; 90 - down; 180 - left; 270 - top

    private float mBorderWidth;         // 圆环的宽度
    /**
     * Half the stroke width, subtracted from the radius so the centred stroke stays inside the
     * view.
     */
    private float mHalfBorder;
    
    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        // 获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        mBackColorDefault = mTypedArray.getColor(R.styleable.RoundProgressBar__backColor, Color.WHITE);
        mBackColorPressed = mTypedArray.getColor(R.styleable.RoundProgressBar__backPressedColor, Color.WHITE);
        mFontColorDefault = mTypedArray.getColor(R.styleable.RoundProgressBar__frontColor, Color.YELLOW);
        mFontColorPressed = mTypedArray.getColor(R.styleable.RoundProgressBar__frontPressedColor, Color.YELLOW);
        mBorderWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar__borderWidth, 2f);
        boolean touchEnabled = mTypedArray.getBoolean(R.styleable.RoundProgressBar__touchEnabled, false);
        mHalfBorder = mBorderWidth * 0.5f;
        mTypedArray.recycle();
        
        mBackColor = mBackColorDefault;
        mFontColor = mFontColorDefault;
        // Goes through the overridden setEnabled, so the touchEnabled attribute only decides
        // whether the touch listener is attached.
        this.setEnabled(touchEnabled);
    }
    
    @Override
    public void setEnabled(boolean enable) {
        // Only attaches this view as its own touch listener or removes it.
        if (enable)
            this.setOnTouchListener(this);      // 为控件绑定Touch事件
        else
            this.setOnTouchListener(null);
    }
    
    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * 更新进度并刷新界面
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Clamps into 0..max, so with max 100, 150 becomes 100 and -5 becomes 0; postInvalidate
        // lets the redraw be requested from any thread.
        this.progress = Math.min(max, Math.max(0, progress));
        postInvalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Both centre coordinates use the width, so the ring is centred in a width-by-width
        // square. For example, width 100 and border 4 give centre 50 and radius 48, so the
        // stroke's outer edge reaches 50.
        int halfWidth = (int) (getWidth() * 0.5f);
        int maxRadius = (int) (halfWidth - mHalfBorder);
        /* 画出背景的圆环 */
        mPaint.setColor(mBackColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setAntiAlias(true);
        canvas.drawCircle(halfWidth, halfWidth, maxRadius, mPaint);

        // Progress is cut to a whole percent and the sweep to whole degrees. For example, 25 of
        // 100 gives 25% and a 90-degree arc, while 1 of 300 rounds to 0% and draws no visible arc.
        int percent = (int) (progress * 100.0f / max);
        // 绘制进度条
        if (progress > 0) {
            mPaint.setStrokeWidth(mBorderWidth); // 进度条宽度
            mPaint.setColor(mFontColor);            // 进度条颜色
            RectF oval = new RectF(halfWidth - maxRadius, halfWidth - maxRadius, halfWidth + maxRadius, halfWidth + maxRadius);
            mPaint.setStyle(Paint.Style.STROKE);        // 空心圆环
            canvas.drawArc(oval, startPos, (int) (percent * 360 / 100.0f), false, mPaint); // 根据进度画圆弧
        }
    }
    
    // 记录下按下和抬起的位置
    private float x1, x2, y1, y2;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Pressed colors show while the finger is down; the down point is kept for the tap test.
        if (event.getAction() == MotionEvent.ACTION_DOWN) { // 按下
            mBackColor = mBackColorPressed;
            mFontColor = mFontColorPressed;
            x1 = event.getX();
            y1 = event.getY();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { // 抬起或取消
            mBackColor = mBackColorDefault;
            mFontColor = mFontColorDefault;
            x2 = event.getX();
            y2 = event.getY();
            // 如果发生的是单击事件（移动范围小于5像素），直接调用父元素的performClick()方法
            if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(x1 - x2) < 5 && Math.abs(y1 - y2) < 5) {
                // A tap means less than 5 px of movement on each axis, for example down at (10,10)
                // and up at (13,12); the cast requires the parent to be a ViewGroup.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent != null) {
                    parent.performClick();
                }
            }
            invalidate();
        }
        // Always consumes the event, so this view keeps receiving the rest of the gesture after
        // DOWN.
        return true;
    }
}
