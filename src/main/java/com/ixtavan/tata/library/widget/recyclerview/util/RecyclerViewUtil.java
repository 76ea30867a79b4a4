/*
 * Static check of whether a RecyclerView has scrolled to its end.
 */
package com.ixtavan.tata.library.widget.recyclerview.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewUtil {
    /**
     * Whether the list shows its last item completely (or has no items).
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // Other layout managers, and a list with no adapter, count as being at the bottom.
        if (!(lm instanceof LinearLayoutManager) || adapter == null) {
            return true;
        }
        int count = adapter.getItemCount();
        // No fully visible item gives -1, which reads as not at the bottom whenever there are
        // items.
        return count == 0 || ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition() >= count - 1;
    }
}
