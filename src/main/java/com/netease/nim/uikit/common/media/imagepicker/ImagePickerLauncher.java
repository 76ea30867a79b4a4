/*
 * Static entry points that start ImageGridActivity in its different modes, or that open a preview
 * or save a picture. Every grid start goes through gridIntent, which first stores the option in
 * the shared ImagePicker and then builds the intent with the enter-from-bottom and take-photo
 * flags. The ForResultApi variants use the given ActivityResultLauncher when one is passed, and
 * otherwise fall back to startActivityForResult with requestCode. Photo capture uses a
 * single-select option limited to one item and sets the take-photo flag, so the grid builds no
 * list and goes straight to the camera.
 */
package com.netease.nim.uikit.common.media.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.netease.nim.uikit.business.session.activity.WatchMultiPicActivity;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.ui.ImageGridActivity;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开选图页、拍照、预览与保存图片。选图/拍照的结果在 extra "extra_result_items"（GLImage 列表）
 * 与 "is_original" 里返回。
 */
public class ImagePickerLauncher {

    /**
     * Classic result path: the result reaches the caller's onActivityResult under requestCode.
     */
    public static void selectImages(Activity activity, int requestCode, ImagePickerOption option, boolean enterFromBottom) {
        activity.startActivityForResult(gridIntent(activity, option, enterFromBottom, false), requestCode);
    }

    public static void selectImagesForResultApi(Activity activity, int requestCode, ImagePickerOption option,
                                                boolean enterFromBottom, ActivityResultLauncher<Intent> launcher) {
        Intent intent = gridIntent(activity, option, enterFromBottom, false);
        // When a launcher is given, requestCode is not used and the result goes to the launcher's
        // callback.
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** 直接拍一张照片 */
    public static void takePhoto(Activity activity, int requestCode) {
        // A fresh default option narrowed to one item in single mode; the grid returns the photo
        // as a one-item list.
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setMultiMode(false).setSelectMax(1);
        activity.startActivityForResult(gridIntent(activity, option, false, true), requestCode);
    }

    public static void takePhotoForResultApi(Activity activity, int requestCode, ActivityResultLauncher<Intent> launcher) {
        ImagePickerOption option = DefaultImagePickerOption.getInstance().setMultiMode(false).setSelectMax(1);
        Intent intent = gridIntent(activity, option, false, true);
        if (launcher != null) {
            launcher.launch(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** 选一张图作头像 */
    public static void pickImageForIcon(Activity activity, String currentIcon, int requestCode, ImageView imageView) {
        // Images only, one item, single mode, with a camera button, so tapping a picture returns
        // it at once.
        ImagePickerOption option = DefaultImagePickerOption.getInstance()
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(false)
                .setSelectMax(1)
                .setShowCamera(true);
        selectImages(activity, requestCode, option, true);
    }

    /** 把控件上显示的图片存进相册 */
    public static void saveImageForIcon(Activity activity, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Only a BitmapDrawable exposes a Bitmap here; any other drawable, or none at all, ends in
        // a failure toast.
        if (!(drawable instanceof BitmapDrawable)) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved as JPEG at quality 100.
        SaveMediaUtils.INSTANCE.saveBitmapToGallery(activity, ((BitmapDrawable) drawable).getBitmap(),
                Bitmap.CompressFormat.JPEG, 100, false);
    }

    /** 预览已选的图片，从 position 开始 */
    public static void previewImage(Activity activity, List<GLImage> images, int position) {
        // Each image contributes its local path when it has one, otherwise its URL, in list order,
        // so position still points at the same image.
        ArrayList<String> paths = new ArrayList<>();
        for (GLImage image : images) {
            paths.add(image.getPath() != null ? image.getPath() : image.getUrl());
        }
        WatchMultiPicActivity.Companion.start(activity, position, paths);
    }

    /** 发动态时选图或视频：mediaType 为 video 或 isOnlyVideo 时只选视频 */
    public static void selectMomentsImages(Activity activity, ArrayList<GLImage> selected, String mediaType,
                                           int requestCode, String videoPath, boolean isOnlyVideo) {
        // isOnlyVideo or mediaType "video" gives Video, "image" gives Image, and anything else,
        // null included, gives All. Video then allows one item in single mode and the others up to
        // 9 in multi mode; e.g. mediaType "image" gives multi mode with a maximum of 9.
        ImagePickerOption.PickType type = isOnlyVideo || "video".equals(mediaType)
                ? ImagePickerOption.PickType.Video
                : ("image".equals(mediaType) ? ImagePickerOption.PickType.Image : ImagePickerOption.PickType.All);
        // The given selection is copied into the option, so the grid opens with those items
        // already selected and numbered.
        ImagePickerOption option = DefaultImagePickerOption.getInstance()
                .setPickType(type)
                .setMultiMode(type != ImagePickerOption.PickType.Video)
                .setSelectMax(type == ImagePickerOption.PickType.Video ? 1 : 9)
                .setShowCamera(true)
                .setSelectedList(selected);
        selectImages(activity, requestCode, option, true);
    }

    /**
     * Storing the option in ImagePicker is a side effect every grid launch relies on; the intent
     * itself carries only the two flags.
     */
    private static Intent gridIntent(Activity activity, ImagePickerOption option, boolean enterFromBottom, boolean takePhoto) {
        ImagePicker.getInstance().setOption(option);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra("enterFromBottom", enterFromBottom);
        intent.putExtra(ImageGridActivity.EXTRA_TAKE_PHOTO, takePhoto);
        return intent;
    }
}
