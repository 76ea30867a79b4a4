// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.superteam;

/** A super team as the server keeps it (the app reads its name). */
public class SuperTeam implements java.io.Serializable {
    private final String id;
    private final String name;

    public SuperTeam(String id, String name) { this.id = id; this.name = name; }
    public String getId() { return id; }
    public String getName() { return name; }
}
