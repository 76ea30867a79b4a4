// Stand-in for bjhl Hubble LogLevel.
package com.bjhl.hubble.sdk.model;

public enum LogLevel { off, debug }
