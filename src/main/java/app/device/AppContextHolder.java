package app.device;

import android.content.Context;

/**
 * Holds the application context for the handlers; the start sets it before registering them.
 */
public final class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();
    private volatile Context context;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }
}
