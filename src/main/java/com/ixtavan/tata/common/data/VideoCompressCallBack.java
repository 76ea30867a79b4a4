package com.ixtavan.tata.common.data;

import java.util.Map;

/**
 * 视频压缩回调
 */
public interface VideoCompressCallBack {

    /**
     * 成功
     * @param videoMap
     */
    void onSuccess(Map<String, Object> videoMap);

    /**
     * 失败
     */
    void onFailed();

    /**
     * 进度
     * @param progress
     */
    void onProgress(int progress);
}
