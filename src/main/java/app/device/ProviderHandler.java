package app.device;

import java.io.Closeable;

/**
 * Network calls for the SDK: 196609 download, 196610 upload, 196611 probe. key is the URL; arg
 * holds the other inputs in order ({location, userAgent}, {data, cookie, host}, {host, userAgent}).
 * Each answers {response code as text, body or null}.
 */
public abstract class ProviderHandler extends CallRouter.Handler2 {

    public abstract Object[] processDownload(String url, String location, String userAgent);

    public abstract Object[] processUpload(String url, byte[] data, String cookie, String host);

    public abstract Object[] processProbe(String url, String host, String userAgent);

    @Override
    protected Object handleCall(long id, String url, Object arg) {
        Object[] args = (Object[]) arg;
        if (id == 196609) {
            return processDownload(url, (String) args[0], (String) args[1]);
        } else if (id == 196610) {
            return processUpload(url, (byte[]) args[0], (String) args[1], (String) args[2]);
        }
        return processProbe(url, (String) args[0], (String) args[1]);
    }

    protected static void closeQuietly(Closeable closeable) {
        StreamCloser.closeQuietly(closeable);
    }
}
