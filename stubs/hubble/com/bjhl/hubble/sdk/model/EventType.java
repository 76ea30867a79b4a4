// Stand-in for bjhl Hubble EventType: the event kinds, each with its wire name.
package com.bjhl.hubble.sdk.model;

public enum EventType {
    CLICK("click");

    private final String type;

    EventType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
