/*
 * Static emoji registry that loads its entries lazily on first use and turns emoji text into
 * drawables backed by a shared bitmap cache. ensureLoaded has EntryLoader read the emoji XML into
 * the entry list and map, then indexes that list by text. Every public lookup calls ensureLoaded
 * first.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.netease.nim.uikit.api.NimUIKit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认表情：从 assets/emoji/emoji.xml 读入，按表情文字（如 [微笑]）取图。
 */
public class EmojiManager {

    private static final String EMOT_DIR = "emoji/default/";
    private static final String XML_PATH = "emoji/emoji.xml";

    private static final List<EntryLoader.Entry> defaultEntries = new ArrayList<>();
    private static final Map<String, EntryLoader.Entry> loaded = new HashMap<>();
    private static final Map<String, EntryLoader.Entry> text2entry = new HashMap<>();
    /**
     * Bounded by count: it holds at most 64 decoded bitmaps, keyed by asset path.
     */
    private static final LruCache<String, Bitmap> drawableCache = new LruCache<>(64);
    private static boolean isLoaded;

    private static synchronized void ensureLoaded() {
        // Without a UIKit context nothing is marked loaded, so the next call retries. Until then,
        // lookups see empty data and return empty lists or null.
        if (isLoaded || NimUIKit.getContext() == null) {
            return;
        }
        new EntryLoader(NimUIKit.getContext(), XML_PATH, loaded, defaultEntries, EMOT_DIR).load();
        for (EntryLoader.Entry entry : defaultEntries) {
            // Duplicate texts keep the last entry in list order.
            text2entry.put(entry.text, entry);
        }
        isLoaded = true;
    }

    public static List<EntryLoader.Entry> getDefaultEntries() {
        ensureLoaded();
        // Returns the shared list itself, not a copy.
        return defaultEntries;
    }

    public static List<String> getAllEmojiList() {
        ensureLoaded();
        List<String> texts = new ArrayList<>();
        for (EntryLoader.Entry entry : defaultEntries) {
            texts.add(entry.text);
        }
        return texts;
    }

    public static String getDisplayText(int index) {
        ensureLoaded();
        return index >= 0 && index < defaultEntries.size() ? defaultEntries.get(index).text : null;
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        String text = getDisplayText(index);
        return text == null ? null : getDrawable(context, text);
    }

    /** 表情文字对应的图片；不是表情时返回 null */
    public static Drawable getDrawable(Context context, String text) {
        ensureLoaded();
        EntryLoader.Entry entry = text2entry.get(text);
        if (entry == null) {
            return null;
        }
        Bitmap bitmap = drawableCache.get(entry.assetPath);
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(entry.assetPath)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
            // A failed open or decode returns null without caching anything, so the next call
            // tries again.
            if (bitmap == null) {
                return null;
            }
            drawableCache.put(entry.assetPath, bitmap);
        }
        // Each call wraps the cached bitmap in a new drawable, so callers can set bounds
        // independently while sharing the same pixels.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
