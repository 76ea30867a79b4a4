// Stand-in for the bjhl pay SDK third-party pay answer: the WeChat pay request fields.
package com.baijiahulian.pay.sdk.api.model;

public class ThirdPayModel {
    public Data data;

    public static class Data {
        public WeixinResult query_weixin;
    }

    public static class WeixinResult {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
