// Stand-in for WeCom share API image message.
package com.tencent.wework.api.model;

public class WWMediaImage extends WWBaseMessage {
    public String fileName;
    public String filePath;
}
