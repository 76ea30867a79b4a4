/*
 * Closes the stream when it is not null and swallows any exception from close, so cleanup in
 * finally blocks cannot throw.
 */
package app.device;

import java.io.Closeable;

final class StreamCloser {

    private StreamCloser() {
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
