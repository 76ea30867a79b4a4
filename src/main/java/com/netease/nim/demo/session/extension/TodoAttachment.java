/*
 * Carries a to-do message of three strings, mapped to and from JSON under literal keys. Its
 * preview is a localized label in brackets followed by the title.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.DemoCache;

import java.util.Locale;

public class TodoAttachment extends CustomAttachment {

    private String title;
    private String subTitle;
    private String todoInfoNumber;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTodoInfoNumber(String todoInfoNumber) {
        this.todoInfoNumber = todoInfoNumber;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTodoInfoNumber() {
        return todoInfoNumber;
    }

    /**
     * All three fields stay null until a setter or parseData fills them.
     */
    public TodoAttachment() {
        super(51);
    }

    @Override
    protected void parseData(JSONObject data) {
        // Expects non-null data; any missing key leaves its field null.
        this.title = data.getString("title");
        this.subTitle = data.getString("subTitle");
        this.todoInfoNumber = data.getString("todoInfoNumber");
    }

    @Override
    protected JSONObject packData() {
        JSONObject object = new JSONObject();
        object.put("title", title);
        object.put("subTitle", subTitle);
        object.put("todoInfoNumber", todoInfoNumber);
        return object;
    }

    @Override
    public String getDigest() {
        return getContent();
    }

    public String getContent() {
        // Example: with label text L and title "Submit report" this gives "[L]Submit report"; a
        // null title is printed as "null". DemoCache's context must be available here.
        return String.format(Locale.getDefault(), "[%s]%s", DemoCache.getContext().getString(R.string.input_panel_todo), title);
    }

}
