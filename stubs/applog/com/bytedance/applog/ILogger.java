// Stand-in for ByteDance AppLog's logger callback (message, throwable).
package com.bytedance.applog;

public interface ILogger {
    void log(String message, Throwable t);
}
