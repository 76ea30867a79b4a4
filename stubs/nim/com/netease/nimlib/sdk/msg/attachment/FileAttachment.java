// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;
import org.json.JSONException;
import org.json.JSONObject;

/** A file carried by a message: its local path, and the URL it got when uploaded. */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;
    protected String extension;

    public FileAttachment() {}

    public FileAttachment(String attach) { fromJson(attach); }

    public String getPath() { return path != null && new File(path).exists() ? path : null; }
    public String getPathForSave() { return path; }
    public void setPath(String path) {
        this.path = path;
        if (path != null) {
            File f = new File(path);
            if (f.exists()) size = f.length();
            int dot = path.lastIndexOf('.');
            if (extension == null && dot > path.lastIndexOf('/')) extension = path.substring(dot + 1);
        }
    }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getExtension() { return extension; }
    public void setExtension(String extension) { this.extension = extension; }
    public String getFileName() { return path == null ? null : new File(path).getName(); }
    public String getThumbUrl() { return url; }
    public String getThumbPath() { return getPath(); }
    public String getThumbPathForSave() { return path; }

    protected void save(JSONObject o) throws JSONException {}
    protected void load(JSONObject o) {}

    @Override public String toJson(boolean send) {
        JSONObject o = new JSONObject();
        try {
            if (!send && path != null) o.put("path", path);
            o.put("size", size);
            if (md5 != null) o.put("md5", md5);
            if (url != null) o.put("url", url);
            if (displayName != null) o.put("name", displayName);
            if (extension != null) o.put("ext", extension);
            save(o);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    protected void fromJson(String attach) {
        if (attach == null || attach.isEmpty()) return;
        try {
            JSONObject o = new JSONObject(attach);
            path = o.optString("path", null);
            size = o.optLong("size");
            md5 = o.optString("md5", null);
            url = o.optString("url", null);
            displayName = o.optString("name", null);
            extension = o.optString("ext", null);
            load(o);
        } catch (JSONException e) {
            // not an attachment of this kind: left empty
        }
    }
}
