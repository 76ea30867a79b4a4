/*
 * Shares one static watermark drawable among views held by weak references. Registering a view
 * applies the current drawable, if any. Setting new content rebuilds the drawable and reapplies it
 * to every registered view still alive. Entries are never removed from the list here.
 */
package com.ixtavan.tata.common.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WaterMarkUtil {
    private static BitmapDrawable waterMarkDrawable;

    private static final List<WeakReference<View>> views = new ArrayList<>();

    private static String markContent = "";

    public WaterMarkUtil() {

    }

    public static void setWaterMarkBg(View view) {
        // The view is recorded even when no drawable exists yet, so a later setWaterMarkConfig
        // still reaches it.
        views.add(new WeakReference<>(view));

        if (waterMarkDrawable != null) {
            view.setBackground(waterMarkDrawable);
        }
    }

    public static void setWaterMarkConfig(Context context, String content) {
        Blog.d("WaterMarkConfig", "setWaterMarkConfig() called with: context = [" + context + "]" +
                ", content = [" + content + "]");
        // Empty content keeps the previous content and drawable, so a refresh before any config
        // does nothing.
        if (StringUtil.isEmpty(content)) {
            return;
        }
        markContent = content;

        // This can be null if building failed, which clears the backgrounds below.
        waterMarkDrawable = new WaterMarkDrawable().createWaterMarkDrawable(context, markContent);

        for (WeakReference<View> v : views) {
            if (v != null) {
                View view = v.get();
                if (view != null) {
                    view.setBackground(waterMarkDrawable);
                }
            }
        }
    }

    public static void refreshWaterMark(Context context) {
        //刷新水印
        setWaterMarkConfig(context, markContent);
    }

}
