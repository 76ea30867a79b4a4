/*
 * Returns a new ImagePickerOption with stock defaults on every call, so chained setters never
 * change another caller's option.
 */
package com.netease.nim.uikit.common.media.imagepicker.option;

/**
 * 默认选图设置：每次取得一份新的默认设置，调用方在其上修改。
 */
public class DefaultImagePickerOption {

    public static ImagePickerOption getInstance() {
        return new ImagePickerOption();
    }
}
