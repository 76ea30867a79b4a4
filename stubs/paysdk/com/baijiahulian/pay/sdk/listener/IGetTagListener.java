// Stand-in for the bjhl pay SDK page-tag interface.
package com.baijiahulian.pay.sdk.listener;

public interface IGetTagListener {
    String getTAG();
}
