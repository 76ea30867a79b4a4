/*
 * Reports the paths, names and on-disk sizes of the current account's SDK databases.
 * getDatabaseInfos checks, in order, the message database, the main database and, when V2 is
 * enabled, the V2 main database, each resolved by account id through its helper. Each lookup sits
 * in its own try block, so a failure on one is logged and the others are still collected. Files
 * that do not exist are skipped, and the resulting list, possibly empty, goes to notifySuccess.
 * Listener registration forwards to StatisticsNotificationCenter.
 */
package com.netease.nimlib.v2.localconversation;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.database.DatabaseManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.statistics.V2NIMStatisticsListener;
import com.netease.nimlib.sdk.v2.statistics.V2NIMStatisticsService;
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMDatabaseInfo;
import com.netease.nimlib.v2.database.V2DatabaseManager;
import com.netease.nimlib.v2.notification2.StatisticsNotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计相关服务实现类
 */
public class StatisticsServiceImpl extends BaseV2Service implements V2NIMStatisticsService {

    @Override
    public void getDatabaseInfos(V2NIMSuccessCallback<List<V2NIMDatabaseInfo>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        if (!checkLoggedIn("getDatabaseInfos")) {
            return;
        }

        List<V2NIMDatabaseInfo> v2NIMDatabaseInfoList = new ArrayList<>();
        try {
            String globalDb = DatabaseManager.getInstance().getMsgDbHelper().getDbPath(NimConfig.getAccountId());
            File globalDbFile = new File(globalDb);
            // A path whose file is absent adds nothing, so the list only holds databases that
            // exist; length() gives the file size in bytes.
            if (globalDbFile.exists()) {
                v2NIMDatabaseInfoList.add(new V2NIMDatabaseInfo(globalDb, globalDbFile.getName(), globalDbFile.length()));
            }
        } catch (Throwable t) {
            NimLog.error("V2NIMStatisticsService", "get MsgDb path error", t);
        }

        try {
            String mainDb = DatabaseManager.getInstance().getMainDbHelper().getDbPath(NimConfig.getAccountId());
            File mainDbFile = new File(mainDb);
            if (mainDbFile.exists()) {
                v2NIMDatabaseInfoList.add(new V2NIMDatabaseInfo(mainDb, mainDbFile.getName(), mainDbFile.length()));
            }
        } catch (Throwable t) {
            NimLog.error("V2NIMStatisticsService", "get MainDb path error", t);
        }

        // The V2 main database is only checked when V2 is enabled, so with V2 off the list holds
        // at most two entries.
        if (NimConfig.isV2Enabled()) {
            try {
                String v2MainDb = V2DatabaseManager.getInstance().getMainDbHelper().getDbPath(NimConfig.getAccountId());
                File v2MainDbFile = new File(v2MainDb);
                if (v2MainDbFile.exists()) {
                    v2NIMDatabaseInfoList.add(new V2NIMDatabaseInfo(v2MainDb, v2MainDbFile.getName(), v2MainDbFile.length()));
                }
            } catch (Exception e) {
                NimLog.error("V2NIMStatisticsService", "get V2MainDb path error", e);
            }

        }

        notifySuccess(v2NIMDatabaseInfoList);
    }

    @Override
    public void addStatisticsListener(V2NIMStatisticsListener v2NIMStatisticsListener) {
        // Registration is passed straight to the notification center, with no login or null check.
        StatisticsNotificationCenter.addListener(v2NIMStatisticsListener);
    }

    @Override
    public void removeStatisticsListener(V2NIMStatisticsListener v2NIMStatisticsListener) {
        StatisticsNotificationCenter.removeListener(v2NIMStatisticsListener);
    }
}
