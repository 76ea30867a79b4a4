/*
 * Glide bitmap transformation that circle-crops through TransformationUtils and draws a ring over
 * the crop, but only when both a positive stroke width and a non-zero color are set. Its cache
 * identity comes from the fixed ID plus stroke and strokeColor. updateDiskCacheKey feeds those
 * into the digest, and equals and hashCode compare the same two fields, so transformations with
 * identical settings share cached results.
 */
package com.ixtavan.tata.common.glide;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

/**
 * An {@link BitmapTransformation} which crops the input image into a circular {@link android.graphics.Bitmap} that fits
 * within the target size provided to
 * {@link #transform(BitmapPool, Bitmap, int, int)}, optionally drawing a stroke around it.
 */
public class CircleCropTransformation extends BitmapTransformation {

    private static final String ID =
            "com.baijiahulian.android.base.utils.transformations.CircleCropTransformation.1";
    /**
     * Encoded once with Glide's CHARSET, so every cache-key digest starts with the same bytes.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private static final int VERSION = 1;
    /**
     * Stroke width in pixels. Zero, the no-argument constructor's default, disables the ring.
     */
    private int stroke;
    /**
     * Color passed to Paint. A value of 0 also skips the ring.
     */
    private int strokeColor;

    public CircleCropTransformation() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap target = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        if (stroke > 0 && strokeColor != 0) {
            // A stroke straddles its path, so the radius is reduced by half the width to keep the
            // ring inside the bitmap. For example, outWidth 100, outHeight 80 and stroke 6 give r
            // = 40 and a circle of radius 37 centered at (40, 40), whose outer edge reaches 40.
            final int strokeRemainInset = stroke / 2;
            final float r = Math.min(outWidth, outHeight) / 2f;
            float desired = r - strokeRemainInset;
            // Drawing runs under TransformationUtils' bitmap-drawing lock. The finally block
            // releases it even if drawing throws.
            Lock lock = TransformationUtils.getBitmapDrawableLock();
            lock.lock();
            try {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeColor);
                paint.setStrokeWidth(stroke);
                final Canvas canvas = new Canvas(target);
                canvas.drawCircle(r, r, desired, paint);
                // Detaches the canvas from target before the bitmap is returned to Glide.
                canvas.setBitmap(null);
            } finally {
                lock.unlock();
            }
        }
        return target;
    }

    public CircleCropTransformation(int stroke, int strokeColor) {
        super();
        this.stroke = stroke;
        this.strokeColor = strokeColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Writes stroke and then strokeColor as two big-endian ints into an 8-byte buffer, so
        // settings that differ in either field produce different keys.
        messageDigest.update(ByteBuffer.allocate(8).putInt(stroke).putInt(strokeColor).array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleCropTransformation)) {
            return false;
        }
        CircleCropTransformation other = (CircleCropTransformation) o;
        return stroke == other.stroke && strokeColor == other.strokeColor;
    }

    @Override
    public int hashCode() {
        // Mixes the fixed seed with stroke and then strokeColor, the same fields equals compares,
        // so equal objects get equal hashes.
        return 31 * (31 * -1811398823 + stroke) + strokeColor;
    }

}
