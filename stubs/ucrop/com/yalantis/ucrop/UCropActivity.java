// Stand-in for uCrop's crop screen: without its gesture UI, it takes the whole image as the crop, scales it to
// fit the maximum result size, writes it to the destination in the chosen format and returns size and ratio.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finishes at once without showing a screen. It writes the whole image to the destination, scaled
 * down to fit the maximum result size and never up. uCrop instead lets the user choose the crop
 * with gestures first.
 */
public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri source = in.getParcelableExtra(UCrop.EXTRA_INPUT);
        Uri dest = in.getParcelableExtra(UCrop.EXTRA_OUTPUT);
        try {
            Bitmap bitmap;
            try (InputStream is = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            if (bitmap == null) throw new IllegalArgumentException("cannot decode " + source);
            int maxW = in.getIntExtra(UCrop.Options.MAX_W, 0), maxH = in.getIntExtra(UCrop.Options.MAX_H, 0);
            float scale = 1f;
            if (maxW > 0 && maxH > 0) {
                scale = Math.min(1f, Math.min(maxW / (float) bitmap.getWidth(), maxH / (float) bitmap.getHeight()));
            }
            Bitmap out = scale < 1f ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
            String fmt = in.getStringExtra(UCrop.Options.FORMAT);
            Bitmap.CompressFormat format = fmt == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(fmt);
            try (OutputStream os = getContentResolver().openOutputStream(dest)) {
                out.compress(format, in.getIntExtra(UCrop.Options.QUALITY, 90), os);
            }
            Intent result = new Intent();
            result.putExtra(UCrop.EXTRA_OUTPUT, dest);
            result.putExtra(UCrop.EXTRA_WIDTH, out.getWidth());
            result.putExtra(UCrop.EXTRA_HEIGHT, out.getHeight());
            result.putExtra(UCrop.EXTRA_RATIO, out.getWidth() / (float) out.getHeight());
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }
}
