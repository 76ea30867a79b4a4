/*
 * Schedules tasks by key; TaskManager compares the returned task with its own.
 */
package com.ixtavan.tata.library.task.infra;

public interface TaskScheduler {

    Task schedule(boolean force, String key, Task task, Object... args);

    void reschedule(Task task);

    void unschedule(Task task);

    Task scheduled(String key);

    int count();

    void cancelAll();
}
