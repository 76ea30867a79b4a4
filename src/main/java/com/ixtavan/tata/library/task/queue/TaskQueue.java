/*
 * Runs offered tasks one at a time in order. execute starts a chain in which exec peeks the head,
 * runs it, and on finish removes and reports it, then calls exec again until the queue is empty
 * and onQueueFinish fires. offer alone starts nothing, but a running chain reaches new tasks since
 * it peeks afresh each step. clear ends the chain by going idle and bumping the generation.
 */
package com.ixtavan.tata.library.task.queue;

import android.text.TextUtils;

import com.ixtavan.tata.library.utils.Blog;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TaskQueue<T extends Task> {

    public enum TaskState {
        WAITING,
        RUNNING,
        FAIL,
        SUCCESS;
    }

    public enum QueueState {
        RUNNING,
        IDLE
    }

    public interface Callback {
        void onQueueFinish();

        void onTaskFinish(Task task);
    }

    public interface ProgressChangedListener {
        void onProgress(String id, long current, long total);
    }

    private static final String TAG = "TaskQueue";

    private final ConcurrentLinkedQueue<T> data = new ConcurrentLinkedQueue<>();

    private QueueState queueState = QueueState.IDLE;

    /**
     * Counts clear calls, so a callback from a run started before a clear can tell it is stale.
     */
    private int generation;

    private TaskQueue() {

    }

    public static TaskQueue<Task> createQueue() {
        return new TaskQueue<>();
    }

    public void offer(@Nonnull T task) {
        data.offer(task);
        Blog.i(TAG, "add,队列元素：" + data.size());
    }

    @Nullable
    public T get(String id) {
        // Null or empty id finds nothing; otherwise the first equal id wins.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (T task : data) {
            if (TextUtils.equals(id, task.id)) {
                return task;
            }
        }
        return null;
    }

    public T peek() {
        if (data.isEmpty()) {
            return null;
        }
        return data.peek();
    }

    public boolean remove(@Nullable String id) {
        if (data.isEmpty() || TextUtils.isEmpty(id)) {
            return false;
        }
        T task = get(id);
        return remove(task);

    }

    /**
     * 按前缀匹配，只移除第一个匹配的任务
     */
    public boolean removeByPrefix(String idFragment) {
        if (data.isEmpty() || TextUtils.isEmpty(idFragment)) {
            return false;
        }
        Task removeTask = null;
        // Scans in queue order: with ids dl_1 then dl_2 and fragment dl_, only dl_1 goes.
        for (Task task : data) {
            if (task.id.startsWith(idFragment)) {
                removeTask = task;
                break;
            }
        }
        return remove(removeTask);
    }

    private boolean remove(Task task) {
        if (task == null) {
            return false;
        }
        // 正在运行的任务先取消
        if (task.taskState == TaskState.RUNNING) {
            task.cancel();
        }
        return data.remove(task);
    }

    public T poll() {
        if (data.isEmpty()) {
            Blog.i(TAG, "pop,队列元素为空");
            return null;
        }
        return data.poll();
    }

    public boolean isEmpty() {
        return data.isEmpty();
    }

    public void clear() {
        queueState = QueueState.IDLE;
        // The running task is not cancelled; its later finish still reaches the callback but
        // cannot start another task.
        generation++;
        data.clear();
    }

    public void execute(@Nullable Callback callback) {
        // Tasks offered meanwhile are reached by the chain already running.
        if (queueState == QueueState.RUNNING) {
            Blog.i(TAG, "execute,队列运行中," + data.size());
            return;
        }
        exec(callback);
    }

    private void exec(@Nullable final Callback callback) {
        queueState = QueueState.RUNNING;
        final int gen = generation;
        // Peek, not poll, keeps the running task findable by get and remove.
        final Task task = peek();
        if (task != null) {
            task.taskState = TaskState.RUNNING;
            task.run(new Task.TaskCallback() {
                @Override
                public void onTaskFinish(boolean isSuccess) {
                    // Setting the final state first stops remove from cancelling this finishing
                    // task.
                    task.taskState = isSuccess ? TaskState.SUCCESS : TaskState.FAIL;
                    Blog.i(TAG, String
                            .format("execute,Task执行完毕, id= %s, taskState= %s, size= %s", task.id,
                                    task.taskState, data.size()));

                    remove(task);
                    if (callback != null) {
                        callback.onTaskFinish(task);
                    }
                    Blog.i(TAG, String
                            .format("进入下一个Task,size = %s , queueState= %s",
                                    data.size(), queueState));

                    // Stale if clear ran since start: with gen 2 captured, clear makes generation
                    // 3, and a new execute already runs its own chain.
                    if (queueState == QueueState.IDLE || gen != generation) {
                        return;
                    }

                    exec(callback);
                }

                @Override
                public void onTaskCancel() {
                    onTaskFinish(false);
                }

                @Override
                public void onProgress(long current, long total) {
                    // Skips zero or negative totals; 50 of 200 stores 0.25 while the listener gets
                    // the raw counts.
                    if (total <= 0) {
                        return;
                    }
                    task.progress = current * 1.0f / total;
                    if (progressChangedListener != null) {
                        progressChangedListener.onProgress(task.id, current, total);
                    }
                }
            });
        } else {
            queueState = QueueState.IDLE;
            Blog.i(TAG, "execute,队列运行结束");

            if (callback != null) {
                callback.onQueueFinish();
            }
        }
    }

    /**
     * One optional listener; each register replaces the last.
     */
    private ProgressChangedListener progressChangedListener;

    public void registerProgressChanged(ProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }
}
