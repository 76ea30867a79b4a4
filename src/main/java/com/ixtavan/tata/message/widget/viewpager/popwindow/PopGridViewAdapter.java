/*
 * Supplies one centred text label for each operation in the long-press message popup grid, built
 * from a list of GridViewItem that the caller owns. Labels come from each item's name field, and
 * item ids come from each item's id field.
 */
package com.ixtavan.tata.message.widget.viewpager.popwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 消息长按弹窗里的操作格子，每格显示一个操作名
 */
public class PopGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<GridViewItem> items;

    public PopGridViewAdapter(Context context, List<GridViewItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridViewItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's own id field rather than its position, so ids stay the same
        // when the list is reordered.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. Otherwise a new label is created
        // in code with no layout file.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(items.get(position).name);
        return textView;
    }
}
