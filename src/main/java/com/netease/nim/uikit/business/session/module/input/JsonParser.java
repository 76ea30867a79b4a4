/*
 * Joins a dictation result into plain text, taking the first candidate word of each "ws" entry in
 * order. Any parse error is printed, and the text joined so far is returned, which can be empty.
 */
package com.netease.nim.uikit.business.session.module.input;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果（{"ws":[{"cw":[{"w":"今天"}]},...]}）取出文字：每个词取第一个候选。
 */
public class JsonParser {

    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // An entry whose "cw" array is empty adds nothing.
                if (items.length() > 0) {
                    ret.append(items.getJSONObject(0).getString("w"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
