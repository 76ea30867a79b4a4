/*
 * Fans each result and progress event out to all its observers, so the group can stand wherever
 * one TaskObserver is expected.
 */
package com.ixtavan.tata.library.task.infra;

public class TaskObservable extends Observable<TaskObserver> implements TaskObserver {

    @Override
    public void onTaskResult(Task task, Object[] results) {
        for (TaskObserver o : getObservers()) {
            o.onTaskResult(task, results);
        }
    }

    @Override
    public void onTaskProgress(Task task, Object[] progress) {
        for (TaskObserver o : getObservers()) {
            o.onTaskProgress(task, progress);
        }
    }
}
