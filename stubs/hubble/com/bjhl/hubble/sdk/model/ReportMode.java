// Stand-in for bjhl Hubble ReportMode.
package com.bjhl.hubble.sdk.model;

public enum ReportMode { realTime, batch }
