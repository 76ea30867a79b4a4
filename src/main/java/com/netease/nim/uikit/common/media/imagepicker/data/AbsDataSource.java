/*
 * Base for album data sources. Subclasses run their queries and report results through the two
 * protected callbacks, which forward to the one registered listener. A folder-list result and a
 * single-folder page arrive through separate callbacks, and the loader id passes through
 * untouched. Paging and teardown are left to subclasses through the abstract methods.
 */
package com.netease.nim.uikit.common.media.imagepicker.data;

import com.netease.nim.uikit.common.media.model.GLImage;

import java.util.List;

/**
 * 相册数据源：查询结果交给监听者（相册文件夹列表，或某个文件夹里的一页图片）。
 */
public abstract class AbsDataSource {

    public interface OnImagesLoadedListener {
        void onImageFoldersLoaded(List<ImageFolder> folders);

        void onSingleFolderImagesLoaded(int loaderId, List<GLImage> images);
    }

    /**
     * Holds one listener; setting another replaces it, and null stops delivery.
     */
    private OnImagesLoadedListener listener;

    public void setOnImagesLoadedListener(OnImagesLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * Results produced while no listener is set are dropped, not queued.
     */
    protected void onImageFoldersLoaded(List<ImageFolder> folders) {
        if (listener != null) {
            listener.onImageFoldersLoaded(folders);
        }
    }

    protected void onSingleFolderImagesLoaded(int loaderId, List<GLImage> images) {
        if (listener != null) {
            listener.onSingleFolderImagesLoaded(loaderId, images);
        }
    }

    /** 再取一页 */
    public abstract void loadMore();

    public abstract void addPage();

    /** 回到第一页 */
    public abstract void resetPage();

    public abstract void destroy();
}
