/*
 * Turns a web view URL into an input stream and a MIME type. Asset paths go to the AssetManager,
 * content: URIs go to the ContentResolver and other file: URIs go to the file system. Any other
 * scheme fails with IOException. The static checks pick out asset URLs with a query, a fragment or
 * escapes, and also content: URIs.
 */
package com.callaria.noah.core;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Opens file:, asset (file:///android_asset/) and content: URIs for the web view. */
public class NoahResourceApi {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final PluginManager pluginManager;

    public NoahResourceApi(Context context, PluginManager pluginManager) {
        this.context = context;
        this.pluginManager = pluginManager;
    }

    private static boolean isAsset(Uri uri) {
        // getPath is the decoded path, so an asset URL is recognised even when its raw path holds
        // escapes.
        return "file".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith(ASSET_PREFIX);
    }

    /** An asset URL with a query, a fragment or escapes, which the web view fails to open itself. */
    public static boolean needsSpecialsInAssetUrlFix(Uri uri) {
        if (!isAsset(uri)) {
            return false;
        }
        return uri.getQuery() != null || uri.getFragment() != null || uri.getEncodedPath().contains("%");
    }

    public static boolean needsContentUrlFix(Uri uri) {
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    public OpenForReadResult openForRead(Uri uri, boolean skipThreadCheck) throws IOException {
        InputStream inputStream;
        String path = uri.getPath();
        if (isAsset(uri)) {
            inputStream = context.getAssets().open(path.substring(ASSET_PREFIX.length()));
        } else if (needsContentUrlFix(uri)) {
            inputStream = context.getContentResolver().openInputStream(uri);
        } else if ("file".equals(uri.getScheme())) {
            inputStream = new FileInputStream(path);
        } else {
            throw new IOException("Cannot read " + uri);
        }
        // A content URI takes its provider's type, while other URIs are judged by the extension of
        // the path alone. The query and fragment are not part of the path, so they never change
        // the type.
        String mimeType = needsContentUrlFix(uri) ? context.getContentResolver().getType(uri) : mimeTypeOf(path);
        return new OpenForReadResult(uri, inputStream, mimeType);
    }

    private static String mimeTypeOf(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        if ("js".equals(ext)) {
            return "text/javascript";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }

    public static final class OpenForReadResult {
        public final Uri uri;
        public final InputStream inputStream;
        public final String mimeType;

        public OpenForReadResult(Uri uri, InputStream inputStream, String mimeType) {
            this.uri = uri;
            this.inputStream = inputStream;
            this.mimeType = mimeType;
        }
    }
}
