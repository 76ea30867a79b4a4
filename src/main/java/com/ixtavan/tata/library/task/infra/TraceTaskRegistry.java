/*
 * Passes every call to the wrapped registry, tracing a register only when the same instance comes
 * back and an unregister only when one was removed.
 */
package com.ixtavan.tata.library.task.infra;

public class TraceTaskRegistry extends WrapTaskRegistry {

    public TraceTaskRegistry(TaskRegistry taskRegistry) {
        super(taskRegistry);
    }

    private final void trace(String message) {
    }

    @Override
    public Task register(Task task) {
        Task ret = super.register(task);
        if (ret == task) {
            trace("register " + ret.dump(false));
        }
        return ret;
    }

    @Override
    public Task unregister(Task task) {
        Task ret = super.unregister(task);
        if (ret != null) {
            trace("unregister " + ret.dump(false));
        }
        return ret;
    }
}
