/*
 * Fills a map and a list that the caller owns by pulling through the XML asset one event at a time
 * and reacting only to Emoticon start tags. Both collections are appended to and never cleared.
 * Calling load twice therefore repeats every entry in the list, while the map just overwrites the
 * same keys. A null context returns at once and leaves both untouched.
 */
package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 从 assets 里的表情配置 xml 读表情项：每个 &lt;Emoticon ID="" Tag="[微笑]" File="xx.png"/&gt;
 * 成为一个 Entry，图片路径为 dir + File。按 ID（没有 ID 时按 Tag）放进 map，并按顺序放进列表。
 */
public class EntryLoader {

    public static class Entry {
        public final String ID;
        public final String text;
        public final String assetPath;

        public Entry(String id, String text, String assetPath) {
            this.ID = id;
            this.text = text;
            this.assetPath = assetPath;
        }
    }

    private final Context context;
    private final String xmlPath;
    private final Map<String, Entry> map;
    private final List<Entry> list;
    private final String dir;

    public EntryLoader(Context context, String xmlPath, Map<String, Entry> map, List<Entry> list, String dir) {
        this.context = context;
        this.xmlPath = xmlPath;
        this.map = map;
        this.list = list;
        this.dir = dir;
    }

    public void load() {
        if (context == null) {
            return;
        }
        try (InputStream in = context.getAssets().open(xmlPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "Emoticon".equals(parser.getName())) {
                    String id = parser.getAttributeValue(null, "ID");
                    String tag = parser.getAttributeValue(null, "Tag");
                    String file = parser.getAttributeValue(null, "File");
                    // Tags missing Tag or File are skipped, and ID is optional. For example, two
                    // tags without ID and with the same Tag "[a]" share the map key "[a]". The
                    // later one replaces the earlier in the map, but both stay in the list.
                    if (tag != null && file != null) {
                        Entry entry = new Entry(id, tag, dir + file);
                        map.put(id != null ? id : tag, entry);
                        list.add(entry);
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
