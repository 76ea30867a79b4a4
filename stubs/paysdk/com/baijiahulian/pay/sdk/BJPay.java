// Stand-in for the bjhl pay SDK entry: keeps the user key and token that payments are made for.
package com.baijiahulian.pay.sdk;

public final class BJPay {
    static String userKey;
    static String userToken;

    private BJPay() {}

    public static void registerUserId(String key, String token) {
        userKey = key;
        userToken = token;
    }
}
