// Stand-in for the bjhl pay SDK order status answer (status 0 cancelled, 1 paid).
package com.baijiahulian.pay.sdk.api.model;

public class PayOrderStatusModel {
    public Data data;

    public static class Data {
        public int status;
    }
}
