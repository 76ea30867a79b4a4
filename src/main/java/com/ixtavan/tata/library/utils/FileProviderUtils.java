package com.ixtavan.tata.library.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils {
    /**
     * A content:// uri for the file through the app's FileProvider (authority "<package>.fileprovider").
     */
    public static Uri uriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
