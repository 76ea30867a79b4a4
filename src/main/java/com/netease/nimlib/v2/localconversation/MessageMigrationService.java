/*
 * Exports locally stored messages to a line-based UTF-8 text file and imports such a file back
 * into the message database. Each public call checks login and its parameters on the caller's
 * thread, sets the shared migrating flag and posts the work to one lazily obtained handler, so at
 * most one export or import runs at a time. The file holds one serialized MigrationIndexInfo line
 * with the expected count, then one serialized message per line. Both directions work in batches
 * of 100 and poll the volatile cancelled flag between pages or lines. They report progress through
 * CallbackDispatcher and finish by sending the captured CallbackResponse, which also clears
 * migrating.
 */
package com.netease.nimlib.v2.localconversation;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMProgressCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.utility.V2NIMUtilityService;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMExportMessageOption;
import com.netease.nimlib.sdk.v2.utility.option.V2NIMImportMessageOption;
import com.netease.nimlib.session.IMMessageImpl;
import com.netease.nimlib.session.MsgDBHelper;
import com.netease.nimlib.transaction.CallbackDispatcher;
import com.netease.nimlib.transaction.CallbackResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.util.ListUtils;
import com.netease.nimlib.util.storage.StorageType;
import com.netease.nimlib.util.storage.StorageUtil;
import com.netease.nimlib.migration.MessageSerializer;
import com.netease.nimlib.migration.index.MigrationIndexInfo;
import com.netease.nimlib.concurrent.handler.HandlerManager;
import com.netease.nimlib.AuthManager2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * 消息迁移 V2 服务实现。
 * <p>
 * 负责消息的导出与导入操作，将消息写入文件或从文件中恢复。
 *
 */
public class MessageMigrationService extends BaseV2Service implements V2NIMUtilityService {

    /** 消息分批读写的大小 */
    private static final int PER_EXPORT_MESSAGE_COUNT = 100;

    /** 允许导出的消息类型 */
    private static final int[] exportMsgTypes = {
            0,
            1,
            2,
            3,
            6,
            100,
    };

    /** 是否正在执行迁移任务 */
    private volatile boolean migrating = false;

    /** 是否已请求取消 */
    private volatile boolean cancelled = false;

    /**
     * Obtained once by initHandler and reused afterwards; export and import tasks are both posted
     * onto it.
     */
    private Handler handler;

    // ==================== 导出 ====================

    @Override
    public void exportMessagesToPath(V2NIMExportMessageOption option, final V2NIMSuccessCallback<String> successCallback, final V2NIMFailureCallback failureCallback, final V2NIMProgressCallback progressCallback) {
        // checkLoggedIn has already sent the error when it returns false.
        if (!checkLoggedIn("exportMessagesToPath")) {
            return;
        }
        if (option == null) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "option is null");
            return;
        }
        // Shared with import; the flag is cleared only by completeWithPath, completeWithoutPath or
        // failWithCode.
        if (migrating) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "another migrate task is running");
            return;
        }

        // Captured on the calling thread before posting, because the background task sends its
        // final result through this object later.
        final CallbackResponse cbResponse = getCallbackResponse();
        migrating = true;
        // Reset so a cancel requested during an earlier run does not stop the new one.
        cancelled = false;
        initHandler();
        handler.post(() -> MessageMigrationService.this.doExport(option, cbResponse, successCallback, failureCallback, progressCallback));
    }

    private void doExport(V2NIMExportMessageOption option, CallbackResponse cbResponse, final V2NIMSuccessCallback<String> successCallback, final V2NIMFailureCallback failureCallback, final V2NIMProgressCallback progressCallback) {
        try {
            // Counts only messages of the allowed types in success status; this is the progress
            // denominator and the count written to the index line.
            int msgCount = MsgDBHelper.countMessageByTypesAndStatus(exportMsgTypes, MsgStatusEnum.success.getValue());
            // With nothing to export the call fails with RESOURCE_NOT_EXIST and no file is
            // created.
            if (msgCount <= 0) {
                failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getCode(), "no messages to export");
                return;
            }
            NimLog.d("V2NIMUtilityService", "exportMessagesToPath: msgCount=" + msgCount);

            String optionPath = option.getPath();
            File exportFile;
            // Without a path the file is historyMessage in the SDK's nim_sdk file directory, which
            // is created if missing.
            if (TextUtils.isEmpty(optionPath)) {
                String exportFileDir = StorageUtil.getDirectoryPath("nim_sdk", StorageType.TYPE_FILE);
                File exportDir = new File(exportFileDir);
                if (!exportDir.exists()) {
                    exportDir.mkdirs();
                }
                exportFile = new File(exportDir, "historyMessage");
            } else {
                exportFile = new File(optionPath);
            }

            // Any existing file at the target is removed, so each export starts from an empty
            // file.
            if (exportFile.exists()) {
                exportFile.delete();
            }
            File parentDir = exportFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }

            // writeExportFile sends the final success or failure itself; the catch below covers
            // errors raised before it starts.
            writeExportFile(msgCount, exportFile, cbResponse, progressCallback);
        } catch (Exception e) {
            NimLog.e("V2NIMUtilityService", "exportMessagesToPath error", e);
            failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_WRITE_FAILED.getCode(), "export failed: " + e.getMessage());
        }
    }

    private void writeExportFile(int msgCount, File file, CallbackResponse cbResponse, V2NIMProgressCallback progressCallback) {
        try (FileOutputStream fos = new FileOutputStream(file);
             OutputStreamWriter osw = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(osw)) {
            // The index line is written first because import reads line one as the index before
            // any message.
            MigrationIndexInfo exportIndexInfo = new MigrationIndexInfo(msgCount);
            bw.write(exportIndexInfo.serialize());
            bw.newLine();

            int offset = 0;
            boolean end = false;
            int reallyMsgCount = 0;
            int lastRealPercent = 0;

            while (!end) {
                if (cancelled) {
                    deleteFiles(file);
                    failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "export cancelled");
                    return;
                }
                // 分页读取消息，再按导出类型和状态过滤
                ArrayList<IMMessage> msgs = CollectionUtils.map(MsgDBHelper.queryMessageByPage(PER_EXPORT_MESSAGE_COUNT, offset, true), msg -> msg);
                offset += PER_EXPORT_MESSAGE_COUNT;
                // A short page marks the last one. The offset moves by a whole page even when rows
                // are filtered out, since filtering does not change the stored rows.
                end = msgs.size() < PER_EXPORT_MESSAGE_COUNT;
                if (ListUtils.isEmpty(msgs)) {
                    continue;
                }
                ArrayList<IMMessage> exportMsgs = filterExportable(msgs);
                if (ListUtils.isEmpty(exportMsgs)) {
                    continue;
                }
                writeMessages(exportMsgs, bw);
                reallyMsgCount += exportMsgs.size();
                // Example: msgCount 1000 with 60 written gives 6, more than 5 above 0, so it is
                // reported; 110 written gives 11, only 5 above 6, so it is skipped.
                int realPercent = reallyMsgCount * 100 / msgCount;
                if (realPercent - lastRealPercent > 5 || realPercent >= 100) {
                    // The cap keeps the reported value at most 100 even if more messages pass the
                    // filter than were counted at the start.
                    lastRealPercent = Math.min(realPercent, 100);
                    notifyProgress(cbResponse, progressCallback, lastRealPercent);
                }
            }
            // Flushed before the absolute path is reported; try-with-resources then closes the
            // writers.
            bw.flush();
            completeWithPath(cbResponse, file.getAbsolutePath());
        } catch (Exception e) {
            NimLog.e("V2NIMUtilityService", "processExport error", e);
            // A failed export leaves no partial file behind.
            deleteFiles(file);
            failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_FILE_WRITE_FAILED.getCode(), "export failed: " + e.getMessage());
        }
    }

    /**
     * Removes in place, and returns the same list without every message that is not in success
     * status or not one of the types listed in exportMsgTypes. The cast requires each page element
     * to be an IMMessageImpl.
     */
    private ArrayList<IMMessage> filterExportable(ArrayList<IMMessage> msgs) {
        Iterator<IMMessage> iterator = msgs.iterator();
        while (iterator.hasNext()) {
            IMMessageImpl msg = (IMMessageImpl) iterator.next();
            int type = msg.getMsgType().getValue();
            if (msg.getStatus() != MsgStatusEnum.success ||
                    (type != 0 && type != 1 && type != 2 && type != 3 && type != 6 && type != 100)) {
                iterator.remove();
            }
        }
        return msgs;
    }

    private void writeMessages(ArrayList<IMMessage> exportMsgs, BufferedWriter bw) throws Exception {
        for (IMMessage im : exportMsgs) {
            // Serialized with the current login info; a message that yields empty text is skipped
            // here, but the caller still counts it toward progress.
            String json = MessageSerializer.serialize(im, AuthManager2.getLoginInfo());
            if (TextUtils.isEmpty(json)) {
                continue;
            }
            bw.write(json);
            bw.newLine();
        }
    }

    // ==================== 导入 ====================

    @Override
    public void importMessagesFromPath(V2NIMImportMessageOption option, final V2NIMSuccessCallback<Void> successCallback, final V2NIMFailureCallback failureCallback, final V2NIMProgressCallback progressCallback) {
        if (!checkLoggedIn("importMessagesFromPath")) {
            return;
        }
        // Unlike export, import needs an explicit path.
        if (option == null || TextUtils.isEmpty(option.getPath())) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "option or path is null");
            return;
        }
        if (migrating) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "another migrate task is running");
            return;
        }

        // Checked on the caller's thread, so a missing file fails at once without setting
        // migrating.
        File file = new File(option.getPath());
        if (!file.exists()) {
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_RESOURCE_NOT_EXIST.getCode(), "import file not exists");
            return;
        }

        final CallbackResponse cbResponse = getCallbackResponse();
        migrating = true;
        cancelled = false;
        initHandler();
        handler.post(() -> MessageMigrationService.this.runImport(file, cbResponse, successCallback, failureCallback, progressCallback));
    }

    private void runImport(File file, CallbackResponse cbResponse, final V2NIMSuccessCallback<Void> successCallback, final V2NIMFailureCallback failureCallback, final V2NIMProgressCallback progressCallback) {
        try {
            // importFile reports its own failures; this catch is a fallback that reports
            // DATABASE_WRITE_FAILED.
            importFile(file, cbResponse, successCallback, failureCallback, progressCallback);
        } catch (Exception e) {
            NimLog.e("V2NIMUtilityService", "importMessagesFromPath error", e);
            failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_DATABASE_WRITE_FAILED.getCode(), "import failed: " + e.getMessage());
        }
    }

    private void importFile(File file, CallbackResponse cbResponse, final V2NIMSuccessCallback<Void> successCallback, final V2NIMFailureCallback failureCallback, V2NIMProgressCallback progressCallback) {
        int totalCount;
        int saveCount = 0;
        int reallyCount = 0;
        try (FileInputStream fis = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(fis, StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(isr)) {
            // The first line must be the index line written by export; an empty or invalid one
            // fails with INVALID_PARAMETER.
            String indexInfoJson = br.readLine();
            if (TextUtils.isEmpty(indexInfoJson)) {
                failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "invalid file format: empty index");
                return;
            }
            MigrationIndexInfo importIndexInfo = new MigrationIndexInfo(indexInfoJson);
            if (importIndexInfo.isInvalid()) {
                failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), "invalid file format: invalid index info");
                return;
            }
            // The count from the index is the progress denominator.
            totalCount = importIndexInfo.getTotalCount();
            ArrayList<IMMessageImpl> msgs = new ArrayList<>(PER_EXPORT_MESSAGE_COUNT);
            int lastRealPercent = 0;
            // 读取文件的每行
            String line;
            while ((line = br.readLine()) != null) {
                if (cancelled) {
                    failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode(), "import cancelled");
                    return;
                }
                // Lines that do not deserialize to a message are skipped and are not counted in
                // reallyCount.
                IMMessageImpl im = MessageSerializer.deserialize(line, AuthManager2.getLoginInfo());
                if (im != null) {
                    reallyCount += 1;
                    msgs.add(im);
                }
                // Messages pile up until a full batch of 100 is held, and the batch is then saved
                // together.
                if (msgs.size() < PER_EXPORT_MESSAGE_COUNT) {
                    continue;
                }
                // saveBatch empties msgs, so the next batch starts fresh in the same list.
                saveCount += saveBatch(msgs);
                int realPercent = reallyCount * 100 / totalCount;
                if (realPercent - lastRealPercent > 5 || realPercent >= 100) {
                    lastRealPercent = Math.min(realPercent, 100);
                    notifyProgress(cbResponse, progressCallback, lastRealPercent);
                }
            }
            // A final partial batch is saved after the loop, followed by one progress report
            // without the 5-point threshold.
            if (!msgs.isEmpty()) {
                saveCount += saveBatch(msgs);
                int realPercent = reallyCount * 100 / totalCount;
                notifyProgress(cbResponse, progressCallback, Math.min(realPercent, 100));
            }
            NimLog.d("V2NIMUtilityService", "import done, totalCount=" + totalCount + ", reallyCount=" + reallyCount + ", saveCount=" + saveCount);
            // migrating is cleared here, so the next migration can start.
            completeWithoutPath(cbResponse);
        } catch (Exception e) {
            NimLog.e("V2NIMUtilityService", "processImport error", e);
            failWithCode(cbResponse, V2NIMErrorCode.V2NIM_ERROR_CODE_DATABASE_WRITE_FAILED.getCode(), "import failed: " + e.getMessage());
        }
    }

    private int saveBatch(ArrayList<IMMessageImpl> msgs) {
        // Messages whose uuid is already stored are dropped, so importing the same file again does
        // not add them a second time.
        Set<String> uuidSet = MsgDBHelper.queryExistUuidsByMsgList(msgs);
        if (!uuidSet.isEmpty()) {
            Iterator<IMMessageImpl> iterator = msgs.iterator();
            while (iterator.hasNext()) {
                IMMessageImpl next = iterator.next();
                if (uuidSet.contains(next.getUuid())) {
                    iterator.remove();
                }
            }
        }
        int size = msgs.size();
        if (size > 0) {
            MsgDBHelper.saveMessages(msgs);
        }
        // Cleared in every case because the caller reuses this list for the next batch.
        msgs.clear();
        // The count returned leaves out the messages dropped as already stored.
        return size;
    }

    // ==================== 取消 ====================

    @Override
    public void cancelMigrateMessages() {
        // The running task only sees this at its next page or line, and then reports CANCELLED
        // through failWithCode, which also clears migrating.
        this.cancelled = true;
        // The flag stays set until the next export or import resets it.
        NimLog.d("V2NIMUtilityService", "cancelMigrateMessages called");
    }

    // ==================== 辅助方法 ====================

    private synchronized void initHandler() {
        // Synchronized so that concurrent calls obtain the handler only once.
        if (handler == null) {
            handler = HandlerManager.getInstance().obtainHandler("MsgMigration");
        }
    }

    private void notifyProgress(CallbackResponse cbResponse, final V2NIMProgressCallback progressCallback, final int progress) {
        // Progress is optional; with no callback nothing is posted.
        if (progressCallback == null) {
            return;
        }
        // Posted through CallbackDispatcher with the captured response instead of being called on
        // the handler thread.
        CallbackDispatcher.post(new Runnable() {
            @Override
            public void run() {
                progressCallback.onProgress(progress);
            }
        }, cbResponse);
    }

    private void completeWithPath(CallbackResponse cbResponse, String path) {
        // Each ending path goes through one of these three methods, and clearing migrating here is
        // what lets a new migration start.
        migrating = false;
        // Export success carries result code 200 and the absolute path of the written file.
        cbResponse.setResultCode(200).setResult(path).send();
    }

    private void completeWithoutPath(CallbackResponse cbResponse) {
        migrating = false;
        cbResponse.setResultCode(200).send();
    }

    private void failWithCode(CallbackResponse cbResponse, int code, String message) {
        // Used for cancellation and for every failure, clearing migrating before the error is
        // sent.
        migrating = false;
        cbResponse.setError(code, message).send();
    }

    /**
     * Null entries and files that no longer exist are ignored.
     */
    private void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }
}
