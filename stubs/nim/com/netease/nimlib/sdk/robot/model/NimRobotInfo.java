// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.robot.model;

public class NimRobotInfo implements java.io.Serializable {
    private final String account;
    private final String name;

    public NimRobotInfo(String account, String name) { this.account = account; this.name = name; }
    public String getAccount() { return account; }
    public String getName() { return name; }
}
