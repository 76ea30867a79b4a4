/*
 * Serializable key/value pair of Text objects, forming one content-table row; both fields start as
 * new Text instances, so getters return non-null values unless a setter stores null.
 */
package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;

public class ContentTable implements Serializable {
    private Text value;
    private Text key;

    public ContentTable() {
        value = new Text();
        key = new Text();
    }

    public void setValue(Text value) {
        this.value = value;
    }

    public Text getValue() {
        return value;
    }

    public void setKey(Text key) {
        this.key = key;
    }

    public Text getKey() {
        return key;
    }
}
