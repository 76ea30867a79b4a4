/*
 * Draws letter section bars over a member RecyclerView and reserves space for them. getItemOffsets
 * adds topGap above the first item of each group. onDrawOver paints a bar with the uppercase
 * letter at each visible group start, pinning the topmost bar to the top and pushing it up as that
 * group's last row leaves. Group ids come from the DecorationCallback by adapter position, and
 * "-1" means no gap and no bar.
 */
package com.netease.nim.uikit.business.team.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.message.R;

public class TeamMemberListBarDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "SectionDecoration";

    /**
     * 顶部缩进
     */
    private int topGap;
    /**
     * Left inset of the title text in pixels, added to the list's left padding.
     */
    private int alignBottom;
    /**
     * 绘制区域的画笔
     */
    private Paint paint;
    /**
     * 绘制文字的画笔
     */
    private TextPaint textPaint;
    /**
     * 文字高度
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * 外部调用的接口
     */
    private DecorationCallback callback;

    public TeamMemberListBarDecoration(Context context, DecorationCallback callback) {
        Resources resources = context.getResources();
        this.callback = callback;
        paint = new Paint();
        paint.setColor(Color.parseColor("#F2F3F4"));
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(resources.getDimensionPixelOffset(R.dimen.sp_12));
        textPaint.setColor(Color.parseColor("#9899A8"));
        textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        topGap = resources.getDimensionPixelSize(R.dimen.dp_28);
        alignBottom = resources.getDimensionPixelSize(R.dimen.dp_16);
    }

    /**
     * 每一个RecyclerView 的ItemView都会调用此方法，获取设定的偏移值。
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        Log.i(TAG, "getItemOffsets：" + pos);
        //第一个决定是否要留出空间，如果是，则留出空间给topGap
        String groupId = callback.getGroupId(pos);
        // 分组ID为-1时不做处理
        if (groupId.equals("-1")) return;
        // The first row of each group gets a topGap-high space above it; for example, ids [A, A,
        // B] give top offsets topGap, 0, topGap.
        if (pos == 0 || isFirstInGroup(pos)) {
            //留出绘制分组标题的空间
            outRect.top = topGap;
        } else {
            outRect.top = 0;
        }
    }

    /**
     * 为每个分组绘制背景和文字，该方法在RecyclerView 的ItemView都绘制完成后调用。
     * 所绘制内容覆盖在ItemView之上
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        final int dataCount = state.getItemCount();
        final int childCount = parent.getChildCount();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        float textHeight = textPaint.getTextSize();
        float descent = fontMetrics.descent;
        // Starting from "-1" makes the first visible child with a real id count as a new group.
        // That way the topmost visible group gets a bar even after its first row has scrolled off.
        String preGroupId = "-1";
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final int childAdapterPosi = parent.getChildAdapterPosition(child);
            if (childAdapterPosi == RecyclerView.NO_POSITION) continue;
            String groupId = callback.getGroupId(childAdapterPosi);
            // 分组ID为-1或与上一个分组相同时不绘制
            boolean isNewGroup = !groupId.equals("-1") && !groupId.equals(preGroupId);
            preGroupId = groupId;
            if (!isNewGroup) continue;
            String groupFirstLine = callback.getGroupFirstLine(childAdapterPosi).toUpperCase();
            // 标题为空时不绘制
            if (TextUtils.isEmpty(groupFirstLine)) continue;
            // textY below is the bar's bottom edge. It is the child's top while that top is below
            // topGap, and otherwise topGap, which keeps the bar stuck to the top.
            final int viewBottom = child.getBottom();

            //分组标题栏底部应显示的y坐标
            float textY = Math.max(topGap, child.getTop());
            //分组中的最后一个item超过了bar位置，记录最近要绘制的bar的位置
            if (childAdapterPosi + 1 < dataCount) {
                // If the next row starts another group and this row's bottom is above textY, the
                // bar follows that bottom. For example, topGap 84, top -40 and bottom 60 give
                // textY = max(84, -40) = 84, then 60, so the bar spans -24 to 60.
                String nextGroupId = callback.getGroupId(childAdapterPosi + 1);
                //下一个和当前不一样

                if (!nextGroupId.equals(groupId) && viewBottom < textY) {
                    //组内最后一个view进入了header
                    textY = viewBottom;
                }
            }
            //深色模式下背景透明
            if (SkinManager.getInstance().isDarkMode()) {
                // Dark mode makes the bar fill fully transparent, so only the letter shows.
                paint.setColor(Color.parseColor("#00000000"));
            }
            c.drawRect(left, textY - topGap, right, textY, paint);
            //垂直居中画文字

            Rect textRect = new Rect();
            textPaint.getTextBounds(groupFirstLine, 0, groupFirstLine.length(), textRect);
            // The baseline is textY minus half the spare bar height, using integer division; for
            // example, topGap 84 and text bounds 31 high give 84 - 31 = 53, halved to 26.
            c.drawText(groupFirstLine, left + alignBottom, textY - (topGap - textRect.height()) / 2, textPaint);
        }
    }



    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        } else {
            String prevGroupId = callback.getGroupId(pos - 1);
            String groupId = callback.getGroupId(pos);
            return !prevGroupId.equals(groupId);
        }
    }


    public interface DecorationCallback {

        /**
         * 获取Item的组ID
         *
         * @param position Item的位置
         * @return 组ID
         */
        String getGroupId(int position);

        /**
         * 获取Item组名称的第一行
         *
         * @param position Item的位置
         * @return Item组名称的第一行，即分组首字母
         */
        String getGroupFirstLine(int position);
    }

    /**
     * 设置文本属性
     */
    public void setTextAttributes(int color, int textSize) {
        // Text size does not change topGap, so larger text may also need setTopGap.
        textPaint.setColor(color);
        textPaint.setTextSize(textSize);
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int color) {
        paint.setColor(color);
    }

    /**
     * 设置bar的高度
     */
    public void setTopGap(int topGap) {
        // The new height applies to offsets computed afterwards, so rows keep the old gap until
        // the list lays out again.
        this.topGap = topGap;
    }

}
