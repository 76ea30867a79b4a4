/*
 * Connects the high-availability runtime to this SDK by installing an adapter through which the
 * runtime loads libraries, writes logs, checks IP support and connectivity, reads A/B test
 * settings, and looks up or completes the FCS refresh task. Each adapter method delegates to an
 * existing SDK component, and the adapter keeps no state of its own.
 */
package com.netease.nimlib.highavailable;

import android.content.Context;

import com.netease.nim.highavailable.HighAvailableRuntime;
import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.biz.RefreshTask;
import com.netease.nimlib.biz.TaskManager;
import com.netease.nimlib.biz.TaskOwner;
import com.netease.nimlib.biz.TaskType;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.log.config.LogDesensitizer;
import com.netease.nimlib.network.IpSupportChecker;
import com.netease.nimlib.network.NetworkMonitor;
import com.netease.nimlib.push.net.IpRaceRecord;
import com.netease.nimlib.push.net.lbs.link.LinkProtocol;
import com.netease.nimlib.util.LibraryLoader;

final class HighAvailableRuntimeInitializer {

    static void installAdapter() {
        HighAvailableRuntime.setAdapter(new AdapterImpl());
    }

    private static final class AdapterImpl implements HighAvailableRuntime.Adapter {

        @Override
        public boolean loadLibrary(String libraryName) {
            return LibraryLoader.loadLibrary(libraryName);
        }

        @Override
        public int log(int level, String tag, String message, Throwable throwable) {
            return NimLog.log(level, tag, message, throwable);
        }

        @Override
        public boolean printToLogcat() {
            return LogDesensitizer.shouldPrintToLogcat();
        }

        @Override
        public boolean[] getIpSupport(Context context) {
            return IpSupportChecker.getIpSupport(context);
        }

        @Override
        public boolean isNetworkConnected(Context context) {
            return NetworkMonitor.isConnected(context);
        }

        @Override
        public boolean isIpv6Win(String linkType) {
            // Reports an IPv6 win only when dual stack is enabled by the A/B test; otherwise it
            // returns false without consulting the race record.
            if (!com.netease.nimlib.abtest.ABTestConfig.isDualStackEnabled()) {
                return false;
            }
            return IpRaceRecord.isIpv6Win(parseLinkType(linkType));
        }

        @Override
        public long getFcsMultipartUploadThresholdInBytes() {
            // Converts the megabyte setting to bytes using 1048576 = 1024 * 1024; the long cast
            // before multiplying avoids int overflow, e.g. 5 becomes 5242880.
            return ((long) com.netease.nimlib.abtest.ABTestConfig.getFcsMultipartUploadThresholdMb()) * 1048576L;
        }

        @Override
        public HighAvailableRuntime.ForceRefreshTask queryFcsForceRefreshTask() {
            // Tasks are keyed by current account and app key, and completion below builds the same
            // owner so it matches the task found here.
            TaskOwner key = TaskOwner.of(AuthManager2.getAccount(), NimConfig.getAppKey());
            RefreshTask task = TaskManager.getInstance().findTask(key, TaskType.FCS);
            if (task == null) {
                return null;
            }
            // Wraps the raw RefreshTask with its id; markFcsForceRefreshTaskCompleted later
            // unwraps that raw object.
            return new HighAvailableRuntime.ForceRefreshTask(task, task.getId());
        }

        @Override
        public void markFcsForceRefreshTaskCompleted(HighAvailableRuntime.ForceRefreshTask task) {
            // Ignores null tasks and tasks whose raw object is not a RefreshTask.
            if (task == null || !(task.getRawTask() instanceof RefreshTask)) {
                return;
            }
            TaskOwner key = TaskOwner.of(AuthManager2.getAccount(), NimConfig.getAppKey());
            TaskManager.getInstance().completeTask(key, (RefreshTask) task.getRawTask());
        }

        /**
         * Null, empty or unknown names fall back to TCP; valueOf needs an exact constant name, so
         * a case difference also gives TCP.
         */
        private LinkProtocol parseLinkType(String linkType) {
            if (linkType == null || linkType.length() == 0) {
                return LinkProtocol.TCP;
            }
            try {
                return LinkProtocol.valueOf(linkType);
            } catch (IllegalArgumentException e) {
                return LinkProtocol.TCP;
            }
        }
    }
}
