// Stand-in for bjhl Hubble AppInfo: the app description handed to initSDK.
package com.bjhl.hubble.sdk.model;

public class AppInfo {
    public String channel;
    public String userRole;
    public String version;
    public DevicePlatform devicePlatform;
    public String type;
    public int environment;
    public String deviceId;
    public String userId;
}
