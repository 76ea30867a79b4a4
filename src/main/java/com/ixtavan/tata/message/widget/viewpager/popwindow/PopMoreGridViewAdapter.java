/*
 * Supplies one image cell for each quick emoji entry in the popup's "more" grid. Each drawable is
 * looked up through EmojiManager using the entry's text, and item ids are simply list positions.
 */
package com.ixtavan.tata.message.widget.viewpager.popwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.nim.uikit.business.session.emoji.EmojiManager;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;

import java.util.List;

/**
 * 消息长按弹窗“更多”里的快捷表情格子
 */
public class PopMoreGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final List<EntryLoader.Entry> entries;

    public PopMoreGridViewAdapter(Context context, List<EntryLoader.Entry> entries) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public EntryLoader.Entry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // There is no stable id for an entry, so its position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView. Otherwise a new ImageView is
        // created.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // The entry's text is the key for the emoji drawable.
        imageView.setImageDrawable(EmojiManager.getDrawable(context, entries.get(position).text));
        return imageView;
    }
}
