package app.device;

/**
 * Home of the handlers that answer from the app's own state (context, package, files, assets).
 */
public final class CallDispatcher {

    private CallDispatcher() {
    }

    public abstract static class NativeCallHandler extends CallRouter.Handler2 {
    }
}
