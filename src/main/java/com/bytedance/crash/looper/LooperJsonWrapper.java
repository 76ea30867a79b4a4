/*
 * Turns main-looper monitoring data into JSON: the message being dispatched now, the recent
 * message history, and overdue messages still waiting in the main MessageQueue. The data can be
 * streamed to looper_monitor.json through JsonDumper (dump) or built in memory (toJson). Message
 * data comes from the LooperMonitor passed in, and queue contents come from
 * LooperMessageExtractor, which walks the queue's internal linked list. load merges a previously
 * dumped file into a caller's JSON. The static helpers read the current message's wall time and
 * the history averages back out of such JSON.
 */
package com.bytedance.crash.looper;

import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.bytedance.crash.debug.DLog;
import com.bytedance.crash.diagnose.NpthMonitor;
import com.bytedance.crash.dumper.tools.JsonDumper;
import com.bytedance.crash.entity.ScheduleMsgItem;
import com.bytedance.crash.util.FileSystemUtils;
import com.bytedance.crash.util.JSONUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LooperJsonWrapper {
    private static final String CURRENT_MESSAGE = "current_message";
    private static final String HISTORY_MESSAGE = "history_message";
    private static final String PENDING_MESSAGES = "pending_messages";
    private static final String FILE_NAME = "looper_monitor.json";

    /**
     * Upper bound on pending entries, used by both the file path and the in-memory path.
     */
    private static final int PENDDING_MESSAGE_MAX_COUNT = 50;

    private final LooperMessageExtractor mMessageExtractor;

    private final LooperMonitor mLooperMonitor;

    /**
     * The extractor resolves the main queue and its reflective fields once, here, so every later
     * dump reuses them.
     */
    LooperJsonWrapper(LooperMonitor looperMonitor) {
        mLooperMonitor = looperMonitor;
        mMessageExtractor = new LooperMessageExtractor();
    }

    /**
     * Writes an empty "current_message" object when nothing is dispatching. Otherwise each value
     * goes out under two keys: duration also as currentMessageCost, CPU time as both cpuDuration
     * and currentMessageCpu, and the message as both msg and message.
     */
    private JsonDumper dumpCurrentMessage(JsonDumper dumper) {
        dumper.key(CURRENT_MESSAGE);
        dumper.objectBegin();

        ScheduleMsgItem msgItem = mLooperMonitor.getDispatchingMsg();
        if (msgItem != null) {
            dumper.key("count").value(msgItem.mMsgs).next();
            dumper.key("cpuDuration").value(msgItem.mDurationCpuTime).next();
            dumper.key("currentMessageCost").value(msgItem.mDuration).next();
            dumper.key("currentMessageCpu").value(msgItem.mDurationCpuTime).next();
            dumper.key("duration").value(msgItem.mDuration).next();
            dumper.key("message").value(msgItem.mScheduleMsg).next();
            dumper.key("msg").value(msgItem.mScheduleMsg).next();
            // "type" is the last key, so it gets no next() and the object has no trailing
            // separator.
            dumper.key("type").value(msgItem.mType);
        }
        dumper.objectEnd();
        dumper.flush();

        return dumper;
    }

    /**
     * Builds the same key set as dumpCurrentMessage in memory. formatScheduleMsgItem supplies five
     * keys and the three alias keys are added here. If a put throws, the exception is reported and
     * whatever was already built is returned.
     */
    private JSONObject dumpDispatchingMessageAsJson() {
        JSONObject jsonObject = new JSONObject();

        ScheduleMsgItem msgItem = mLooperMonitor.getDispatchingMsg();
        if (msgItem != null) {
            try {
                // 辅助格式化
                jsonObject = formatScheduleMsgItem(msgItem);
                // 格式化输出
                jsonObject.put("message", msgItem.mScheduleMsg);
                jsonObject.put("currentMessageCost", msgItem.mDuration);
                jsonObject.put("currentMessageCpu", msgItem.mDurationCpuTime);
            } catch (JSONException e) {
                NpthMonitor.reportInnerException(e);
            }
        }
        return jsonObject;
    }

    /**
     * No separator follows the last element. With three items, next() runs after index 0 and index
     * 1 only.
     */
    private JsonDumper dumpHistoryMessages(JsonDumper dumper) {
        dumper.key(HISTORY_MESSAGE);
        dumper.arrayBegin();

        final List<ScheduleMsgItem> msgList = mLooperMonitor.dumpMainLooperHistoryMsg();
        if (msgList != null) {
            int i = 0;
            for (ScheduleMsgItem msgItem : msgList) {
                dumper.objectBegin();
                dumper.key("count").value(msgItem.mMsgs).next();
                dumper.key("cpuDuration").value(msgItem.mDurationCpuTime).next();
                dumper.key("duration").value(msgItem.mDuration).next();
                dumper.key("msg").value(msgItem.mScheduleMsg).next();
                dumper.key("type").value(msgItem.mType);
                dumper.objectEnd();

                if (i != msgList.size() - 1) {
                    dumper.next();
                }
                i++;
            }
        }
        dumper.arrayEnd();
        dumper.flush();

        return dumper;
    }

    /**
     * Each entry carries only the five keys from formatScheduleMsgItem. A null history gives an
     * empty array.
     */
    private JSONArray dumpHistoryMessagesAsJson() {
        JSONArray jsonArray = new JSONArray();

        final List<ScheduleMsgItem> msgList = mLooperMonitor.dumpMainLooperHistoryMsg();
        if (msgList == null) {
            return jsonArray;
        }

        for (ScheduleMsgItem msgItem : msgList) {
            // 格式化
            final JSONObject json = formatScheduleMsgItem(msgItem);
            // 输出
            jsonArray.put(json);
        }

        return jsonArray;
    }

    private JsonDumper dumpPendingMessages(JsonDumper dumper) {
        dumper.key(PENDING_MESSAGES);
        dumper.arrayBegin();

        int id = 0;
        MessageQueue messageQueue = mMessageExtractor.getMainLooperMessageQueue();
        if (messageQueue != null) {
            // Holds the queue's monitor while its internal list is walked by reflection.
            synchronized (messageQueue) {
                // Message.getWhen() is based on uptimeMillis
                long now = SystemClock.uptimeMillis();
                Message msg = mMessageExtractor.getFirstMessage(messageQueue);

                while (msg != null) {
                    // The queue is ordered by when, so the first message due at or after now ends
                    // the overdue prefix.
                    if (msg.getWhen() >= now) {
                        break;
                    }

                    dumper.objectBegin();
                    // Negative: how many milliseconds the message is overdue. For example, when
                    // 900 with now 1000 gives -100.
                    dumper.key("when").value(msg.getWhen() - now).next();
                    if (msg.getCallback() != null) {
                        dumper.key("callback").value(String.valueOf(msg.getCallback())).next();
                    }
                    dumper.key("what").value(msg.what).next();
                    if (msg.getTarget() != null) {
                        dumper.key("target").value(String.valueOf(msg.getTarget())).next();
                    } else {
                        // A message with no target is written with its arg1 under "barrier".
                        dumper.key("barrier").value(msg.arg1).next();
                    }
                    dumper.key("arg1").value(msg.arg1).next();
                    dumper.key("arg2").value(msg.arg2).next();
                    if (msg.obj != null) {
                        dumper.key("obj").value(String.valueOf(msg.obj)).next();
                    }

                    // Ids start at 1, in queue order.
                    id++;
                    dumper.key("id").value(id);
                    dumper.objectEnd();
                    msg = mMessageExtractor.getNextMessage(msg);

                    // A separator is written only when another overdue entry follows. The count
                    // test runs after id is incremented, so at most 50 entries are written.
                    if (msg != null && msg.getWhen() < now && id < PENDDING_MESSAGE_MAX_COUNT) {
                        dumper.next();
                    } else {
                        break;
                    }
                }
            }
        }
        dumper.arrayEnd();
        dumper.flush();

        return dumper;
    }

    /**
     * Unlike dumpPendingMessages, this keeps the first message that is not yet due: the due test
     * runs after that message is added. max is clamped to 50. Because id++ is a post-increment,
     * with max 50 the ids run 1..50 and the check 50 < 50 stops the loop. A failed put is skipped
     * silently.
     */
    private JSONArray dumpPendingMessagesAsJson(int max, long now) {
        JSONArray jsonArray = new JSONArray();

        MessageQueue messageQueue = mMessageExtractor.getMainLooperMessageQueue();
        if (messageQueue == null) {
            return jsonArray;
        }

        synchronized (messageQueue) {
            int id = 0;
            max = Math.min(max, PENDDING_MESSAGE_MAX_COUNT);

            Message msg = mMessageExtractor.getFirstMessage(messageQueue);
            while (msg != null && (id++) < max) {
                // 格式化
                final JSONObject json = formatPendingMessage(msg, now);
                try {
                    json.put("id", id);
                    jsonArray.put(json);
                } catch (JSONException e) {
                }

                // 直到并没有pending的msg，则中断；
                if (msg.getWhen() - now > 0) {
                    break;
                }

                // 取下一项
                msg = mMessageExtractor.getNextMessage(msg);
            }
        }

        return jsonArray;
    }

    /**
     * Format Pending Message to JSONObject
     */
    private static JSONObject formatPendingMessage(Message message, long now) {
        JSONObject jsonObject = new JSONObject();
        if (message != null) {
            // 格式化输出
            try {
                jsonObject.put("when", message.getWhen() - now);
                if (message.getCallback() != null) {
                    jsonObject.put("callback", String.valueOf(message.getCallback()));
                }
                jsonObject.put("what", message.what);
                if (message.getTarget() != null) {
                    jsonObject.put("target", String.valueOf(message.getTarget()));
                } else {
                    jsonObject.put("barrier", message.arg1);
                }
                jsonObject.put("arg1", message.arg1);
                jsonObject.put("arg2", message.arg2);
                if (message.obj != null) {
                    jsonObject.put("obj", message.obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Format ScheduleMsgItem to JSONObject
     */
    private static JSONObject formatScheduleMsgItem(ScheduleMsgItem msgItem) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", msgItem.mScheduleMsg);
            jsonObject.put("cpuDuration", msgItem.mDurationCpuTime);
            jsonObject.put("duration", msgItem.mDuration);
            jsonObject.put("type", msgItem.mType);
            jsonObject.put("count", msgItem.mMsgs);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Returns 0 when current_message is missing, and also when it lacks currentMessageCost,
     * because optLong defaults to 0.
     */
    public static long getCurrentMessageWallTime(JSONObject json) {
        final JSONObject currentMessage = json.optJSONObject(CURRENT_MESSAGE);
        if (currentMessage != null) {
            return currentMessage.optLong("currentMessageCost");
        }

        return 0;
    }

    /**
     * Averages only history entries whose type is 8. Integer division truncates: CPU times 10 and
     * 11 give 21 / 2 = 10. An exception while reading one entry is swallowed so the loop goes on.
     * Both keys are written even when nothing matched, with value 0.
     */
    public static void pushHistoryMsgCostAvg(JSONObject srcJson, JSONObject dstJson) {
        final JSONArray msgHistories = srcJson.optJSONArray(HISTORY_MESSAGE);
        if (msgHistories == null) {
            return;
        }

        int executedNum = 0;
        long totalExecutionTime = 0, totalCpuTime = 0;

        for (int i = 0; i < msgHistories.length(); ++i) {
            try {
                final JSONObject msgJson = msgHistories.getJSONObject(i);
                if (msgJson.getInt("type") == 8) {
                    totalCpuTime += msgJson.getInt("cpuDuration");
                    totalExecutionTime += msgJson.getInt("duration");
                    ++executedNum;
                }
            } catch (Throwable e) {
                // ignore
            }
        }

        long cpuAvgCost = 0;
        long wallAvgCost = 0;
        if (executedNum > 0) {
            cpuAvgCost = totalCpuTime / executedNum;
            wallAvgCost = totalExecutionTime / executedNum;
        }

        JSONUtils.put(dstJson, "history_message_cpu_avg", cpuAvgCost);
        JSONUtils.put(dstJson, "history_message_wall_avg", wallAvgCost);
    }

    /**
     * The section order matters: next() follows the first two sections as a separator, and the
     * last section has none. release() closes out the dumper after the outer object ends.
     */
    void dump(File logDir) {
        JsonDumper dumper = new JsonDumper(logDir.getAbsolutePath() + "/" + FILE_NAME);
        dumper.objectBegin();
        {
            dumpCurrentMessage(dumper).next();
            dumpHistoryMessages(dumper).next();
            dumpPendingMessages(dumper);
        }
        dumper.objectEnd();
        dumper.release();
    }

    /**
     * A missing or unreadable file (null text) leaves dst unchanged. A parse failure is only
     * logged.
     */
    void load(JSONObject dst, File logDir) {
        final String log =
            FileSystemUtils.readUtf8File(new File(logDir, FILE_NAME));
        if (log != null) {
            try {
                JSONUtils.combineJson(dst, new JSONObject(log));
            } catch (JSONException e) {
                DLog.i(e);
            }
        }
    }

    /**
     * now must be on the uptimeMillis clock, because Message.getWhen() uses it. A value of zero or
     * below is replaced by the current uptime. The pending list still tops out at 50 even though
     * 100 is passed.
     */
    public JSONObject toJson(long now) {
        if (now <= 0) {
            now = SystemClock.uptimeMillis();
        }

        JSONObject json = new JSONObject();
        JSONUtils.put(json, CURRENT_MESSAGE, dumpDispatchingMessageAsJson());
        JSONUtils.put(json, HISTORY_MESSAGE, dumpHistoryMessagesAsJson());
        JSONUtils.put(json, PENDING_MESSAGES, dumpPendingMessagesAsJson(100, now));
        return json;
    }
}
