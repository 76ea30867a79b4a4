/*
 * Mutable option object with chainable setters: each setter returns this, so a default can be
 * narrowed in one expression. The grid activity reads it from ImagePicker, not from an intent.
 * Until changed, fields select images only, in multi mode, up to 9 items, with no camera button,
 * originals allowed and no size limit.
 */
package com.netease.nim.uikit.common.media.imagepicker.option;

import com.netease.nim.uikit.common.media.model.GLImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图的设置：选什么（图片/视频/都可以）、单选多选与上限、是否可拍照、是否可发原图、大小限制、已选中的项。
 */
public class ImagePickerOption implements Serializable {

    /**
     * Image and Video limit the query to that media; All uses the combined image-and-video
     * selection.
     */
    public enum PickType {
        Image, Video, All
    }

    private PickType pickType = PickType.Image;
    private boolean multiMode = true;
    private int selectMax = 9;
    private boolean showCamera = false;
    private boolean allowOriginal = true;
    /** 单张图片大小上限（MB） */
    private int maxImageSize = 0;
    /** 单张 gif 大小上限（MB） */
    private int maxGifImageSize = 0;
    /**
     * The two size limits apply only when this is true, and then only to items that are not video;
     * a limit of 0 or less still means no check.
     */
    private boolean limitImageSize = false;
    /**
     * Read once by the grid when it opens, to seed its selection.
     */
    private ArrayList<GLImage> selectedList = new ArrayList<>();

    public PickType getPickType() {
        return pickType;
    }

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public int getSelectMax() {
        return selectMax;
    }

    /**
     * Not checked against the selection here; the grid compares selected.size() with it before
     * adding, so with 9 the tenth pick is refused.
     */
    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public boolean isAllowOriginal() {
        return allowOriginal;
    }

    public ImagePickerOption setAllowOriginal(boolean allowOriginal) {
        this.allowOriginal = allowOriginal;
        return this;
    }

    public int getMaxImageSize() {
        return maxImageSize;
    }

    public ImagePickerOption setMaxImageSize(int maxImageSize) {
        this.maxImageSize = maxImageSize;
        return this;
    }

    public int getMaxGifImageSize() {
        return maxGifImageSize;
    }

    public ImagePickerOption setMaxGifImageSize(int maxGifImageSize) {
        this.maxGifImageSize = maxGifImageSize;
        return this;
    }

    public boolean isLimitImageSize() {
        return limitImageSize;
    }

    public ImagePickerOption setLimitImageSize(boolean limitImageSize) {
        this.limitImageSize = limitImageSize;
        return this;
    }

    /**
     * Returns the list the option holds, so a caller's changes to it change the option.
     */
    public ArrayList<GLImage> getSelectedList() {
        return selectedList;
    }

    public ImagePickerOption setSelectedList(List<GLImage> selectedList) {
        // Stores a copy, so later changes to the passed list do not reach the option; null becomes
        // an empty list.
        this.selectedList = selectedList != null ? new ArrayList<>(selectedList) : new ArrayList<>();
        return this;
    }
}
