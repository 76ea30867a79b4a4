/*
 * Process-wide holder for the option of the current pick. A launcher stores the option just before
 * starting the grid activity, and the grid reads it back in onCreate, so a later setOption changes
 * what a recreated picker reads. It also checks that chosen files still exist on disk.
 */
package com.netease.nim.uikit.common.media.imagepicker;

import android.text.TextUtils;
import android.widget.Toast;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.File;
import java.util.List;

/**
 * 当前这次选图的设置（由启动选图页的一方设置，选图页读取）。
 */
public class ImagePicker {

    /**
     * Created eagerly as a single instance, so every caller shares its option.
     */
    private static final ImagePicker instance = new ImagePicker();

    public static ImagePicker getInstance() {
        return instance;
    }

    /**
     * Starts as a fresh default option, so getOption never returns null.
     */
    private ImagePickerOption option = DefaultImagePickerOption.getInstance();

    public ImagePickerOption getOption() {
        return option;
    }

    public void setOption(ImagePickerOption option) {
        // null resets the field to a new default option instead of storing null.
        this.option = option != null ? option : DefaultImagePickerOption.getInstance();
    }

    /** 选中的本地图片是否都还在；有已被删除的提示并返回 false */
    public boolean checkFileExists(List<GLImage> images) {
        // Stops at the first image with an empty path or a missing file, shows one toast and
        // returns false; an empty list returns true.
        for (GLImage image : images) {
            if (TextUtils.isEmpty(image.getPath()) || !new File(image.getPath()).exists()) {
                Toast.makeText(NimUIKit.getContext(), "图片已被删除", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }
}
