/*
 * Reserves a gap beside and below every grid cell in getItemOffsets, then paints each visible
 * child's bottom and right strips with one colour in onDraw. If the layout manager is not a
 * GridLayoutManager, the span count is taken as 1.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格之间留出 space 宽的间隔，并用 color 填充间隔。
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int space;

    public GridSpaceItemDecoration(int color, float space) {
        this.space = (int) space;
        paint.setColor(color);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = spanCount(parent);
        // Splits space so every cell gives up the same width. With space 9 and 3 spans, columns 0,
        // 1 and 2 get left/right of 0/6, 3/3 and 6/0, which is 6 px each.
        int column = position % spanCount;
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.bottom = space;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + space, child.getBottom() + space, paint);
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + space, child.getBottom(), paint);
        }
    }
}
