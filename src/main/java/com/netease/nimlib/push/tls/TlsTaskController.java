/*
 * Runs TLS probe tasks on a small bounded thread pool. Each task is wrapped in a runnable that
 * first checks the task is still fresh and that the network type has not changed since it was
 * created. The task's execute() is called only if both checks pass, and the current time limit and
 * network type come from a ProbeConfig. When the pool and its queue are full, the oldest queued
 * probe is discarded to make room. After shutdown, new probes are logged and dropped.
 */
package com.netease.nimlib.push.tls;

import android.os.SystemClock;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.NetworkUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TlsTaskController {
  private static final String TAG = "TlsTaskController";

  private final ExecutorService executor;
  private final ProbeConfig config;

  public TlsTaskController() {
    this(createExecutor(), new DefaultProbeConfig());
  }

  /**
   * Lets a caller supply its own executor and config. The public constructor uses the bounded pool
   * and DefaultProbeConfig.
   */
  TlsTaskController(ExecutorService executor, ProbeConfig config) {
    this.executor = executor;
    this.config = config;
  }

  /**
   * A null task is logged and ignored. Otherwise the task is paired with the shared config, so the
   * freshness checks run on the pool thread at run time, not at submission.
   */
  public void schedule(TlsScheduledTask task) {
    if (task == null) {
      NimLog.e(TAG, LogMessages.format("skip schedule tls probe as task is null"));
      return;
    }
    executor.execute(new ProbeRunnable(task, config));
  }

  private static ExecutorService createExecutor() {
    // Two core threads, up to four threads, and a queue of two. Submissions 1–2 start core
    // threads, 3–4 wait in the queue and 5–6 start extra threads. A 7th, arriving while all six
    // are pending, reaches the rejection handler below.
    ThreadPoolExecutor result = new ThreadPoolExecutor(
      2,
      4,
      30L,
      TimeUnit.SECONDS,
      new ArrayBlockingQueue<>(2),
      new ProbeThreadFactory(),
      (runnable, pool) -> {
        // Once the pool is shut down, execute() rejects every runnable, so new probes end here
        // without running.
        if (pool.isShutdown()) {
          NimLog.e(TAG, LogMessages.format("drop tls probe as scheduler is shutdown: " + runnable));
          return;
        }
        // 丢弃队列中最早的任务，再提交新任务
        Runnable oldest = pool.getQueue().poll();
        NimLog.e(TAG, LogMessages.format("drop oldest queued tls probe: " + oldest + ", incoming=" + runnable));
        try {
          pool.execute(runnable);
        } catch (Throwable throwable) {
          NimLog.e(TAG, LogMessages.format("resubmit tls probe failed after dropping oldest"), throwable);
        }
      }
    );
    // Core threads also end after 30 idle seconds, so the pool can shrink to zero threads between
    // bursts.
    result.allowCoreThreadTimeOut(true);
    return result;
  }

  public void shutdown() {
    try {
      executor.shutdown();
    } catch (Throwable throwable) {
      NimLog.e(TAG, LogMessages.format("Exception in shutdown"), throwable);
    }
  }

  private static class ProbeThreadFactory implements ThreadFactory {
    /**
     * Starts at 1 and is never reset, so a thread recreated after an idle timeout gets the next
     * number.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable, "TlsProbe#" + threadCount.getAndIncrement());
      try {
        thread.setPriority(Thread.NORM_PRIORITY);
      } catch (Throwable throwable) {
        NimLog.e(TAG, LogMessages.format("set tls probe thread priority failed"), throwable);
      }
      return thread;
    }
  }

  private static class ProbeRunnable implements Runnable {
    private final TlsScheduledTask task;
    private final ProbeConfig config;

    private ProbeRunnable(TlsScheduledTask task, ProbeConfig config) {
      this.task = task;
      this.config = config;
    }

    @Override
    public void run() {
      try {
        // 判断任务的延时是否符合预期
        long currentTime = SystemClock.elapsedRealtime();
        long maxDelay = config.getMaxDelay();
        // Delay is measured on the elapsedRealtime clock that the task stamped. With the 60000 ms
        // default, a task stamped at 10000 and run at 75000 has waited 65000 ms and is skipped,
        // while exactly 60000 ms still runs.
        if ((currentTime - task.getScheduledTime()) > maxDelay) {
          NimLog.e(TAG, LogMessages.format("Skipping " + task + " due to excessive delay: " + currentTime + " - " + task.getScheduledTime() + " > " + maxDelay));
          return;
        }
        // 判断当前网络类型是否符合预期
        int currentNetWorkType = config.getNetworkType();
        if (currentNetWorkType != task.getNetworkType()) {
          NimLog.e(TAG, LogMessages.format("Skipping " + task + " due to network type changed: " + task.getNetworkType() + " -> " + currentNetWorkType));
          return;
        }
        task.execute();
      } catch (Throwable throwable) {
        // 捕获所有异常，避免影响后续任务执行
        NimLog.e(TAG, LogMessages.format("Exception in scheduleTask"), throwable);
      }
    }

    @Override
    public String toString() {
      return "ProbeRunnable{task=" + task + "}";
    }
  }

  interface ProbeConfig {
    int getNetworkType();

    long getMaxDelay();
  }

  private static class DefaultProbeConfig implements ProbeConfig {
    @Override
    public int getNetworkType() {
      return NetworkUtils.getNetworkType(NimConfig.getContext());
    }

    @Override
    public long getMaxDelay() {
      // 允许的最大延时
      return 60 * 1000L;
    }
  }
}
