/*
 * Draws a translucent mask over the whole view and cuts holes in it so that chosen regions show
 * through. Callers pass plain rectangles through setShapeDataList, or full HollowingInfo entries
 * through setDataList, and both replace the stored list and post a redraw. In draw, the mask
 * colour is painted into an offscreen layer. Each entry then either erases a rounded rectangle
 * with CLEAR or subtracts a bitmap's alpha with DST_OUT, and the layer is restored so the holes
 * composite over what lies beneath. clearHollowingOutList drops every hole and releases the bitmap
 * references.
 */
package com.ixtavan.tata.common.view.homeguide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.library.utils.CommonUtilKt;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**********
 * Description: 新手引导-蒙版
 * 固定弹窗指定区域给用户展示
 * 1.镂空方式1形状
 * 2.镂空方式1bitmap
 ***************/
public class HomeBgGuideView extends View {
    private static final String TAG = "";
    //颜色
    private int mBackgroundColor;
    /**
     * CLEAR makes the pixels under the shape fully transparent whatever the paint's colour or
     * alpha.
     */
    private PorterDuffXfermode mXfermode;
    /**
     * DST_OUT keeps the mask only where the drawn bitmap is transparent, so the bitmap's opaque
     * pixels become a hole shaped by its alpha.
     */
    private PorterDuffXfermode mBitmapfermode;

    //画笔
    private Paint mPaint;

    // 圆角
    private float mRadius;
    private static final boolean DEBUG = false;
    //多区域抠洞裁剪
    private final List<HollowingInfo> mHollowingOutList = new ArrayList<>();//抠洞数据

    public HomeBgGuideView(Context context) {
        super(context);
        initLayout();
    }

    public HomeBgGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        Resources resources = getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColor = resources.getColor(R.color.color_202237_70);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mBitmapfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        // Default corner radius, used by any SHAPE entry whose own mRadius is 0.
        mRadius = CommonUtilKt.dp2px(27.0F);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The offscreen layer confines the blend modes to the mask drawn here; without it CLEAR
        // and DST_OUT would also erase what super.draw already painted.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mBackgroundColor);//整个图层铺满蒙版颜色，再在其上抠洞
        if (mHollowingOutList != null) {
            //对外部传入的区域进行抠洞
            for (HollowingInfo hollowingInfo : mHollowingOutList) {
                if (hollowingInfo.hollowingState == HollowingState.SHAPE) {
                    mPaint.setXfermode(mXfermode);
                    // For example, an entry with radius 0 gets the 27dp default, and an entry with
                    // radius 10 keeps 10.
                    float usedRadius = hollowingInfo.mRadius == 0 ? mRadius : hollowingInfo.mRadius;
                    canvas.drawRoundRect(hollowingInfo.rectF, usedRadius, usedRadius, mPaint);
                } else if (hollowingInfo.bitmap != null && hollowingInfo.bitmap.get() != null && hollowingInfo.hollowingState == HollowingState.BITMAP) {
                    mPaint.setXfermode(mBitmapfermode);
                    canvas.drawBitmap(hollowingInfo.bitmap.get(), null, hollowingInfo.rectF, mPaint);
                }
            }
        }
        // Reset so the shared paint carries no blend mode into the next draw.
        mPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
        postInvalidate();
    }

    /**
     * A null or empty list is ignored and the current holes stay. Each rectangle becomes a SHAPE
     * entry with radius 0, so it uses the view's default radius.
     */
    public void setShapeDataList(List<RectF> hollowingOutList) {
        if (hollowingOutList == null || hollowingOutList.isEmpty()) {
            return;
        }
        List<HollowingInfo> infoList= new ArrayList<>(hollowingOutList.size());
        for (RectF rectF:hollowingOutList){
            HollowingInfo hollowingInfo = new HollowingInfo();
            hollowingInfo.rectF = rectF;
            infoList.add(hollowingInfo);
        }
        setDataList(infoList);
    }

    /**
     * 添加镂空数据列表
     *
     * @param hollowingOutList 镂空数据列表
     */
    public void setDataList(List<HollowingInfo> hollowingOutList) {
        // An empty list never clears the holes; clearHollowingOutList does that.
        if (hollowingOutList == null || hollowingOutList.isEmpty()) {
            return;
        }
        this.mHollowingOutList.clear();//清空上一次的抠洞数据
        // Entries are stored by reference, so later edits to them appear at the next redraw.
        this.mHollowingOutList.addAll(hollowingOutList);
        postInvalidate();
    }

    /**
     * 清除镂空数据列表
     */
    public void clearHollowingOutList() {
        if (mHollowingOutList == null) {
            return;
        }
        for (HollowingInfo hollowingInfo : mHollowingOutList) {
            hollowingInfo.rectF = null;
            if (hollowingInfo.bitmap != null) {
                hollowingInfo.bitmap.clear();
                hollowingInfo.bitmap = null;
            }
        }
        mHollowingOutList.clear();
        postInvalidate();
    }

    /************************************
     * 数据类
     * 抠洞数据类
     *************************************/
    public static class HollowingInfo {
        public float mRadius;//圆角矩形形状抠洞圆角，为0时使用默认值
        public RectF rectF;
        /**
         * Held softly so the bitmap can be reclaimed under memory pressure; draw then skips the
         * entry.
         */
        public SoftReference<Bitmap> bitmap;
        public HollowingState hollowingState = HollowingState.SHAPE;//是否是bitmap

    }

    /*****************************************
     * Description : 抠洞方式分类
     * 1.形状抠洞
     * 2.bitmap抠洞
     *****************************************/
    public enum HollowingState {
        BITMAP,
        SHAPE,

    }

}
