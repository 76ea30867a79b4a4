/*
 * Turns the JSON object returned by the LBS request into an UploadLbsResult without touching any
 * cache. A null response or a code other than 200 gives a failed result with the default config.
 * Otherwise the result is successful even when no usable address is present, and it carries the
 * parsed config and bucketname. parseAddress drops uploadAddrs entries that are not objects or
 * whose url UploadAddress.isValid rejects, and parseChunkBound turns each chunk bound into a byte
 * count or 0.
 */
package com.netease.nimlib.net.nos.lbs;

import android.text.TextUtils;

import com.netease.nimlib.log.NimLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM NOS LBS 响应解析器。
 *
 * <p>该解析器只解析响应字段，不修改缓存。上层 {@link NosLbsManager} 只有在
 * {@link UploadLbsResult#isSuccess()} 为 true 时才会写缓存，避免无效响应覆盖旧地址。</p>
 */
public final class UploadLbsParser {
    /** 解析 LBS 原始响应。响应为空或 code 非 200 时返回失败结果。 */
    public static UploadLbsResult parse(JSONObject response) {
        List<UploadAddress> addresses = new ArrayList<>();
        // optInt with -1 makes a missing or non-numeric code count as failure.
        if (response == null || response.optInt("code", -1) != 200) {
            return new UploadLbsResult(false, addresses, UploadConfig.defaults(), null);
        }

        JSONArray addressArray = response.optJSONArray("uploadAddrs");
        if (addressArray == null || addressArray.length() == 0) {
            // An empty or missing address array is still a success, so the manager caches an empty
            // list together with the new config.
            return new UploadLbsResult(true, addresses, parseConfig(response), response.optString("bucketname", null));
        }

        for (int i = 0; i < addressArray.length(); i++) {
            UploadAddress address = parseAddress(addressArray.opt(i));
            if (address != null) {
                addresses.add(address);
            }
        }
        return new UploadLbsResult(true, addresses, parseConfig(response), response.optString("bucketname", null));
    }

    private static UploadConfig parseConfig(JSONObject response) {
        return UploadConfig.parse(response.optJSONObject("config"));
    }

    private static UploadAddress parseAddress(Object item) {
        if (!(item instanceof JSONObject)) {
            return null;
        }
        JSONObject addressJson = (JSONObject) item;
        String url = addressJson.optString("url", null);
        if (!UploadAddress.isValid(url)) {
            return null;
        }
        String host = addressJson.optString("host", null);
        int minChunkSize = parseChunkBound(addressJson, "minChunkSize", host);
        int maxChunkSize = parseChunkBound(addressJson, "maxChunkSize", host);
        // Checked only when both bounds are set. A reversed pair clears both to 0, e.g. response
        // values min 8 and max 4 become 8192 and 4096 bytes, then both 0.
        if (minChunkSize > 0 && maxChunkSize > 0 && minChunkSize > maxChunkSize) {
            NimLog.e("IMNosUploadLbsParser", "ignore invalid IM NOS chunk bounds"
                    + ", field=minChunkSize/maxChunkSize"
                    + ", valueType=Number"
                    + ", host=" + host
                    + ", reason=reversed_range");
            minChunkSize = 0;
            maxChunkSize = 0;
        }
        // An empty host is stored as null.
        return new UploadAddress(url, TextUtils.isEmpty(host) ? null : host, AddressSource.IM_NOS_LBS, false
                , minChunkSize, maxChunkSize);
    }

    private static int parseChunkBound(JSONObject addressJson, String field, String host) {
        Object value;
        try {
            // Reading is guarded so that any failure fetching the field is logged and treated as
            // unset.
            value = addressJson.opt(field);
        } catch (RuntimeException e) {
            logInvalidBound(field, null, host, "read_exception");
            return 0;
        }
        // Missing and JSON null return 0 silently; every rejection below is logged with a reason
        // and also returns 0.
        if (value == null || value == JSONObject.NULL) {
            return 0;
        }
        if (!(value instanceof Number)) {
            logInvalidBound(field, value, host, "not_number");
            return 0;
        }
        Number number = (Number) value;
        double doubleValue;
        long longValue;
        try {
            doubleValue = number.doubleValue();
            longValue = number.longValue();
        } catch (RuntimeException e) {
            logInvalidBound(field, value, host, "number_conversion_exception");
            return 0;
        }
        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
            logInvalidBound(field, value, host, "not_finite");
            return 0;
        }
        // Rejects fractions: 1.5 gives longValue 1, and 1.5 != 1.0.
        if (doubleValue != longValue) {
            logInvalidBound(field, value, host, "not_integer");
            return 0;
        }
        if (longValue <= 0L) {
            logInvalidBound(field, value, host, "not_positive");
            return 0;
        }
        // Integer.MAX_VALUE / 1024 is 2,097,151, the largest value whose product with 1024
        // (2,147,482,624) fits in an int; 2,097,152 is rejected.
        if (longValue > Integer.MAX_VALUE / 1024L) {
            logInvalidBound(field, value, host, "byte_overflow");
            return 0;
        }
        // The response value is scaled by 1024, e.g. 4096 becomes 4,194,304.
        return (int) (longValue * 1024L);
    }

    private static void logInvalidBound(String field, Object value, String host, String reason) {
        // Only the value's type is logged, not the value itself.
        NimLog.e("IMNosUploadLbsParser", "ignore invalid IM NOS chunk bound"
                + ", field=" + field
                + ", valueType=" + (value == null ? "unknown" : value.getClass().getSimpleName())
                + ", host=" + host
                + ", reason=" + reason);
    }

    private UploadLbsParser() {
    }
}
