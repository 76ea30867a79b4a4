/*
 * Holds the payload of a picture-and-text message as a list of raw JSON entries, plus typed beans
 * matching those entries. TextMessageBean matches a text entry, and PicturesMessageBean an image
 * entry whose Body carries the image size and the uploaded file details. Every class implements
 * Serializable, so instances can be passed wherever Serializable values are accepted; the
 * transient index and status of an image bean are not kept by Java serialization.
 */
package com.netease.nim.demo.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Payload of PicturesWithTextAttachment: "entryList" holds the text entry ({"type":0,"body":text})
 * and the image entries ({"type":1,"body":{width,height,fileUrl,fileSize,fileName,extension}}).
 */
public class PicturesWithTextMessageBean implements Serializable {

    /**
     * Starts as an empty list, so getEntryList is non-null until setEntryList replaces it; entries
     * stay untyped JSONObjects and are not converted into the beans here.
     */
    private ArrayList<JSONObject> entryList = new ArrayList<>();

    public ArrayList<JSONObject> getEntryList() {
        return entryList;
    }

    public void setEntryList(ArrayList<JSONObject> entryList) {
        this.entryList = entryList;
    }

    public static class TextMessageBean implements Serializable {
        private int type;
        private String body;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public String getBody() { return body; }
        public void setBody(String body) { this.body = body; }
    }

    public static class PicturesMessageBean implements Serializable {
        private int type;
        public Body body;
        /** position among the images only; not part of the JSON */
        private transient int index;
        /** upload state while sending; not part of the JSON */
        private transient AttachStatusEnum status;

        public int getType() { return type; }
        public void setType(int type) { this.type = type; }
        public Body getBody() { return body; }
        public void setBody(Body body) { this.body = body; }
        /**
         * Reads 0 for a bean that was never given an index and for one restored by Java
         * serialization, since transient fields are not restored.
         */
        public int getIndex() { return index; }
        public void setIndex(int index) { this.index = index; }
        /**
         * Null until a status is set, and null again after Java deserialization.
         */
        public AttachStatusEnum getStatus() { return status; }
        public void setStatus(AttachStatusEnum status) { this.status = status; }

        /**
         * Width and height are ints and fileSize a long, so a body whose values were never set
         * reads 0 for each rather than null.
         */
        public static class Body implements Serializable {
            private int width;
            private int height;
            private String fileUrl;
            private long fileSize;
            private String fileName;
            private String extension;

            public int getWidth() { return width; }
            public void setWidth(int width) { this.width = width; }
            public int getHeight() { return height; }
            public void setHeight(int height) { this.height = height; }
            public String getFileUrl() { return fileUrl; }
            public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
            /** no thumbnail service: the uploaded file is its own thumbnail */
            public String getThumbFileUrl() { return fileUrl; }
            public long getFileSize() { return fileSize; }
            public void setFileSize(long fileSize) { this.fileSize = fileSize; }
            public String getFileName() { return fileName; }
            public void setFileName(String fileName) { this.fileName = fileName; }
            public String getExtension() { return extension; }
            public void setExtension(String extension) { this.extension = extension; }
        }
    }
}
