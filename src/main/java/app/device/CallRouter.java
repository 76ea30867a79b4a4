package app.device;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes the security SDK's calls into the app: Initializer.registerHandlers() registers one
 * handler per call id, and dispatch hands a call to the handler of its id.
 */
public final class CallRouter {

    /**
     * Answers one kind of call: id is the call id it was registered under, key and arg its input.
     */
    public abstract static class Handler2 {
        protected abstract Object handleCall(long id, String key, Object arg) throws Throwable;
    }

    private static final Map<Integer, Handler2> handlers = new ConcurrentHashMap<>();

    private CallRouter() {
    }

    public static void register(int id, Handler2 handler) {
        handlers.put(id, handler);
    }

    /**
     * The registered handler's answer, or null when no handler has the id.
     */
    public static Object dispatch(int id, String key, Object arg) throws Throwable {
        Handler2 handler = handlers.get(id);
        return handler == null ? null : handler.handleCall(id, key, arg);
    }
}
