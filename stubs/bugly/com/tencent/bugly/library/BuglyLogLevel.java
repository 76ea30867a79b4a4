// Stand-in for Bugly log levels.
package com.tencent.bugly.library;

public final class BuglyLogLevel {
    public static final int LEVEL_DEBUG = 3;

    private BuglyLogLevel() {}
}
