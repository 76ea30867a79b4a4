/*
 * Builds asset file URIs for bundled stickers through one shared instance created when the class
 * loads.
 */
package com.netease.nim.uikit.business.session.emoji;

/**
 * 内置贴图：assets/sticker/&lt;分类&gt;/&lt;名字&gt; 下的图片。
 */
public class StickerManager {

    private static final StickerManager instance = new StickerManager();

    public static StickerManager getInstance() {
        return instance;
    }

    /** 贴图的地址；名字没有扩展名时按 mimeType 补上 */
    public String getStickerUri(String catalog, String chartlet, String mimeType) {
        String name = chartlet;
        // A name with no dot gets ".gif" for "image/gif" and ".png" for any other mimeType, so
        // "smile" becomes "smile.png".
        if (name != null && !name.contains(".")) {
            name = name + ("image/gif".equals(mimeType) ? ".gif" : ".png");
        }
        return "file:///android_asset/sticker/" + catalog + "/" + name;
    }
}
