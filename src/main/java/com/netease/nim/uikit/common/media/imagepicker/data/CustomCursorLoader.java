/*
 * CursorLoader that runs one page of a query through ContentResolver's Bundle query arguments
 * instead of a sort-order string, so the limit and offset are requested from the provider. The
 * constructor still passes a sortColumn + sortDirection order to the superclass but keeps every
 * argument itself, because loadInBackground rebuilds the whole query from these fields.
 */
package com.netease.nim.uikit.common.media.imagepicker.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;

/**
 * 带分页（limit/offset）的 CursorLoader，按 sortColumn 与方向排序。
 */
public class CustomCursorLoader extends CursorLoader {

    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortColumn;
    private final String sortDirection;
    private final int limit;
    private final int offset;

    public CustomCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
                              String sortColumn, String sortDirection, int limit, int offset) {
        // e.g. sortColumn "date_added" with "DESC" gives the order string "date_added DESC".
        super(context, uri, projection, selection, selectionArgs, sortColumn + " " + sortDirection);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortColumn = sortColumn;
        this.sortDirection = sortDirection;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public Cursor loadInBackground() {
        Bundle args = new Bundle();
        args.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        args.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        args.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{sortColumn});
        // Any direction other than "DESC", compared ignoring case and including null, sorts
        // ascending.
        args.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, "DESC".equalsIgnoreCase(sortDirection)
                ? ContentResolver.QUERY_SORT_DIRECTION_DESCENDING : ContentResolver.QUERY_SORT_DIRECTION_ASCENDING);
        // With limit 40 and offset 80 the provider is asked for rows 81 to 120 in sort order.
        args.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
        args.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
        Cursor cursor = getContext().getContentResolver().query(uri, projection, args, null);
        if (cursor != null) {
            // getCount makes the cursor run its query now, on the loader's background thread,
            // rather than later on the main thread when it is first read.
            cursor.getCount();
        }
        return cursor;
    }
}
