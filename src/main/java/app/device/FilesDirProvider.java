package app.device;

/**
 * Answers the absolute path of the app's private files folder.
 */
final class FilesDirProvider extends CallDispatcher.NativeCallHandler {
    @Override
    public final Object handleCall(long id, String key, Object arg) {
        return AppContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath();
    }
}
