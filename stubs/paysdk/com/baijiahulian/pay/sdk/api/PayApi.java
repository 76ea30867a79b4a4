// Stand-in for the bjhl pay SDK server API (billing): no pay server is here, so every order stays unpaid:
// both requests answer onFailed.
package com.baijiahulian.pay.sdk.api;

import android.content.Context;

import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;

public final class PayApi {
    /** Code answered for every request: the order is unpaid, the pay service is unavailable. */
    public static final int CODE_UNPAID = -2;

    private PayApi() {}

    public static void payForThird(Context context, long purchaseId, float price, String payType, String extra,
                                   int flag, AbsHttpResponse<ThirdPayModel> response) {
        response.onFailed(new HttpResponseError(CODE_UNPAID, "unpaid: pay service unavailable"), CODE_UNPAID);
    }

    public static void getPayOrderStatus(Context context, String purchaseId,
                                         AbsHttpResponse<PayOrderStatusModel> response) {
        response.onFailed(new HttpResponseError(CODE_UNPAID, "unpaid: pay service unavailable"), CODE_UNPAID);
    }
}
