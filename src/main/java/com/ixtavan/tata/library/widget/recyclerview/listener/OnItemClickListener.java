/*
 * Sends every touch the RecyclerView sees to a GestureDetector and never intercepts, so rows still
 * get their own touches. A tap or long press is matched to the row under the finger and turned
 * into a data index by subtracting the adapter's header count. It is then checked against the data
 * size, so paging rows and empty space report nothing. For a tap, the first clickable visible view
 * found under the touch decides between a child click and a row click.
 */
package com.ixtavan.tata.library.widget.recyclerview.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseFetchLoadAdapter;
import com.ixtavan.tata.library.widget.recyclerview.adapter.IRecyclerView;

/**
 * Touch listener of a RecyclerView that reports taps and long presses on its data rows (positions
 * in the data, header rows left out). A tap on a clickable child view inside a row is a child click.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;

    public abstract void onItemClick(IRecyclerView adapter, View view, int position);

    public abstract void onItemChildClick(IRecyclerView adapter, View view, int position);

    public abstract void onItemLongClick(IRecyclerView adapter, View view, int position);

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Built on the first event because it needs a context from the RecyclerView. Its callbacks
        // keep using that first RecyclerView.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    return dispatch(rv, ev, false);
                }

                @Override
                public void onLongPress(MotionEvent ev) {
                    dispatch(rv, ev, true);
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Always false: this listener only watches, and RecyclerView and its rows handle the touch
        // as usual.
        return false;
    }

    private boolean dispatch(RecyclerView rv, MotionEvent e, boolean longPress) {
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null) {
            return false;
        }
        // A SwipeRecyclerView holds a wrapper, so its original adapter is used to get the header
        // count and data size.
        RecyclerView.Adapter<?> adapter = rv instanceof SwipeRecyclerView ? ((SwipeRecyclerView) rv).getOriginAdapter() : rv.getAdapter();
        IRecyclerView recyclerAdapter = adapter instanceof IRecyclerView ? (IRecyclerView) adapter : null;
        // An adapter without IRecyclerView has no header subtracted, and the callbacks receive
        // null as the adapter.
        int position = rv.getChildAdapterPosition(row) - (recyclerAdapter == null ? 0 : recyclerAdapter.getHeaderLayoutCount());
        // For paged adapters the limit is the data size, so the load row is rejected. Example:
        // with the fetch row showing and 5 items, adapter position 6 gives 5, which is out of
        // range, and position 0 gives -1.
        if (position < 0 || adapter == null || position >= (adapter instanceof BaseFetchLoadAdapter ? ((BaseFetchLoadAdapter<?, ?>) adapter).getDataSize() : adapter.getItemCount())) {
            return false;
        }
        if (longPress) {
            onItemLongClick(recyclerAdapter, row, position);
            return true;
        }
        View child = findClickableChild(row, e.getRawX(), e.getRawY());
        // If the row itself is the clickable view found, it counts as a row click, not a child
        // click.
        if (child != null && child != row) {
            onItemChildClick(recyclerAdapter, child, position);
        } else {
            onItemClick(recyclerAdapter, row, position);
        }
        return true;
    }

    private View findClickableChild(View view, float rawX, float rawY) {
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are tried from last to first, so a view drawn on top of an overlap wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findClickableChild(group.getChildAt(i), rawX, rawY);
                if (found != null) {
                    return found;
                }
            }
            // A non-clickable group with no clickable child under the touch gives nothing. A
            // clickable group goes on to test itself.
            if (!group.isClickable()) {
                return null;
            }
        }
        if (!view.isClickable() || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        int[] loc = new int[2];
        // Screen position is compared with the event's raw coordinates, so nesting and scrolling
        // don't throw off the test.
        view.getLocationOnScreen(loc);
        return rawX >= loc[0] && rawX < loc[0] + view.getWidth() && rawY >= loc[1] && rawY < loc[1] + view.getHeight() ? view : null;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
