/*
 * Builds a repeat-tiled watermark: the content is drawn twice along rising diagonal paths on one
 * bitmap. The text length L is split into a run and a rise whose squares add up to L², with the
 * rise squared being L²/10, which gives a shallow slope. The first call on an instance caches that
 * run and rise in sWitchPx/sHigthPx, which place the second copy. Any failure returns null.
 */
package com.ixtavan.tata.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

import com.ixtavan.tata.library.manager.skin.SkinManager;

/**
 *  水印背景
 */
public class WaterMarkDrawable {
    final int textSize = 13; //字符大小
    int textLength = 0;

    int oneTextPx = 0; //单个汉字所占空间

    int sHigthPx = 0;
    int sWitchPx = 0;

    int offset = 80;

    int right = 40;


    /**
     * @param content
     * @return
     */
    public BitmapDrawable createWaterMarkDrawable(Context mContext, String content) {
        try {
            Paint paint = new Paint();
            // Converts 13sp to pixels, rounded; with a scaledDensity of 3 this gives 39.
            paint.setTextSize(oneTextPx = (int) (textSize * mContext.getResources().getDisplayMetrics().scaledDensity + 0.5));
            textLength = (int) paint.measureText(content);
            int oneTxtPx = (int) paint.measureText(content);
            // Both measurements use the same content, so within one call wRealPx and hRealPx equal
            // the cached sWitchPx and sHigthPx.
            if (sWitchPx == 0) {
                //提前测量
                sWitchPx = measurementWitch(oneTxtPx);
                sHigthPx = measurementHigth(oneTxtPx);
            }

            int wRealPx = measurementWitch(textLength);
            int hRealPx = measurementHigth(textLength);
            // The width fits two slanted runs plus the offset and right gaps; the height fits the
            // rise, one text height and 100px padding.
            Bitmap bitmap = Bitmap.createBitmap(wRealPx + sWitchPx + oneTextPx * 2 + offset + right, hRealPx + oneTextPx + 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            //水印画笔
            Paint textPaint = new Paint();
            //水印颜色
            if (SkinManager.getInstance().isDarkMode()) {
                // Dark mode uses a low alpha; the light-mode color is opaque.
                textPaint.setColor(Color.parseColor("#10F2F3F4"));
            } else {
                textPaint.setColor(Color.parseColor("#F2F3F4"));
            }

            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(oneTextPx);
            Path textPath = new Path();
            // The first copy starts bottom-left and climbs right to the top edge, one text height
            // down.
            textPath.moveTo(10, hRealPx + oneTextPx);
            textPath.lineTo(wRealPx + oneTextPx, oneTextPx);//线的终点位置
            canvas.drawTextOnPath(content, textPath, 0, 0, textPaint);
            //开始第二行水印字
            textPath.reset();
            // The second copy starts offset px past the first run's end, on the same bottom
            // baseline.
            textPath.moveTo(wRealPx + oneTextPx + 10 + offset, hRealPx + oneTextPx);
            int x1 = wRealPx + sWitchPx;
            // When the cached rise equals hRealPx, y1 is just oneTextPx, so both copies end at the
            // same height.
            int y1 = hRealPx - sHigthPx + oneTextPx;
            textPath.lineTo(x1 + oneTextPx * 2 + offset, y1);//线的终点位置
            canvas.drawTextOnPath(content, textPath, 0, 0, textPaint);

            canvas.save();
            canvas.restore();
            BitmapDrawable mBitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            // REPEAT on both axes tiles this bitmap over any view size.
            mBitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            mBitmapDrawable.setDither(true);
            return mBitmapDrawable;
        } catch (Exception e) {
        }
        // Reached only after an exception; callers then get a null background.
        return null;
    }

    /**
     * Example: L=100 gives ceil(sqrt(10000-1000)) = 95.
     */
    private int measurementWitch(int oneTxtPx) {//测量宽度
        //oneTxtPx 文字的长度
        return ceilInt(Math.sqrt(oneTxtPx * oneTxtPx - oneTxtPx * oneTxtPx / 10));
    }

    private int measurementHigth(int oneTxtPx) {//测量高度
        // Example: L=100 gives ceil(sqrt(1000)) = 32; the integer division drops any remainder
        // before the root.
        return ceilInt(Math.sqrt(oneTxtPx * oneTxtPx / 10));
    }

    public static int ceilInt(double a) {//double转 int(向上)
        return (int) Math.ceil(a);
    }
}
