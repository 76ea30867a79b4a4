/*
 * Store of tasks to add, remove, count, list or look up by key.
 */
package com.ixtavan.tata.library.task.infra;

import java.util.Collection;

public interface TaskRegistry {

    Task register(Task task);

    boolean registered(Task task);

    Task unregister(Task task);

    Collection<Task> queryAll();

    Task query(String key);

    int count();

}
