/*
 * Opens the image picker from a chat action and turns its result into one callback per picked
 * file. onClick asks for images only, allowing up to nine picks in multi-select mode or one
 * otherwise. onActivityResult accepts only a successful result whose request code equals
 * PICK_IMAGE_REQUEST and hands the data to onPickImageActivityResult. That method sends each image
 * to onPicked and each video to onVideoPicked. Subclasses must implement onPicked, while
 * onVideoPicked does nothing unless overridden, so picked videos are dropped by default.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.List;

/**
 * 选图（或拍照）后发送的操作项：选图结果里的每张图交给 onPicked，视频交给 onVideoPicked。
 */
public abstract class PickImageAction extends BaseAction {

    /** 选图/拍照的请求码 */
    protected static final int PICK_IMAGE_REQUEST = 4;

    /**
     * Fixed at construction; it decides both the picker's multi mode and its pick limit in
     * onClick.
     */
    private final boolean multiSelect;

    protected PickImageAction(int iconResId, int titleId, boolean multiSelect) {
        super(iconResId, titleId);
        this.multiSelect = multiSelect;
    }

    /** 发送一张选中的图片 */
    protected abstract void onPicked(File file, boolean isOriginal);

    /** 选中的是视频时 */
    protected void onVideoPicked(File file) {
    }

    @Override
    public void onClick() {
        ImagePickerOption option = DefaultImagePickerOption.getInstance()
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(multiSelect)
                .setSelectMax(multiSelect ? 9 : 1);
        ImagePickerLauncher.selectImages(getActivity(), makeRequestCode(PICK_IMAGE_REQUEST), option, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results carrying another request code, or a cancelled or failed result code, are ignored
        // here.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            onPickImageActivityResult(requestCode, data);
        }
    }

    /** 选图结果：extra_result_items 为 GLImage 列表，is_original 表示是否发原图 */
    @SuppressWarnings("unchecked")
    protected void onPickImageActivityResult(int requestCode, Intent data) {
        if (data == null) {
            return;
        }
        List<GLImage> images = (List<GLImage>) data.getSerializableExtra("extra_result_items");
        // One original flag from the picker applies to every image in the batch, and it defaults
        // to false when the extra is absent.
        boolean isOriginal = data.getBooleanExtra("is_original", false);
        if (images == null) {
            return;
        }
        for (GLImage image : images) {
            // Entries without a path are skipped instead of being turned into a File.
            if (TextUtils.isEmpty(image.getPath())) {
                continue;
            }
            if (image.isVideo()) {
                onVideoPicked(new File(image.getPath()));
            } else {
                onPicked(new File(image.getPath()), isOriginal);
            }
        }
    }
}
