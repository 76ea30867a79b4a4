package com.ixtavan.tata.library.widget.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.widget.recyclerview.holder.BaseViewHolder;

import java.util.List;

/**
 * A paged adapter whose rows all use one layout; subclasses bind a row in convert.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends BaseFetchLoadAdapter<T, K> {

    public BaseQuickAdapter(RecyclerView recyclerView, int layoutResId, List<T> data) {
        super(recyclerView, layoutResId, data);
    }
}
