/*
 * Holds one link entry's data: the original link, a picture URL, a service number IM code, a
 * display order and a title, read and written through plain getters and setters. The strings start
 * empty and the order starts at zero, so a getter called before its setter returns those defaults
 * rather than null.
 */
package com.netease.nim.uikit.business.search.data;

public class LinkInfoBean {
    
    private String originalLink = "";
    
    private String picUrl = "";
    
    private String serviceNumberImCode = "";

    /**
     * Stored exactly as given; nothing here checks its range or whether two entries share it.
     */
    private int displayOrder = 0;
    
    private String title = "";

    public void setOriginalLink(String originalLink) {
        this.originalLink = originalLink;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setServiceNumberImCode(String serviceNumberImCode) {
        this.serviceNumberImCode = serviceNumberImCode;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalLink() {
        return originalLink;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getServiceNumberImCode() {
        return serviceNumberImCode;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getTitle() {
        return title;
    }
}
