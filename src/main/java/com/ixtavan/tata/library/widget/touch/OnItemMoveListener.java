package com.ixtavan.tata.library.widget.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears a row dragged onto another row's place, or swiped away.
 */
public interface OnItemMoveListener {
    boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

    void onItemDismiss(RecyclerView.ViewHolder srcHolder);
}
