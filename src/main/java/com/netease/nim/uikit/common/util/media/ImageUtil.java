/*
 * Most operations follow one path: decode with BitmapDecoder.decodeSampled, optionally scale
 * further, compress with save into a file created by AttachmentStore, and report failure as null
 * or false. Target folders come from StorageUtil by StorageType, and temp names use
 * System.nanoTime. Send-ready images are moved to a name made from the md5 of their compressed
 * bytes, so identical output lands on the same path. getThumbnailDisplaySize is pure arithmetic
 * with no file access.
 */
package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 图片处理：缩略图尺寸、压缩、旋转、缩略图文件。
 */
public class ImageUtil {

    /** 发送前压缩图片的最长边 */
    private static final int MAX_SEND_EDGE = 1280;
    /**
     * decodeSampled treats this edge as a minimum. The saved thumbnail is therefore at least this
     * size on each side when the source is, and it is not scaled down further.
     */
    private static final int THUMB_EDGE = 350;
    /**
     * Quality for thumbnails and md5-named files. PNG compression ignores it.
     */
    private static final int QUALITY = 80;

    public static class ImageSize {
        public int width;
        public int height;

        public ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static boolean isGif(String extension) {
        // Case-insensitive suffix match, so "GIF" and ".gif" both count.
        return !TextUtils.isEmpty(extension) && extension.toLowerCase(Locale.ROOT).endsWith("gif");
    }

    public static boolean isPNG(String extension) {
        return !TextUtils.isEmpty(extension) && extension.toLowerCase(Locale.ROOT).endsWith("png");
    }

    /**
     * 按原图宽高算出列表里的显示尺寸：长边不超过 maxEdge，短边不小于 minEdge（同时不超过 maxEdge），保持宽高比。
     */
    public static ImageSize getThumbnailDisplaySize(float srcWidth, float srcHeight, float maxEdge, float minEdge) {
        if (srcWidth <= 0 || srcHeight <= 0) {
            // An unknown source size gives a minEdge square.
            return new ImageSize((int) minEdge, (int) minEdge);
        }
        float width = srcWidth;
        float height = srcHeight;
        float longEdge = Math.max(width, height);
        // Step one shrinks the image so its long edge equals maxEdge: 2000x1000 with maxEdge 400
        // becomes 400x200.
        if (longEdge > maxEdge) {
            float ratio = maxEdge / longEdge;
            width *= ratio;
            height *= ratio;
        }
        float shortEdge = Math.min(width, height);
        // Step two enlarges a thin result until the short edge reaches minEdge, capping each side
        // at maxEdge. With maxEdge 400 and minEdge 100, 4000x500 becomes 400x50 in step one, then
        // 800x100 here, capped to 400x100.
        if (shortEdge < minEdge) {
            float ratio = minEdge / shortEdge;
            width = Math.min(width * ratio, maxEdge);
            height = Math.min(height * ratio, maxEdge);
        }
        return new ImageSize(Math.round(width), Math.round(height));
    }

    public static ImageSize getThumbnailDisplaySize(int srcWidth, int srcHeight, int maxEdge, int minEdge) {
        return getThumbnailDisplaySize((float) srcWidth, (float) srcHeight, (float) maxEdge, (float) minEdge);
    }

    /** 由 exif 读出的旋转角度（0/90/180/270） */
    public static float getImageRotateByPath(String path) {
        try {
            // Any read error gives 0. So does any EXIF orientation other than the three plain
            // rotations, including the mirrored ones.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** 把图片旋转 degree 度后写到 outputPath */
    public static boolean rotateImage(String srcPath, String outputPath, float degree) {
        // Decodes at full size, so memory must hold both the source bitmap and the rotated copy.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Always writes JPEG at quality 100, whatever the source format.
        return save(rotated, new File(outputPath), Bitmap.CompressFormat.JPEG, 100);
    }

    /** 为图片生成缩略图文件（thumb 目录，同名），返回缩略图；失败返回 null */
    public static File makeThumbnail(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        // The thumbnail keeps the source file name inside the thumb storage directory. A later
        // call for an image with the same name reuses and overwrites the same file.
        String thumbPath = StorageUtil.getWritePath(imageFile.getName(), StorageType.TYPE_THUMB_IMAGE);
        File thumb = AttachmentStore.create(thumbPath);
        if (thumb == null) {
            return null;
        }
        Bitmap bitmap = BitmapDecoder.decodeSampled(imageFile.getAbsolutePath(), THUMB_EDGE, THUMB_EDGE);
        // On a decode or save failure, the empty file just created is removed so it is not
        // mistaken for a thumbnail.
        if (bitmap == null || !save(bitmap, thumb, Bitmap.CompressFormat.JPEG, QUALITY)) {
            thumb.delete();
            return null;
        }
        return thumb;
    }

    /** 按最长边 maxEdge、quality 质量压缩到临时文件，返回其路径；失败返回 null */
    public static String makeThumbnail(File imageFile, int maxEdge, int quality) {
        // The output is always a fresh JPEG temp file with a jpg extension.
        File target = AttachmentStore.create(getTempFilePath("jpg"));
        if (target == null || !scaleImage(imageFile, target, maxEdge, quality)) {
            return null;
        }
        return target.getAbsolutePath();
    }

    /** 压缩成发送用的图片，文件名为压缩结果的 md5 加扩展名；失败返回 null */
    public static File getScaledImageFileWithMD5(File imageFile, String extension) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        // The sampled decode keeps at least MAX_SEND_EDGE per side when the source allows, and no
        // further scaling follows. A 4000x3000 photo is therefore sent at 2000x1500.
        Bitmap bitmap = BitmapDecoder.decodeSampled(imageFile.getAbsolutePath(), MAX_SEND_EDGE, MAX_SEND_EDGE);
        if (bitmap == null) {
            return null;
        }
        // PNG stays PNG. Any other extension, gif included, is re-encoded as JPEG, while the file
        // name keeps the given extension.
        Bitmap.CompressFormat format = isPNG(extension) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        String ext = TextUtils.isEmpty(extension) ? "jpg" : extension;
        return saveWithMD5Name(bitmap, format, ext);
    }

    /** HEIC 图片转成 jpg 并压缩 */
    public static File getScaledImageFileWithMD5ForHEIC(File imageFile) {
        if (imageFile == null || !imageFile.exists()) {
            return null;
        }
        Bitmap bitmap = BitmapDecoder.decodeSampled(imageFile.getAbsolutePath(), MAX_SEND_EDGE, MAX_SEND_EDGE);
        if (bitmap == null) {
            return null;
        }
        // Forces JPEG data and a jpg name whatever the source format.
        return saveWithMD5Name(bitmap, Bitmap.CompressFormat.JPEG, "jpg");
    }

    private static File saveWithMD5Name(Bitmap bitmap, Bitmap.CompressFormat format, String ext) {
        File temp = AttachmentStore.create(getTempFilePath(ext));
        // A temp file is written first, because the md5 name can only be known from the finished
        // bytes.
        if (temp == null || !save(bitmap, temp, format, QUALITY)) {
            return null;
        }
        String md5 = md5(temp);
        if (md5 == null) {
            return null;
        }
        // The same compressed bytes give the same md5 and therefore the same target path.
        String target = StorageUtil.getWritePath(md5 + "." + ext, StorageType.TYPE_IMAGE);
        if (!AttachmentStore.move(temp.getAbsolutePath(), target)) {
            return null;
        }
        return new File(target);
    }

    public static String getTempFilePath(String extension) {
        // nanoTime makes name clashes between successive calls unlikely.
        return StorageUtil.getWritePath("temp_image_" + System.nanoTime() + "." + extension, StorageType.TYPE_TEMP);
    }

    /** 按最长边 maxEdge 缩放 src 写到 target（jpeg，quality 质量） */
    public static boolean scaleImage(File src, File target, int maxEdge, int quality) {
        if (src == null || target == null || !src.exists()) {
            return false;
        }
        // decodeSampled reduces only by powers of two and stays at or above maxEdge, so the exact
        // scale below is usually still needed.
        Bitmap bitmap = BitmapDecoder.decodeSampled(src.getAbsolutePath(), maxEdge, maxEdge);
        if (bitmap == null) {
            return false;
        }
        int longEdge = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longEdge > maxEdge) {
            float ratio = (float) maxEdge / longEdge;
            // Final exact scale: a 2000x1500 decode with maxEdge 1280 gives a ratio of 0.64 and
            // 1280x960.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio), Math.round(bitmap.getHeight() * ratio), true);
        }
        return save(bitmap, target, Bitmap.CompressFormat.JPEG, quality);
    }

    public static Bitmap getBitmapFromDrawableRes(int res) {
        Drawable drawable = ContextCompat.getDrawable(NimUIKit.getContext(), res);
        if (drawable == null) {
            return null;
        }
        // Drawables without an intrinsic size report -1, as colour drawables do. Clamping to 1
        // gives them a 1x1 bitmap, so createBitmap gets a valid size.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    private static boolean save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            // compress's boolean is the result. Any exception, including one from opening the
            // file, gives false.
            return bitmap.compress(format, quality, out);
        } catch (Exception e) {
            return false;
        }
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each digest byte becomes two lowercase hex digits, giving a 32-character name.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any read or digest failure gives null, which saveWithMD5Name treats as failure.
            return null;
        }
    }
}
