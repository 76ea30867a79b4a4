/*
 * Holds the quick-comment emoji table as a lazily created singleton. The first getInstance call
 * builds the instance, whose constructor fills two static collections from the comment XML through
 * EntryLoader; later calls only read them.
 */
package com.netease.nim.uikit.business.session.quickcomment;

import android.content.Context;
import android.util.ArrayMap;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;

import java.util.ArrayList;
import java.util.List;

public class QuickCommentDataManager {
    private static QuickCommentDataManager instance;
    private final static String DIR = "emoji/";

    public static QuickCommentDataManager getInstance() {
        if (instance == null) {
            instance = new QuickCommentDataManager();
        }
        return instance;
    }

    private QuickCommentDataManager() {
        // Clearing both static collections first means they hold only what this one load adds.
        text2entry.clear();
        defaultEntries.clear();
        loadData();
    }

    private final static ArrayMap<String, com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry> text2entry = new ArrayMap<>();

    private final static List<com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry> defaultEntries = new ArrayList<>();

    private void loadData() {
        Context context = NimUIKit.getContext();
        // EntryLoader fills text2entry and defaultEntries in place from the comment XML, with DIR
        // passed alongside.
        new EntryLoader(context, "emoji/comment.xml", text2entry, defaultEntries, DIR).load();
    }

    public com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry getEmojiListById(String text) {
        // Returns null when nothing was loaded under this text key.
        return text2entry.get(text);
    }

    public List<com.netease.nim.uikit.business.session.emoji.EntryLoader.Entry> getDefaultEntries() {
        // Returns the shared static list itself, so a caller's changes are seen by every other
        // caller.
        return defaultEntries;
    }
}
