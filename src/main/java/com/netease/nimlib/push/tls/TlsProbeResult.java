/*
 * Immutable outcome of a probe step. It holds a code, a success flag set independently of that
 * code, a message, and a response body that only the success factory can supply.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.biz.response.BizResponse;

/**
 * TLS 预探测结果。
 */
public class TlsProbeResult {
    private final int code;
    private final boolean success;
    private final String message;
    private final BizResponse.Body response;

    /**
     * 创建 TLS 预探测结果，业务码和是否成功由调用方明确传入。
     */
    public TlsProbeResult(int code, boolean success, String message, BizResponse.Body response) {
        // Nothing ties success to code; reportResult, for one, substitutes code 0 itself for
        // successful results.
        this.code = code;
        this.success = success;
        this.message = message;
        this.response = response;
    }

    /**
     * 创建成功结果。
     */
    public static TlsProbeResult success(int code, String message, BizResponse.Body response) {
        return new TlsProbeResult(code, true, message, response);
    }

    /**
     * 创建失败结果。
     */
    public static TlsProbeResult failure(int code, String message) {
        return new TlsProbeResult(code, false, message, null);
    }

    /**
     * 获取结果业务码。
     */
    public int getCode() {
        return code;
    }

    /**
     * 是否成功。
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * 获取结果描述。
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // The body prints through its own toString and is null for failure results.
        return "TlsProbeResult{"
                + "code=" + code
                + ", success=" + success
                + ", message='" + message + '\''
                + ", response=" + response
                + '}';
    }
}
