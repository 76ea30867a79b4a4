package com.ixtavan.tata.library.widget.recyclerview;

import android.view.View;

/**
 * Hears a tap on a row of a SwipeRecyclerView (or of an adapter that reports its own rows).
 */
public interface OnItemClickListener {
    void onItemClick(View view, int adapterPosition);
}
