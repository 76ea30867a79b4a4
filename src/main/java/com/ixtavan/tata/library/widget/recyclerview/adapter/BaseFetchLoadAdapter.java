/*
 * Keeps a list of items and maps data indexes to adapter positions by adding getHeaderLayoutCount,
 * which is 1 only while the fetch row shows. When a paging row is bound in its default state, it
 * is marked loading and the matching listener call is posted to the RecyclerView. The caller's
 * complete, end or fail call then adds data, sets that row's status and refreshes or removes the
 * row. A tap on a failed row puts it back to default and rebinds it, which sends a new request.
 * setNewData reopens both ends that still have a listener.
 */
package com.ixtavan.tata.library.widget.recyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;
import com.ixtavan.tata.library.widget.recyclerview.loadmore.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list adapter. Rows: [fetch-more row][data...][load-more row]. The fetch-more row (older
 * data, at the top) shows while a fetch listener and view are set and fetching has not ended; the
 * load-more row likewise at the bottom. Binding such a row asks its listener for the next page;
 * the caller answers with fetchMoreComplete/End/Failed or loadMoreComplete/End/Fail.
 */
public abstract class BaseFetchLoadAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> implements IRecyclerView {

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    /**
     * View types of the two paging rows. Values from getDefItemViewType must differ from both, or
     * data rows would be built as paging rows.
     */
    protected static final int FETCHING_VIEW = 0x00000222;
    protected static final int LOADING_VIEW = 0x00000111;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected RecyclerView mRecyclerView;
    /**
     * True while the list scrolls, set by the scroll listener and passed to convert. It stays
     * false when no RecyclerView was given.
     */
    private boolean isScrolling;

    private LoadMoreView mFetchMoreView;
    private LoadMoreView mLoadMoreView;
    private RequestFetchMoreListener mFetchMoreListener;
    private RequestLoadMoreListener mLoadMoreListener;
    /**
     * Paging switches for each end. Each is turned on by setting a listener or by setNewData, and
     * turned off by an end call or by a null listener.
     */
    private boolean mFetchMoreEnable;
    private boolean mLoadMoreEnable;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        mRecyclerView = recyclerView;
        mLayoutResId = layoutResId;
        // A null list becomes an empty ArrayList. A list that is passed in is kept and changed in
        // place by the add and remove methods.
        mData = data == null ? new ArrayList<T>() : data;
        // Without a RecyclerView, mContext and mLayoutInflater stay null, and listener requests
        // run at once instead of being posted.
        if (recyclerView != null) {
            mContext = recyclerView.getContext();
            mLayoutInflater = LayoutInflater.from(mContext);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                    isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
                }
            });
        }
    }

    protected abstract void convert(K helper, T item, int position, boolean isScrolling);

    // ---- data ----

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public int getDataSize() {
        return mData.size();
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        // New data reopens paging at each end that still has a listener, and both paging rows go
        // back to default, so the next bind of each row asks for a page again.
        if (mFetchMoreListener != null) {
            mFetchMoreEnable = true;
        }
        if (mLoadMoreListener != null) {
            mLoadMoreEnable = true;
        }
        resetStatus(mFetchMoreView);
        resetStatus(mLoadMoreView);
        notifyDataSetChanged();
    }

    public void appendData(T data) {
        mData.add(data);
        // The new item's adapter position. With the fetch row showing and 4 items after the add,
        // this is 1 + 4 - 1 = 4.
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    public void appendData(List<T> data) {
        // Read before addAll, so it is the position just past the old last item.
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void add(int position, T item) {
        mData.add(position, item);
        // position is a data index, so the insert is reported shifted past the fetch row.
        notifyItemInserted(position + getHeaderLayoutCount());
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the item at this data position and hands it to onRemove.
     */
    public void remove(int position) {
        // The item is removed and reported before onRemove runs, so the hook sees the list without
        // it.
        T item = mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        onRemove(item);
    }

    protected void onRemove(T item) {
    }

    public void notifyDataItemChanged(int dataIndex) {
        notifyItemChanged(dataIndex + getHeaderLayoutCount());
    }

    @Override
    public int getHeaderLayoutCount() {
        return getFetchMoreViewCount();
    }

    public int getFetchMoreViewCount() {
        return isFetchRowShown() ? 1 : 0;
    }

    /**
     * With empty data this points before the data: -1, or 0 (the fetch row) when that row shows.
     */
    public int getBottomDataPosition() {
        return getHeaderLayoutCount() + mData.size() - 1;
    }

    // ---- fetch more (top) ----

    public void setFetchMoreView(LoadMoreView fetchMoreView) {
        mFetchMoreView = fetchMoreView;
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        mFetchMoreListener = listener;
        // A listener turns fetching on. Null turns it off, which also hides the row.
        mFetchMoreEnable = listener != null;
    }

    public void fetchMoreComplete(List<T> newData) {
        // Older items are inserted below the fetch row, which stays at position 0 and is redrawn
        // in its default look.
        prepend(newData);
        setStatus(mFetchMoreView, LoadMoreView.STATUS_DEFAULT);
        if (isFetchRowShown()) {
            // The status is stored on the view even when the row is hidden. Only a shown row is
            // redrawn.
            notifyItemChanged(0);
        }
    }

    /**
     * The last page of older data: prepends it and stops fetching; gone hides the row, else it
     * shows the end state.
     */
    public void fetchMoreEnd(List<T> newData, boolean gone) {
        prepend(newData);
        // The row is already hidden, so fetching is just switched off and there is nothing to
        // report.
        if (!isFetchRowShown()) {
            mFetchMoreEnable = false;
            return;
        }
        if (gone) {
            // The flag is cleared before the removal is reported, so getItemCount no longer counts
            // the row when RecyclerView checks it.
            mFetchMoreEnable = false;
            notifyItemRemoved(0);
        } else {
            setStatus(mFetchMoreView, LoadMoreView.STATUS_END);
            notifyItemChanged(0);
        }
    }

    public void fetchMoreFailed() {
        setStatus(mFetchMoreView, LoadMoreView.STATUS_FAIL);
        if (isFetchRowShown()) {
            notifyItemChanged(0);
        }
    }

    private void prepend(List<T> newData) {
        if (newData == null || newData.isEmpty()) {
            return;
        }
        mData.addAll(0, newData);
        // Inserted after the fetch row: at position 1 when it shows, else at 0.
        notifyItemRangeInserted(getHeaderLayoutCount(), newData.size());
    }

    private boolean isFetchRowShown() {
        // All three must hold. Setting only the view, or a listener without a view, shows no row.
        return mFetchMoreEnable && mFetchMoreListener != null && mFetchMoreView != null;
    }

    // ---- load more (bottom) ----

    public void setLoadMoreView(LoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadMoreListener = listener;
        mLoadMoreEnable = listener != null;
    }

    public void loadMoreComplete(List<T> newData) {
        append(newData);
        setStatus(mLoadMoreView, LoadMoreView.STATUS_DEFAULT);
        if (isLoadRowShown()) {
            notifyItemChanged(getLoadRowPosition());
        }
    }

    /**
     * The last page of newer data: appends it and stops loading; gone hides the row, else it
     * shows the end state.
     */
    public void loadMoreEnd(List<T> newData, boolean gone) {
        append(newData);
        if (!isLoadRowShown()) {
            mLoadMoreEnable = false;
            return;
        }
        // Read after append, because the row sits just after the data. For example, with no fetch
        // row and 10 items, the row is at 10.
        int row = getLoadRowPosition();
        if (gone) {
            mLoadMoreEnable = false;
            notifyItemRemoved(row);
        } else {
            setStatus(mLoadMoreView, LoadMoreView.STATUS_END);
            notifyItemChanged(row);
        }
    }

    public void loadMoreFail() {
        setStatus(mLoadMoreView, LoadMoreView.STATUS_FAIL);
        if (isLoadRowShown()) {
            notifyItemChanged(getLoadRowPosition());
        }
    }

    private void append(List<T> newData) {
        if (newData != null && !newData.isEmpty()) {
            appendData(newData);
        }
    }

    private boolean isLoadRowShown() {
        return mLoadMoreEnable && mLoadMoreListener != null && mLoadMoreView != null;
    }

    private int getLoadRowPosition() {
        return getHeaderLayoutCount() + mData.size();
    }

    private static void setStatus(LoadMoreView view, int status) {
        if (view != null) {
            view.setLoadMoreStatus(status);
        }
    }

    private static void resetStatus(LoadMoreView view) {
        setStatus(view, LoadMoreView.STATUS_DEFAULT);
    }

    // ---- rows ----

    @Override
    public int getItemCount() {
        // With both rows showing and 3 items, this is 1 + 3 + 1 = 5.
        return getHeaderLayoutCount() + mData.size() + (isLoadRowShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        // Positions below the header are the fetch row. Positions past the data can only be the
        // load row, because getItemCount includes it only while it shows.
        if (position < header) {
            return FETCHING_VIEW;
        }
        int dataPosition = position - header;
        if (dataPosition < mData.size()) {
            return getDefItemViewType(dataPosition);
        }
        return LOADING_VIEW;
    }

    protected int getDefItemViewType(int dataPosition) {
        return 0;
    }

    /** The paging rows are plain rows: subclasses that build their own rows in createBaseViewHolder don't get them. */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == FETCHING_VIEW) {
            // This type only appears while isFetchRowShown holds, and that needs mFetchMoreView to
            // be set. The same holds for the load row below.
            return (K) new BaseViewHolder(getItemView(mFetchMoreView.getLayoutId(), parent));
        }
        if (viewType == LOADING_VIEW) {
            return (K) new BaseViewHolder(getItemView(mLoadMoreView.getLayoutId(), parent));
        }
        return onCreateDefViewHolder(parent, viewType);
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(getItemView(mLayoutResId, parent));
    }

    protected View getItemView(int layoutResId, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        // Chooses by the holder's own view type instead of working it out again from the position.
        int viewType = holder.getItemViewType();
        if (viewType == FETCHING_VIEW) {
            bindPagingRow(holder, mFetchMoreView, true);
        } else if (viewType == LOADING_VIEW) {
            bindPagingRow(holder, mLoadMoreView, false);
        } else {
            // Subtracting the header gives the data index. With the fetch row showing, adapter
            // position 3 is item 2.
            convert(holder, mData.get(position - getHeaderLayoutCount()), position, isScrolling);
        }
    }

    private void bindPagingRow(K holder, final LoadMoreView view, final boolean fetch) {
        view.convert(holder);
        // Tap to retry: only a failed row reacts. It goes back to default and is rebound, which
        // runs this method again and sends a request.
        holder.itemView.setOnClickListener(v -> {
            if (view.getLoadMoreStatus() == LoadMoreView.STATUS_FAIL) {
                view.setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT);
                notifyItemChanged(fetch ? 0 : getLoadRowPosition());
            }
        });
        // Only a row in the default state sends a request. Rebinding a loading, failed or ended
        // row just shows its state, so there are no duplicate requests.
        if (view.getLoadMoreStatus() != LoadMoreView.STATUS_DEFAULT) {
            return;
        }
        view.setLoadMoreStatus(LoadMoreView.STATUS_LOADING);
        Runnable request = () -> {
            // The listener is checked when the request runs, since it may have been removed after
            // the bind.
            if (fetch && mFetchMoreListener != null) {
                mFetchMoreListener.onFetchMoreRequested();
            } else if (!fetch && mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMoreRequested();
            }
        };
        if (mRecyclerView != null) {
            // Posted so the listener runs after the bind returns, outside RecyclerView's layout
            // pass, where adapter changes are not allowed.
            mRecyclerView.post(request);
        } else {
            request.run();
        }
    }
}
