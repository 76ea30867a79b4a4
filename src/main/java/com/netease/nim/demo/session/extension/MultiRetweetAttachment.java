/*
 * Carries a merged-forward message: where the file of forwarded records lives (url, md5,
 * compressed and encrypted flags, password), the source session's id and name, and lists of
 * senders and summary lines. parseData and packData read and write the same nine keys, so a packed
 * object parses back to the same values. The full constructor fills every field at once, while the
 * empty one only sets the attachment type and leaves the fields to parseData. getDigest ignores
 * all fields and returns the same label every time.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 合并转发：消息记录文件的地址、md5、是否压缩/加密与密钥，以及会话名、发送者与摘要（最多几条）。
 */
public class MultiRetweetAttachment extends CustomAttachment {

    private static final String KEY_SESSION_ID = "sessionID";
    private static final String KEY_SESSION_NAME = "sessionName";
    private static final String KEY_URL = "url";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_COMPRESSED = "compressed";
    private static final String KEY_ENCRYPTED = "encrypted";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_SENDERS = "senders";
    private static final String KEY_SUMMARY = "summary";

    private String sessionId;
    private String sessionName;
    private String url;
    private String md5;
    private boolean compressed;
    private boolean encrypted;
    private String password;
    /**
     * Both lists start empty rather than null, so an object made with the empty constructor packs
     * two empty arrays.
     */
    private List<String> senders = new ArrayList<>();
    private List<String> summary = new ArrayList<>();

    public MultiRetweetAttachment() {
        super(CustomAttachmentType.MultiRetweet);
    }

    public MultiRetweetAttachment(String sessionId, String sessionName, String url, String md5, boolean compressed,
                                  boolean encrypted, String password, List<String> senders, List<String> summary) {
        // Runs the empty constructor first, so the attachment type is set the same way on both
        // paths before any field is assigned.
        this();
        this.sessionId = sessionId;
        this.sessionName = sessionName;
        this.url = url;
        this.md5 = md5;
        this.compressed = compressed;
        this.encrypted = encrypted;
        this.password = password;
        // The caller's lists are kept by reference, not copied, so later changes to them show up
        // in the getters and in the next packData.
        this.senders = senders;
        this.summary = summary;
    }

    @Override
    protected void parseData(JSONObject data) {
        sessionId = data.getString(KEY_SESSION_ID);
        sessionName = data.getString(KEY_SESSION_NAME);
        url = data.getString(KEY_URL);
        md5 = data.getString(KEY_MD5);
        // getBooleanValue gives false for an absent or null key, while getString gives null, so a
        // missing flag reads as not compressed or not encrypted.
        compressed = data.getBooleanValue(KEY_COMPRESSED);
        encrypted = data.getBooleanValue(KEY_ENCRYPTED);
        password = data.getString(KEY_PASSWORD);
        // toList never returns null, so an absent senders or summary key becomes an empty list.
        senders = toList(data.getJSONArray(KEY_SENDERS));
        summary = toList(data.getJSONArray(KEY_SUMMARY));
    }

    /**
     * Builds a new list by reading each element with getString; a null array, as getJSONArray
     * returns for an absent key, yields an empty list.
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_SESSION_ID, sessionId);
        data.put(KEY_SESSION_NAME, sessionName);
        data.put(KEY_URL, url);
        data.put(KEY_MD5, md5);
        data.put(KEY_COMPRESSED, compressed);
        data.put(KEY_ENCRYPTED, encrypted);
        data.put(KEY_PASSWORD, password);
        // The list is copied into a fresh ArrayList before wrapping, so later edits to senders do
        // not change an already packed object.
        data.put(KEY_SENDERS, new JSONArray(new ArrayList<Object>(senders)));
        data.put(KEY_SUMMARY, new JSONArray(new ArrayList<Object>(summary)));
        return data;
    }

    @Override
    public String getDigest() {
        // The label is the same for every merged forward; neither the session name nor the summary
        // is included.
        return "[聊天记录]";
    }

    public String getSessionId() { return sessionId; }
    public String getSessionName() { return sessionName; }
    public String getUrl() { return url; }
    public String getMd5() { return md5; }
    public boolean isCompressed() { return compressed; }
    public boolean isEncrypted() { return encrypted; }
    public String getPassword() { return password; }
    public List<String> getSenders() { return senders; }
    public List<String> getSummary() { return summary; }
}
