// Stand-in for uCrop: starts the crop screen for a source and destination and reads its result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Aspect-ratio setters such as withAspectRatio, which uCrop offers, are not in this stub.
 */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_INPUT = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_WIDTH = "com.yalantis.ucrop.ImageWidth";
    static final String EXTRA_HEIGHT = "com.yalantis.ucrop.ImageHeight";
    static final String EXTRA_RATIO = "com.yalantis.ucrop.CropAspectRatio";

    private final Intent intent = new Intent();
    private final Bundle extras = new Bundle();

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT, source);
        extras.putParcelable(EXTRA_OUTPUT, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        intent.setClass(activity, UCropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static int getOutputImageWidth(Intent result) {
        return result.getIntExtra(EXTRA_WIDTH, -1);
    }

    public static int getOutputImageHeight(Intent result) {
        return result.getIntExtra(EXTRA_HEIGHT, -1);
    }

    public static float getOutputCropAspectRatio(Intent result) {
        return result.getFloatExtra(EXTRA_RATIO, 0f);
    }

    public static class Options {
        static final String MAX_W = "com.yalantis.ucrop.MaxSizeX";
        static final String MAX_H = "com.yalantis.ucrop.MaxSizeY";
        static final String FORMAT = "com.yalantis.ucrop.CompressionFormatName";
        static final String QUALITY = "com.yalantis.ucrop.CompressionQuality";
        static final String TITLE = "com.yalantis.ucrop.UcropToolbarTitleText";
        final Bundle bundle = new Bundle();

        /**
         * These five setters have empty bodies and change nothing here; in uCrop they set the
         * toolbar and status bar colours, hide the bottom controls, allow free-style cropping and
         * choose the gestures of its crop screen.
         */
        public void setHideBottomControls(boolean hide) {}
        public void setToolbarColor(int color) {}
        public void setStatusBarColor(int color) {}
        public void setFreeStyleCropEnabled(boolean enabled) {}
        public void setAllowedGestures(int scale, int rotate, int aspectRatio) {}

        public void withMaxResultSize(int width, int height) {
            bundle.putInt(MAX_W, width);
            bundle.putInt(MAX_H, height);
        }

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(QUALITY, quality);
        }

        public void setToolbarTitle(String title) {
            bundle.putString(TITLE, title);
        }
    }
}
