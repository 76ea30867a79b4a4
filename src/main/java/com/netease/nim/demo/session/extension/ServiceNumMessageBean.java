/*
 * Data model for a service-number message: a list of entries, each holding text, image and link
 * fields plus a source tag. ServiceNumAttachment converts it to and from JSON through fastjson,
 * which maps properties by their getters and setters. That class reads only the first entry's
 * title for its preview. The outer class is Serializable, and so is the nested entry class.
 */
package com.netease.nim.demo.session.extension;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceNumMessageBean implements Serializable {

    /**
     * Starts as an empty list rather than null; it is public and has no setter, so callers may
     * edit or replace it directly.
     */
    public ArrayList<PicturesMessageBean> entryList = new ArrayList<>();

    public ArrayList<PicturesMessageBean> getEntryList() {
        return entryList;
    }

    public static class PicturesMessageBean implements Serializable {
        private String serviceNumberImCode; //公众号ImCode
        private String picUrl;//链接图片地址
        private String title; //标题
        private String summary;// 副标题/摘要
        private String postUrl; //链接地址
        private String resourceId; //资源 ID
        private int displayOrder; //展示位置的顺序号
        private String originalLink; // 文章原文地址
        private String linkFrom; // 消息来源（message 表示来自消息）

        /**
         * Leaves every field unset, so linkFrom is null and isLinkFromEmpty returns true.
         */
        public PicturesMessageBean() {
        }

        /**
         * Same as the seven-argument form, but tags the entry's source as "other"; resourceId and
         * displayOrder keep their defaults of null and 0.
         */
        public PicturesMessageBean(String serviceNumberImCode, String picUrl, String title, String summary, String postUrl, String originalLink) {
            this.serviceNumberImCode = serviceNumberImCode;
            this.picUrl = picUrl;
            this.title = title;
            this.summary = summary;
            this.postUrl = postUrl;
            this.originalLink = originalLink;
            this.linkFrom = "other";
        }

        /**
         * Stores the source tag exactly as given, which may be null.
         */
        public PicturesMessageBean(String serviceNumberImCode, String picUrl, String title, String summary, String postUrl, String originalLink, String linkFrom) {
            this.serviceNumberImCode = serviceNumberImCode;
            this.picUrl = picUrl;
            this.title = title;
            this.summary = summary;
            this.postUrl = postUrl;
            this.originalLink = originalLink;
            this.linkFrom = linkFrom;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getPostUrl() {
            return postUrl;
        }

        public void setPostUrl(String postUrl) {
            this.postUrl = postUrl;
        }

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }

        /**
         * Returns 0 when no order was ever set, since neither constructor assigns it.
         */
        public int getDisplayOrder() {
            return displayOrder;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public String getServiceNumberImCode() {
            return serviceNumberImCode;
        }

        public void setServiceNumberImCode(String serviceNumberImCode) {
            this.serviceNumberImCode = serviceNumberImCode;
        }

        public String getOriginalLink() {
            return originalLink;
        }

        public void setOriginalLink(String originalLink) {
            this.originalLink = originalLink;
        }

        public String getLinkFrom() {
            return linkFrom;
        }

        public void setLinkFrom(String linkFrom) {
            this.linkFrom = linkFrom;
        }

        /**
         * True only when linkFrom is exactly "message"; a null linkFrom gives false. The result is
         * a boxed Boolean.
         */
        public Boolean isLinkFromMsg(){return TextUtils.equals("message",linkFrom);}

        /**
         * True for a null or empty source tag, as left by the no-argument constructor.
         */
        public boolean isLinkFromEmpty(){
            return TextUtils.isEmpty(linkFrom);
        }

        /**
         * Prints linkFrom first, then the remaining fields in declaration order.
         */
        @Override
        public String toString() {
            return "PicturesMessageBean{" +
                    "linkFrom='" + linkFrom + '\'' +
                    ", serviceNumberImCode='" + serviceNumberImCode + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", title='" + title + '\'' +
                    ", summary='" + summary + '\'' +
                    ", postUrl='" + postUrl + '\'' +
                    ", resourceId='" + resourceId + '\'' +
                    ", displayOrder=" + displayOrder +
                    ", originalLink='" + originalLink + '\'' +
                    '}';
        }
    }
}
