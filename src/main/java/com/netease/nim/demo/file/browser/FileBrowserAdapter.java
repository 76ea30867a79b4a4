/*
 * Lists files and folders as text rows, each showing its name and, for files only, a type icon on
 * the left. Each row checks its path on disk to see whether it is a folder, and uses the name's
 * extension to pick the icon.
 */
package com.netease.nim.demo.file.browser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.nim.demo.file.FileIcons;

import java.io.File;
import java.util.List;

/**
 * 文件浏览列表：每行一个文件（或文件夹），显示类型图标与文件名。
 */
public class FileBrowserAdapter extends BaseAdapter {

    private final Context context;
    private final List<FileManagerItem> items;

    public FileBrowserAdapter(Context context, List<FileManagerItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileManagerItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        FileManagerItem item = getItem(position);
        view.setText(item.getName());
        // Directories get 0, which clears any icon left from a recycled row. Files are classified
        // by the name's extension rather than the path, so "notes.txt" gets the txt icon. This
        // check touches the file system for each bound row.
        int icon = new File(item.getPath()).isDirectory() ? 0 : FileIcons.smallIcon(item.getName());
        // Every call sets the icon, so recycled rows never keep the previous row's drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        return view;
    }

    /**
     * An immutable name and path pair. The name is what is shown, and the path is used only for
     * the directory check.
     */
    public static class FileManagerItem {
        private final String name;
        private final String path;

        public FileManagerItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }
    }
}
