/*
 * Throttles tasks so each runs at most once per given number of seconds, answering early calls
 * with a fallback value or false. Both runTask overloads share one static map from a key, the
 * class name plus tag, to the second the task last started; reset clears it so every task may run
 * at once.
 */
package com.ixtavan.tata.library.task.infra;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TaskFrequencyController {

    /**
     * Last start per key, in whole seconds since the epoch.
     */
    private static Map<String, Long> taskTime = new HashMap<>();

    private interface IControllableTask {
        String tag();
    }

    public static abstract class ControllableTask<T> implements IControllableTask {
        public String tag() {
            return getClass().getSimpleName();
        }

        public abstract T run();
    }

    public static abstract class VoidControllableTask implements IControllableTask {
        public String tag() {
            return getClass().getSimpleName();
        }

        public abstract void run();
    }

    public static <T> T runTask(ControllableTask<T> task, int frequency, T defResult) {
        String key = makeKey(task);
        Long time = taskTime.get(key);
        // With frequency 60 and a stored 1000, now 1059 gives 59 and is skipped, while 1060 runs.
        long now = new Date().getTime() / 1000;
        if (time != null && now - time < frequency) {
            return defResult;
        }
        // Stored before run, so the window counts from the start even if run throws.
        taskTime.put(key, now);
        return task.run();
    }

    public static boolean runTask(VoidControllableTask task, int frequency) {
        String key = makeKey(task);
        Long time = taskTime.get(key);
        long now = new Date().getTime() / 1000;
        if (time != null && now - time < frequency) {
            return false;
        }
        taskTime.put(key, now);
        task.run();
        return true;
    }

    public static void reset() {
        taskTime.clear();
    }

    private static String makeKey(IControllableTask task) {
        return task.getClass().getName() + "#" + task.tag();
    }
}
