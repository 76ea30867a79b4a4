/*
 * Extracts anti-spam sub-label strings from a JSON push payload, decides whether every extracted
 * sub-label belongs to a configurable set, and reads anti-spam hit flags from a message's local
 * extension map. setAdvertisingSubLabels stores the override set that isAdvertisingOnly reads
 * through currentAdvertisingSubLabels, and DEFAULT_ADVERTISING_SUB_LABELS is used whenever no
 * override is stored. All members are static and the class cannot be instantiated.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AntiSpamHelper {

    public static final String ANTI_SPAM_TIP = "发言内容违规，已拦截，多次违规将触发封禁惩罚";

    private static final Set<String> DEFAULT_ADVERTISING_SUB_LABELS = new HashSet<>(Arrays.asList(
            "200009"
    ));

    /**
     * Null means no override. setAdvertisingSubLabels replaces the whole reference, and volatile
     * makes the new set visible to readers on other threads.
     */
    private static volatile Set<String> advertisingSubLabels = null;

    public static void setAdvertisingSubLabels(String raw) {
        if (TextUtils.isEmpty(raw)) {
            advertisingSubLabels = null;
            return;
        }
        // Splits on commas and trims each token, so " a, ,b " yields {a, b}. A result with no
        // tokens clears the override instead of storing an empty set, because an empty set would
        // make every non-empty list fail isAdvertisingOnly.
        Set<String> set = new HashSet<>();
        for (String token : raw.split(",")) {
            String trimmed = token.trim();
            if (!TextUtils.isEmpty(trimmed)) {
                set.add(trimmed);
            }
        }
        advertisingSubLabels = set.isEmpty() ? null : set;
    }

    public static Set<String> currentAdvertisingSubLabels() {
        // Reads the volatile field once, so the null check and the return use the same reference
        // even if another thread replaces it in between.
        Set<String> current = advertisingSubLabels;
        return current != null ? current : DEFAULT_ADVERTISING_SUB_LABELS;
    }

    private AntiSpamHelper() {
    }

    public static List<String> subLabelsOf(String pushPayload) {
        List<String> out = new ArrayList<>();
        if (TextUtils.isEmpty(pushPayload)) {
            return out;
        }
        try {
            // The payload's ext field is itself a JSON string, so it is parsed a second time. The
            // path read is ext.antispam.labels[i].subLabels[j].subLabel, and any missing level
            // returns what has been collected so far.
            JSONObject root = new JSONObject(pushPayload);
            String extStr = root.optString("ext");
            if (TextUtils.isEmpty(extStr)) {
                return out;
            }
            JSONObject ext = new JSONObject(extStr);
            JSONObject antispam = ext.optJSONObject("antispam");
            if (antispam == null) {
                return out;
            }
            JSONArray labels = antispam.optJSONArray("labels");
            if (labels == null) {
                return out;
            }
            for (int i = 0; i < labels.length(); i++) {
                JSONObject labelObj = labels.optJSONObject(i);
                if (labelObj == null) {
                    continue;
                }
                JSONArray subs = labelObj.optJSONArray("subLabels");
                if (subs == null) {
                    continue;
                }
                for (int j = 0; j < subs.length(); j++) {
                    JSONObject subObj = subs.optJSONObject(j);
                    if (subObj == null) {
                        continue;
                    }
                    String sub = subObj.optString("subLabel");
                    if (!TextUtils.isEmpty(sub)) {
                        out.add(sub);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    public static boolean isAdvertisingOnly(List<String> subLabels) {
        // Returns true only if every entry is in the current set. With the default set, ["200009"]
        // gives true, ["200009", "x"] gives false, and a null or empty list gives false.
        if (subLabels == null || subLabels.isEmpty()) {
            return false;
        }
        Set<String> advConfigured = currentAdvertisingSubLabels();
        for (String sub : subLabels) {
            if (!advConfigured.contains(sub)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAntiSpamHit(IMMessage msg) {
        if (msg == null) {
            return false;
        }
        Map<String, Object> ext = msg.getLocalExtension();
        if (ext == null) {
            return false;
        }
        // Only the String "true" counts. A Boolean true stored under this key would not match.
        return "true".equals(ext.get("anti_spam_hit_message_key"));
    }

    public static String antiSpamTipOf(IMMessage msg) {
        if (!isAntiSpamHit(msg)) {
            return null;
        }
        Object value = msg.getLocalExtension().get("anti_spam_tip_message_key");
        // The stored tip is returned only when the message is marked as a hit and the value is a
        // String; otherwise the result is null.
        return value instanceof String ? (String) value : null;
    }
}
