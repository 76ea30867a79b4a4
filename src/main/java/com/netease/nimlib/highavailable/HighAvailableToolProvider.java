/*
 * Gives callers the high-availability tool held by the plugin registry's manager. When the manager
 * is not yet initialized, it starts initialization and blocks the calling thread for up to three
 * seconds. A missing manager, a timeout, an interruption, an error in the completion callback or a
 * tool still absent afterwards is logged and yields null, so callers must handle null.
 */
package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.plugin.PluginManager2;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NTES_HA SDK 工具提供者
 * 用于在各个业务点获取 {@link HighAvailableTool}，
 * 未初始化时触发初始化并同步等待结果，超时返回 null。
 */
public final class HighAvailableToolProvider {

    /**
     * 获取 {@link HighAvailableTool}，必要时会同步等待初始化完成。
     *
     * @return 初始化成功则返回非空 Tool，超时或失败时返回 null
     */
    public static HighAvailableTool getToolSync() {
        HighAvailableObjectManager manager = PluginManager2.getInstance().getPluginRegistry().getHighAvailableManager();
        if (manager == null) {
            NimLog.e("HighAvailableDnsHelper", "getToolSync manager is null");
            return null;
        }
        if (manager.isInitialized()) {
            HighAvailableTool tool = manager.getTool();
            if (tool != null) {
                return tool;
            }

            // 这种情况不应该出现
            NimLog.e("HighAvailableDnsHelper", "getToolSync tool is null when manager initialized");
            return null;
        }

        // The callback counts the latch down exactly once, in its finally block, whether or not
        // its check passes. The AtomicReference carries its error back to this waiting thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Throwable> initError = new AtomicReference<>(null);
        try {
            manager.init(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    try {
                        HighAvailableTool tool = manager.getTool();
                        if (tool == null) {
                            initError.set(new IllegalStateException("HighAvailableTool is null after init"));
                        }
                    } catch (Throwable e) {
                        initError.set(e);
                    } finally {
                        latch.countDown();
                    }
                }
            });

            // A callback that arrives after 3000 ms still counts down, but its outcome is no
            // longer read.
            boolean awaited = latch.await(3000L, TimeUnit.MILLISECONDS);
            if (!awaited) {
                NimLog.e("HighAvailableDnsHelper", "getToolSync timeout");
                return null;
            }

            if (initError.get() != null) {
                NimLog.e("HighAvailableDnsHelper", "getToolSync init failed", initError.get());
                return null;
            }

            // The tool is read again after the wait rather than taken from the callback, so this
            // result reflects the manager's current state.
            HighAvailableTool tool = manager.getTool();
            if (tool == null) {
                NimLog.e("HighAvailableDnsHelper", "getToolSync tool is still null");
                return null;
            }
            return tool;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            NimLog.e("HighAvailableDnsHelper", "getToolSync interrupted", e);
            return null;
        } catch (Throwable throwable) {
            NimLog.e("HighAvailableDnsHelper", "getToolSync exception", throwable);
            return null;
        }
    }
}
