/*
 * Callbacks for a task's final results and interim progress.
 */
package com.ixtavan.tata.library.task.infra;

public interface TaskObserver {

    void onTaskResult(Task task, Object[] results);

    void onTaskProgress(Task task, Object[] progress);

}
