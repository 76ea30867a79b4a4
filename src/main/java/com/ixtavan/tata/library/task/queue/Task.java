/*
 * Unit of work for TaskQueue, which writes the public state and progress fields; run must end in
 * onTaskFinish or onTaskCancel for the queue to go on.
 */
package com.ixtavan.tata.library.task.queue;

import javax.annotation.Nonnull;

public abstract class Task {

    public String id;

    public TaskQueue.TaskState taskState = TaskQueue.TaskState.WAITING;

    public float progress;

    public Task(@Nonnull String id) {
        this.id = id;
    }

    public abstract void run(TaskCallback callback);

    /**
     * No-op by default; the queue calls it when removing a running task.
     */
    public void cancel() {

    }

    public interface TaskCallback {
        void onTaskFinish(boolean isSuccess);

        /**
         * 任务取消，既可以算作成功，也可以算作失败
         */
        void onTaskCancel();

        void onProgress(long current, long total);
    }
}
