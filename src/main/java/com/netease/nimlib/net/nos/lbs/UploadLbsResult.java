/*
 * Immutable holder for one parsed LBS response, created by UploadLbsParser and read by
 * NosLbsManager, which writes a cache entry only when success is true.
 */
package com.netease.nimlib.net.nos.lbs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 一次 LBS 请求解析后的结果。 */
public class UploadLbsResult {
    private final boolean success;
    private final List<UploadAddress> addresses;
    private final UploadConfig config;
    private final String bucketName;

    public UploadLbsResult(boolean success, List<UploadAddress> addresses, UploadConfig config, String bucketName) {
        this.success = success;
        // Copies before wrapping, so later changes to the caller's list do not show here; a null
        // list throws NullPointerException from the ArrayList copy.
        this.addresses = Collections.unmodifiableList(new ArrayList<>(addresses));
        this.config = config;
        this.bucketName = bucketName;
    }

    /** 响应是否有效；只有有效响应才允许写入缓存。 */
    public boolean isSuccess() {
        return success;
    }

    /** 解析出的候选上传地址。 */
    public List<UploadAddress> getAddresses() {
        return addresses;
    }

    /** 解析出的配置；响应失败时为默认配置。 */
    public UploadConfig getConfig() {
        return config;
    }

    /** 响应中的 bucketName；缺失时为 null。 */
    public String getBucketName() {
        return bucketName;
    }

    @Override
    public String toString() {
        // Printed in the manager's parsed-result log line.
        return "IMNosUploadLbsResult{"
                + "success=" + success
                + ", addresses=" + addresses
                + ", config=" + config
                + ", bucketName='" + bucketName + '\''
                + '}';
    }
}
