/*
 * Decoding runs in two passes. A bounds-only pass reads the size, sampleSize picks a power-of-two
 * reduction from it, and a second pass decodes at that reduction. extractThumbnail writes a video
 * frame into a file from AttachmentStore.create and removes the file if compression fails.
 */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.netease.nim.uikit.common.util.file.AttachmentStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 位图解码：只读尺寸、按目标尺寸采样解码、取视频首帧。
 */
public class BitmapDecoder {

    /** 图片宽高 [width, height]，读不出时为 [0, 0] */
    public static int[] decodeBound(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Fills only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        if (file != null && file.exists()) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        // BitmapFactory sets the sizes to -1 when decoding fails, so taking the max with 0 turns
        // that into 0.
        return new int[]{Math.max(0, options.outWidth), Math.max(0, options.outHeight)};
    }

    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // If the bounds pass fails, the sizes are -1 and the sample stays 1.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeSampled(InputStream is, int width, int height) {
        BufferedInputStream in = new BufferedInputStream(is);
        // Marks the start with an unlimited read limit so the stream can be rewound after the
        // bounds pass. The buffer may grow to hold every byte read during that pass.
        in.mark(Integer.MAX_VALUE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        try {
            // If rewinding fails, the full decode cannot start from the first byte, so null is
            // returned.
            in.reset();
        } catch (Exception e) {
            return null;
        }
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
        int sample = 1;
        // A non-positive target size means no reduction.
        if (width <= 0 || height <= 0) {
            return sample;
        }
        // Doubles while the halved image still meets both targets. For 4000x3000 with a 1280x1280
        // target, 2 gives 2000x1500 (passes) and 4 gives 1000x750 (fails), so the sample is 2. The
        // result is never smaller than the target unless the source already is.
        while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    /** 取视频首帧存为 jpeg 缩略图 */
    public static boolean extractThumbnail(String videoPath, String thumbPath) {
        // An existing thumbnail file counts as success, and nothing is decoded.
        if (AttachmentStore.isFileExist(thumbPath)) {
            return true;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return false;
            }
            File target = AttachmentStore.create(thumbPath);
            if (target == null) {
                return false;
            }
            boolean ok = false;
            try (OutputStream out = new FileOutputStream(target)) {
                // JPEG at quality 80. ok stays false if compress throws or returns false.
                ok = frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                if (!ok) {
                    // Removes the empty or half-written file so the existence check above does not
                    // accept it next time.
                    target.delete();
                }
            }
            return ok;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // release runs on every path, and its own exceptions are swallowed so they cannot
                // replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
