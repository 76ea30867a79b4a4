/*
 * Holds the status of one paging row and, on convert, shows the sub-view that matches it while
 * hiding the other two. Subclasses supply the layout and the three view ids.
 */
package com.ixtavan.tata.library.widget.recyclerview.loadmore;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;

/**
 * The row shown at an end of a paged list: loading, failed or no more data.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    /**
     * Starts at default so the first bind of the row sends a request.
     */
    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        // Default also shows the loading view, because binding a default row starts a request
        // straight away.
        holder.setVisible(getLoadingViewId(), loadMoreStatus == STATUS_LOADING || loadMoreStatus == STATUS_DEFAULT);
        holder.setVisible(getLoadFailViewId(), loadMoreStatus == STATUS_FAIL);
        holder.setVisible(getLoadEndViewId(), loadMoreStatus == STATUS_END);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
