package com.ixtavan.tata.library.widget.recyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side's swipe menu of a row, and how that side opens.
 */
public class SwipeMenu {
    /**
     * Hears a row dragged all the way open on this side (openPercent of its width).
     */
    public interface OnItemMoveFinishListener {
        void onItemMoveFinish(View itemView, RecyclerView.ViewHolder viewHolder);
    }

    private final List<SwipeMenuItem> items = new ArrayList<>();
    private float openPercent = 0.5f;
    private int scrollerDuration = 200;
    private int canScrollerActionDownWidth;
    private OnItemMoveFinishListener onItemMoveFinishListener;

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public boolean hasMenuItems() {
        return !items.isEmpty();
    }

    public void setOpenPercent(float openPercent) {
        this.openPercent = openPercent;
    }

    public float getOpenPercent() {
        return openPercent;
    }

    public void setScrollerDuration(int scrollerDuration) {
        this.scrollerDuration = scrollerDuration;
    }

    public int getScrollerDuration() {
        return scrollerDuration;
    }

    /**
     * How far (px) the row may be dragged on this side; 0 means the menu's width.
     */
    public void setCanScrollerActionDownWidth(int width) {
        this.canScrollerActionDownWidth = width;
    }

    public int getCanScrollerActionDownWidth() {
        return canScrollerActionDownWidth;
    }

    public void setOnItemMoveFinishListener(OnItemMoveFinishListener listener) {
        this.onItemMoveFinishListener = listener;
    }

    public OnItemMoveFinishListener getOnItemMoveFinishListener() {
        return onItemMoveFinishListener;
    }
}
