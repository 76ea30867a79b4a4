package com.ixtavan.tata.library.widget.recyclerview.adapter;

/**
 * An adapter whose rows may start with header rows before its data.
 */
public interface IRecyclerView {
    int getHeaderLayoutCount();
}
