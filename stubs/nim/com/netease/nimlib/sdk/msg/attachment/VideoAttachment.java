// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAttachment extends FileAttachment {
    private long duration;
    private int width;
    private int height;

    public VideoAttachment() {}
    public VideoAttachment(String attach) { super(attach); }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    @Override protected void save(JSONObject o) throws JSONException { o.put("dur", duration); o.put("w", width); o.put("h", height); }
    @Override protected void load(JSONObject o) { duration = o.optLong("dur"); width = o.optInt("w"); height = o.optInt("h"); }
}
