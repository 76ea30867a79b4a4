package com.ixtavan.tata.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for the picture viewers.
 */
public class ImageUtils {

    /**
     * The file drawn over a white background (so transparent PNGs show on dark viewers); null
     * when the file is no image.
     */
    public static Bitmap drawBgForPNG(Context context, String path) {
        Bitmap src = BitmapFactory.decodeFile(path);
        return src == null ? null : drawBgForPNG(context, src, true);
    }

    /**
     * The bitmap drawn over a white background; recycleSource frees the given bitmap afterwards.
     */
    public static Bitmap drawBgForPNG(Context context, Bitmap src, boolean recycleSource) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, 0, 0, null);
        if (recycleSource) {
            src.recycle();
        }
        return out;
    }

    /**
     * The scale that makes the image fill the screen's width (1 when its size can't be read).
     */
    public static float getImageScale(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0) {
            return 1f;
        }
        return context.getResources().getDisplayMetrics().widthPixels / (float) options.outWidth;
    }

    /**
     * A drawable from an image in the app's assets; null when there is none.
     */
    public static Drawable assets2Drawable(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            return null;
        }
    }
}
