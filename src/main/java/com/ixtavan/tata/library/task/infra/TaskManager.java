/*
 * Front end over a TaskScheduler that builds each task's key from the task and its arguments,
 * hands the task over, and serves lookups, cancels and property changes by key. After shutdown,
 * schedule returns null and reschedule does nothing.
 */
package com.ixtavan.tata.library.task.infra;

public class TaskManager {

    private TaskScheduler scheduler;
    private boolean shutdown = false;

    public TaskManager(TaskScheduler scheduler) {
        this.scheduler = scheduler;
        // Each manager adds itself to TaskManagerRegistry as it is built.
        TaskManagerRegistry.register(this);
    }

    public String schedule(ManagedTask task, Object... args) {
        return schedule(true, task, args);
    }

    public String schedule(boolean force, ManagedTask task, Object... args) {
        if (shutdown) {
            return null;
        }
        task.attachTaskManager(this);
        String key = ManagedTask.makeTaskKey(task, args);
        ManagedTask scheduled = (ManagedTask) scheduler.schedule(force, key, task, args);
        // A different instance back means the scheduler already holds one under this key; the new
        // task is told through onSameTask, and the key is still returned.
        if (scheduled != task) {
            task.onSameTask(scheduled);
        }
        return key;
    }

    public void reschedule(ManagedTask task) {
        if (shutdown) {
            return;
        }
        scheduler.reschedule(task);
    }

    public boolean scheduled(String key) {
        Task scheduled = scheduler.scheduled(key);
        return scheduled != null;
    }

    public int count() {
        return scheduler.count();
    }

    public void cancel(String key) {
        Task scheduled = scheduler.scheduled(key);
        if (scheduled != null) {
            scheduled.cancel();
        }
    }

    public void shutdown() {
        shutdown = true;
        cancelAll();
    }

    public void cancelAll() {
        scheduler.cancelAll();
    }

    public void setProperty(String key, int property, Object val) {
        Task scheduled = scheduler.scheduled(key);
        if (scheduled != null) {
            scheduled.setProperty(property, val);
        }
    }

}
