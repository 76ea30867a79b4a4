// Stand-in for the bjhl pay SDK loading callback (the business shows its own loading).
package com.baijiahulian.pay.sdk.third;

public interface GetPayInfoListener {
    void showLoading();

    void hideLoading();
}
