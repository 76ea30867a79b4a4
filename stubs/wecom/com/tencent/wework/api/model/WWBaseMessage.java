// Stand-in for WeCom share API base message: the app fields every share carries.
package com.tencent.wework.api.model;

public class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;
}
