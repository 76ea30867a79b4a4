// Stand-in for bjhl Hubble DevicePlatform.
package com.bjhl.hubble.sdk.model;

public enum DevicePlatform { AndroidPhone }
