package com.ixtavan.tata.library.widget.recyclerview;

import android.view.View;

/**
 * Hears a tap on a swipe-menu item of a row.
 */
public interface OnItemMenuClickListener {
    void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition, View menuItemView);
}
