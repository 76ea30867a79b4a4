/*
 * Puts an inner AdapterWrapper between the caller's adapter and RecyclerView. The wrapper forwards
 * counts, view types, ids and lifecycle calls to the original adapter, and it passes on the
 * original's change events with the same positions. When a menu creator is set and swiping is on,
 * the wrapper moves each new row into an inflated SwipeMenuLayout and points the holder at that
 * layout. The settings fields are read when a holder is created and each time it is bound. Set the
 * creator and the enabled flag before setAdapter so every row is built the same way, because a row
 * that already exists keeps the shape it was created with.
 */
package com.ixtavan.tata.library.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A RecyclerView whose rows can slide open to swipe menus (made per row by the SwipeMenuCreator)
 * and report taps to an OnItemClickListener. The adapter given is wrapped; getOriginAdapter
 * returns it.
 */
public class SwipeRecyclerView extends RecyclerView {
    /**
     * Read in onCreateViewHolder to decide whether a row gets wrapped, and in payload binding to
     * fill the left and right menus of each wrapped row.
     */
    private SwipeMenuCreator swipeMenuCreator;
    private OnItemMenuClickListener onItemMenuClickListener;
    private OnItemClickListener onItemClickListener;
    /**
     * Defaults to true. When false, new rows come back unwrapped even if a creator is set.
     */
    private boolean swipeItemMenuEnabled = true;
    /**
     * The adapter as the caller gave it, kept because getAdapter returns the wrapper. It is null
     * after setAdapter(null).
     */
    private Adapter originAdapter;

    public SwipeRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        swipeMenuCreator = creator;
    }

    public void setOnItemMenuClickListener(OnItemMenuClickListener listener) {
        onItemMenuClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSwipeItemMenuEnabled(boolean enabled) {
        swipeItemMenuEnabled = enabled;
    }

    public Adapter getOriginAdapter() {
        return originAdapter;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        originAdapter = adapter;
        // A null adapter is passed straight through, so no wrapper is built around nothing. Each
        // call makes a new wrapper, and that wrapper registers a new observer on the given
        // adapter.
        super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
    }

    /**
     * Reflective handle on ViewHolder.itemView, looked up once when the class loads. It lets a
     * holder be pointed at the swipe layout that now contains its original row view.
     */
    private static final Field ITEM_VIEW;

    static {
        try {
            ITEM_VIEW = ViewHolder.class.getDeclaredField("itemView");
            ITEM_VIEW.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // A missing field fails at class load instead of on the first wrapped row.
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class AdapterWrapper extends Adapter<ViewHolder> {
        private final Adapter origin;

        AdapterWrapper(Adapter origin) {
            this.origin = origin;
            // Copies stable-id mode from the original because getItemId forwards to it. It must be
            // set here, before any observer is registered, because RecyclerView refuses to change
            // it after that.
            setHasStableIds(origin.hasStableIds());
            // Passes every change the original reports on to this wrapper's own observers at the
            // same positions, since the two adapters' rows match one to one.
            origin.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start, count);
                }

                @Override
                public void onItemRangeChanged(int start, int count, @Nullable Object payload) {
                    notifyItemRangeChanged(start, count, payload);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    // Splits a range move into single moves. For example, from 2 to 5 with count 3
                    // sends 2→5, 3→6 and 4→7.
                    for (int i = 0; i < count; i++) {
                        notifyItemMoved(from + i, to + i);
                    }
                }
            });
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = origin.onCreateViewHolder(parent, viewType);
            // With no creator, or with swiping off, the row stays exactly as the original adapter
            // built it.
            if (swipeMenuCreator == null || !swipeItemMenuEnabled) {
                return holder;
            }
            SwipeMenuLayout layout = (SwipeMenuLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.x_recycler_view_item, parent, false);
            FrameLayout contentFrame = layout.findViewById(R.id.swipe_content);
            // Moves the original row view into the swipe_content frame of the inflated layout.
            contentFrame.addView(holder.itemView);
            try {
                // Replaces the holder's itemView so RecyclerView adds, measures and recycles the
                // swipe layout as the row. The original view can still be reached as a descendant
                // of that layout.
                ITEM_VIEW.set(holder, layout);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // RecyclerView binds through the payload overload below, so menus and click handling
            // are set up there. This overload only forwards.
            origin.onBindViewHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            View itemView = holder.itemView;
            // Only rows wrapped at creation get menus. New SwipeMenu objects are made and filled
            // on every bind, so a recycled row shows the menus for its new position.
            if (itemView instanceof SwipeMenuLayout) {
                SwipeMenu left = new SwipeMenu();
                SwipeMenu right = new SwipeMenu();
                swipeMenuCreator.onCreateMenu(left, right, position);
                ((SwipeMenuLayout) itemView).bind(left, right, holder, onItemMenuClickListener);
            }
            if (onItemClickListener != null) {
                // The position is read at tap time, not captured at bind, so it stays correct
                // after inserts or removals above the row.
                itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder.getAdapterPosition()));
            }
            // The original adapter binds last. When the row is wrapped, the holder's itemView is
            // already the swipe layout at this point.
            origin.onBindViewHolder(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return origin.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return origin.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return origin.getItemId(position);
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            origin.onViewRecycled(holder);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            origin.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            origin.onViewDetachedFromWindow(holder);
        }
    }
}
