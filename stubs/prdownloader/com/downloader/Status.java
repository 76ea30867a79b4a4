// Stand-in for PRDownloader's download states.
package com.downloader;

public enum Status { QUEUED, RUNNING, COMPLETED, CANCELLED, FAILED, UNKNOWN }
