package com.ixtavan.tata.library.widget.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears a row's drag or swipe state change (ItemTouchHelper.ACTION_STATE_*).
 */
public interface OnItemStateChangedListener {
    void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
}
