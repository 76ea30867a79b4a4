/*
 * Decides whether a TCP or HTTP report event shows an unknown-host failure on a connected network
 * and, if so, starts a DIG probe for the failing host name. Events arrive either as an EventModel
 * through filterEvent or as a raw map through filterEventMap. Both paths run the same checks in
 * order: enabled flag, action, first extension, network connected, error text, cooldown, host
 * extraction. When a probe is accepted, its task ID is written back onto that extension. The
 * enabled flag and cooldown are read once from an A/B test configuration in the constructor, and
 * the last-probe time is shared by both paths.
 */
package com.netease.nimlib.report.rule;

import android.text.TextUtils;

import com.netease.nimlib.biz.ArtemisHelper;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.report.constant.ActionType;
import com.netease.nimlib.report.constant.TaskType;
import com.netease.nimlib.report.exception.rule.base.EventRule;
import com.netease.nimlib.report.extension.EventExtension;
import com.netease.nimlib.report.model.EventModel;
import com.netease.nimlib.util.JsonUtil;
import com.netease.nimlib.util.StringUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当收到Android端TCP、HTTP探测中未知域名异常事件上报，触发dig探测
 */
public class UnknownHostArtemisRule implements EventRule {

    /**
     * Minimum spacing between probes, in seconds; stays at one day unless loadRuleConfig overrides
     * it.
     */
    private int cooldownSeconds = 86400;
    private boolean enabled = false;

    /**
     * Wall-clock milliseconds of the last accepted probe; starting at 0 lets the first qualifying
     * event pass the cooldown check.
     */
    private final AtomicLong lastProbeTime = new AtomicLong(0);

    public UnknownHostArtemisRule() {
        loadRuleConfig();
    }

    /**
     * Returns true only when the extension list is null, empty, or starts with null; every other
     * path, including a triggered probe, returns false.
     */
    @Override
    public boolean filterEvent(EventModel event) {
        if (enabled && (Objects.equals(event.getAction(), String.valueOf(ActionType.kTCP.getValue()))
                || Objects.equals(event.getAction(), String.valueOf(ActionType.kHTTP.getValue())))) {
            List<EventExtension> exts = event.getExtension();
            if (exts == null || exts.isEmpty() || exts.get(0) == null) {
                return true;
            }
            EventExtension extension = exts.get(0);
            // A null netConnect value counts as not connected, so such events never trigger a
            // probe.
            boolean netConnect = extension.getNetConnect() != null && extension.getNetConnect();
            if (!Boolean.TRUE.equals(netConnect)) {
                return false;
            }

            if (TextUtils.isEmpty(extension.getTarget())) {
                return false;
            }
            NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "comes an ANDROID exception event, check unknown host");

            if (!isUnknownHostError(extension.getDescription())) {
                return false;
            }
            NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "comes an ANDROID unknown host exception event");

            // Passing this check also stamps the cooldown clock, so a later empty host or failed
            // trigger still uses up the current window.
            if (isCoolingDown()) {
                return false;
            }
            NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "trigger artemis by ANDROID unknown host event");
            String host = extractHost(extension.getTarget(), event.getAction());
            if (StringUtil.isEmpty((CharSequence) host)) {
                NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "empty host");
                return false;
            }
            // The task ID is stored on the extension only when ArtemisHelper.triggerTask returned
            // without throwing.
            String taskId = triggerDigTask(host);
            if (!TextUtils.isEmpty(taskId)) {
                extension.setDetectTaskId(taskId);
            }
        }
        return false;
    }

    /**
     * Same decision as filterEvent, applied to a raw event map; any Throwable is logged and turned
     * into false.
     */
    @Override
    public boolean filterEventMap(Map<String, Object> eventMap) {
        try {
            if (!enabled) {
                return false;
            }

            // 判断是否匹配 TCP/HTTP 事件
            Object action = eventMap.get("action");
            // The action must be a String equal to the enum value's text, so an Integer action
            // never matches.
            if (!Objects.equals(action, String.valueOf(ActionType.kTCP.getValue())) &&
                    !Objects.equals(action, String.valueOf(ActionType.kHTTP.getValue()))) {
                return false;
            }

            // 获取扩展列表
            Object extensionObj = eventMap.get("extension");
            // A missing or non-JSONArray extension returns true, matching the missing-extension
            // case in filterEvent.
            if (!(extensionObj instanceof JSONArray)) {
                return true;
            }
            JSONArray extensionArray = (JSONArray) extensionObj;

            // 取第一个扩展项
            JSONObject extension = JsonUtil.getJsonObject(extensionArray, 0);
            if (extension == null) {
                return true;
            }

            // 判断网络是否联通
            boolean netConnected = Boolean.TRUE.equals(extension.opt("net_connect"));
            if (!netConnected) {
                return false;
            }
            NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "comes an HAV exception event, check unknown host");

            if (!isUnknownHostError(extension.optString("description"))) {
                return false;
            }
            NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "comes an HAV unknown host exception event");

            if (isCoolingDown()) {
                return false;
            }
            NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "trigger artemis by HAV unknown host event");

            String host = extractHost(extension.optString("target"), String.valueOf(action));
            if (StringUtil.isEmpty((CharSequence) host)) {
                NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "empty host");
                return false;
            }
            String taskId = triggerDigTask(host);
            if (!TextUtils.isEmpty(taskId)) {
                // Writes the task ID into the JSONObject held by the map, so the caller's map sees
                // the change.
                extension.put("detect_task_id", taskId);
            }
        } catch (Throwable t) {
            NimLog.error("ExceptionEventRuleUnknownHostTriggerArtemis", "filterFromMap error: " + t.getMessage(), t);
        }
        return false;
    }

    /**
     * Returns the host name to probe, or null for an unsupported action, an IP literal, or a
     * target URL that cannot be parsed.
     */
    private String extractHost(String target, String action) {
        try {
            if (Objects.equals(action, String.valueOf(ActionType.kTCP.getValue()))) {
                target = "http://" + target;
            } else if (!Objects.equals(action, String.valueOf(ActionType.kHTTP.getValue()))) {
                NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "extractHost unexpected action:" + action);
                return null;
            }
            URL url = new URL(target);
            String host = url.getHost();
            // IP literals need no DNS lookup, so they yield no host and no probe.
            if (isIpAddress(host)) {
                return null;
            }
            return host;
        } catch (Exception e) {
            NimLog.error("ExceptionEventRuleUnknownHostTriggerArtemis", "extractHost filter get host failed", e);
        }
        return null;
    }

    /**
     * Pattern-based IPv4, IPv6 and IPv4-suffixed IPv6 check; the patterns are compiled again on
     * every call, and a null host throws.
     */
    public static boolean isIpAddress(String host) {
        // 处理IPv6的方括号格式（如：[::1]）
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }

        Pattern ipv4 = Pattern.compile(
                "^((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
                        "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

        Pattern ipv6 = Pattern.compile(
                "^([0-9a-fA-F]{0,4}:){2,7}[0-9a-fA-F]{0,4}$");

        Pattern ipv6WithIpv4 = Pattern.compile(
                "^([0-9a-fA-F]{0,4}:){2,6}" +
                        "((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}" +
                        "(25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");

        return ipv4.matcher(host).matches() ||
                ipv6.matcher(host).matches() ||
                ipv6WithIpv4.matcher(host).matches();
    }

    /**
     * Runs once from the constructor; with no A/B test UUID the defaults stay, so the rule is
     * disabled.
     */
    private void loadRuleConfig() {
        String uuid = com.netease.nimlib.abtest.ABTestManager.getInstance().getUuid();
        if (uuid != null) {
            enabled = com.netease.nimlib.abtest.ABTestManager.getInstance().getBooleanParam("unknown_host_exception_trigger_artemis_android", uuid, "open");
            int interval = com.netease.nimlib.abtest.ABTestManager.getInstance().getIntParam("unknown_host_exception_trigger_artemis_android", uuid, "interval");
            cooldownSeconds = interval;
            // When enabled, intervals under one hour are replaced by one day; for example 600
            // becomes 86400. When disabled, the raw interval is kept but never used.
            if (enabled && interval < 3600) {
                NimLog.warn("ExceptionEventRuleUnknownHostTriggerArtemis", "artemis open, but unknown host exp config is invalid, use default config");
                cooldownSeconds = 86400;
            }
        }
        NimLog.log("ExceptionEventRuleUnknownHostTriggerArtemis, setRuleConfig open: " + enabled + ", interval: " + cooldownSeconds);
    }

    /**
     * Matches UnknownHostException anywhere in the text, or the exact UnresolvedAddressException
     * message with all three state flags true.
     */
    private boolean isUnknownHostError(String desc) {
        return !TextUtils.isEmpty(desc)
                && (desc.contains("java.net.UnknownHostException") || desc.contains("java.nio.channels.UnresolvedAddressException isNetAvailable: true isNetworkConnected: true isAppForeground: true"));
    }

    private boolean isCoolingDown() {
        // Locking makes the read-compare-set atomic, so concurrent events from both filter methods
        // cannot start two probes in one window.
        synchronized (lastProbeTime) {
            long now = System.currentTimeMillis();
            long delta = now - lastProbeTime.get();
            // With 86400 seconds the window is 86,400,000 ms; a probe at time T blocks events
            // until T + 86,400,000.
            if (delta < (long) cooldownSeconds * 1000) {
                NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "probe is cooling down, left: " + (((long) cooldownSeconds * 1000) - delta) + "ms");
                return true;
            } else {
                lastProbeTime.set(now);
                NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis", "probe is not cooling down");
            }
        }
        return false;
    }

    /**
     * Builds a DIG task request and returns its ID, or null when the host is empty or triggering
     * throws.
     */
    private String triggerDigTask(String host) {
        String taskId = "DIG_" + StringUtil.randomId();
        try {
            if (TextUtils.isEmpty(host)) {
                NimLog.fatal("ExceptionEventRuleUnknownHostTriggerArtemis",
                        "host is illegal, host: " + host);
                return null;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("task_id", taskId);
            params.put("task_type", TaskType.DIG.getValue());
            params.put("hostname", host);
            ArtemisHelper.triggerTask(params);
            NimLog.info("ExceptionEventRuleUnknownHostTriggerArtemis",
                    "doTriggerArtemis<DIG> task_id: " + taskId + ", hostname: " + host);
            return taskId;
        } catch (Throwable t) {
            NimLog.error("ExceptionEventRuleUnknownHostTriggerArtemis",
                    "filter error: " + t.getMessage(), t);
        }
        return null;
    }
}
