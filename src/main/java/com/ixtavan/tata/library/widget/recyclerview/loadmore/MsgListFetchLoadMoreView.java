/*
 * Supplies LoadMoreView with this layout and its three status view ids. It holds no state beyond
 * the status it inherits.
 */
package com.ixtavan.tata.library.widget.recyclerview.loadmore;

import com.ixtavan.tata.library.R;

/**
 * The loading row of message lists (layout nim_msg_list_fetch_load_more).
 */
public class MsgListFetchLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.nim_msg_list_fetch_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
