/*
 * Returns the package name from the shared application context; if the holder's context was never
 * set, the call throws a NullPointerException.
 */
package app.device;

/**
 * Answers the app's package name.
 */
final class PackageNameProvider extends CallDispatcher.NativeCallHandler {
    @Override
    public final Object handleCall(long id, String key, Object arg) {
        return AppContextHolder.getInstance().getContext().getPackageName();
    }
}
