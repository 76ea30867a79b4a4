/*
 * Tracks @-mentions typed into the chat input box. onTextChanged records the caret position.
 * Selector results become "@name " text inserted there through AitTextChangeListener.
 * afterTextChanged forgets any member or robot whose "@name" no longer appears in the text. A
 * robot mention is kept apart as a single account and name.
 */
package com.netease.nim.uikit.business.ait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.netease.nim.uikit.business.ait.selector.AitContactSelectorActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入框里的 @：记录插入过的 @成员/@机器人，选人结果回来时把"@名字 "插进输入框；
 * 输入框里的 @文字被删掉时同时忘掉对应的成员。
 */
public class AitManager implements TextWatcher {

    /** 由输入框实现：在光标处插入/删除文字 */
    public interface AitTextChangeListener {
        void onTextAdd(String content, int start, int length);

        void onTextDelete(int start, int length);
    }

    private final Context context;
    private final String teamId;
    private final boolean robot;
    /**
     * Maps account to display name, and the LinkedHashMap keeps the order in which members were
     * picked.
     */
    private final Map<String, String> aitMembers = new LinkedHashMap<>();
    private String robotAccount;
    private String robotName;
    private AitTextChangeListener listener;
    /**
     * Caret position just after the last edit. Typing "@" at index 5 gives start 5 and count 1, so
     * curPos is 6 and selector results are inserted right after that "@".
     */
    private int curPos;

    public AitManager(Context context, String teamId, boolean robot) {
        this.context = context;
        this.teamId = teamId;
        this.robot = robot;
    }

    public void setTextChangeListener(AitTextChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the tracked members and robot. The input text itself is not changed.
     */
    public void reset() {
        aitMembers.clear();
        robotAccount = null;
        robotName = null;
    }

    /** 在 start 处插入 @机器人 */
    public void insertAitRobot(String account, String name, int start) {
        // Only one robot is tracked, so a second insert replaces the earlier account and name.
        robotAccount = account;
        robotName = name;
        insertText("@" + name + " ", start);
    }

    public String getAitRobot() {
        return robotAccount;
    }

    /** 去掉文字里 @机器人 的部分 */
    public String removeRobotAitString(String text, String robotAccount) {
        // The text is returned unchanged unless the account given is the tracked robot. In that
        // case every "@name " including its trailing space is removed: with robot "Bot", "@Bot hi"
        // becomes "hi".
        if (text == null || robotName == null || !TextUtils.equals(robotAccount, this.robotAccount)) {
            return text;
        }
        return text.replace("@" + robotName + " ", "");
    }

    /** 选人结果：extra "data" 为 AitMember 列表，needInsertAitInText 为 true 时插进输入框 */
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are ignored. So is a result whose "data" extra is not a List,
        // or whose needInsertAitInText flag is false or missing, and then no member is recorded
        // either.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Serializable extra = data.getSerializableExtra("data");
        if (!(extra instanceof List) || !data.getBooleanExtra("needInsertAitInText", false)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Items that are not AitMember are skipped. Picking A and B inserts "@A @B " as one block,
        // and a repeated account overwrites its earlier name.
        for (Object o : (List<Object>) extra) {
            if (o instanceof AitContactSelectorActivity.AitMember) {
                AitContactSelectorActivity.AitMember member = (AitContactSelectorActivity.AitMember) o;
                aitMembers.put(member.getAccount(), member.getName());
                text.append('@').append(member.getName()).append(' ');
            }
        }
        insertText(text.toString(), curPos);
    }

    private void insertText(String text, int start) {
        // Without a listener, or for empty text, nothing is inserted, so an empty selection makes
        // no call.
        if (listener != null && text.length() > 0) {
            listener.onTextAdd(text, start, text.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        curPos = start + count;
    }

    /** 输入框里已没有的 @名字，对应的成员或机器人也不再记着 */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Removing through the values view removes whole map entries. The test is a plain
        // substring match on "@name" without the trailing space, so "Ann" stays tracked while the
        // text contains "@Anna".
        aitMembers.values().removeIf(name -> !text.contains("@" + name));
        // The robot is dropped by the same substring test.
        if (robotName != null && !text.contains("@" + robotName)) {
            robotAccount = null;
            robotName = null;
        }
    }
}
