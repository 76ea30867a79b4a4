/*
 * Data model for a system card message: a sender, recipient lists, a header, a title and subtitle,
 * a content section, key-value table rows and links. Styled strings are held in the nested Text
 * type; Link extends Text with a URL, a primary flag and a type, and Table pairs two Text values.
 * The lists and both Text fields start as empty objects, so a freshly built bean returns no nulls
 * from those getters. SysCardAttachment converts it with fastjson, which names JSON properties
 * after getters and setters, not after fields.
 */
package com.netease.nim.demo.session.extension;

import java.io.Serializable;
import java.util.ArrayList;

public class SysCardMessageBean implements Serializable {

    private String fromSystemNumber;
    /**
     * Starts empty; a setter may replace it with any list, including null.
     */
    private ArrayList<String> toDomains = new ArrayList<String>();
    private ArrayList<String> toDisplayNumbers = new ArrayList<String>();
    private String cardId;
    private String headIcon;
    private String headTitle;
    /**
     * The field is named text but is exposed through getTitle and setTitle, so its JSON property
     * is "title"; SysCardAttachment reads its text as the preview.
     */
    private Text text = new Text();
    /**
     * Exposed through getSubTitle and setSubTitle, so its JSON property is "subTitle".
     */
    private Text subText = new Text();
    private String contentSection;
    private ArrayList<Table> contentTable = new ArrayList<Table>();
    private ArrayList<Link> links = new ArrayList<Link>();

    public String getFromSystemNumber() {
        return fromSystemNumber;
    }

    public void setFromSystemNumber(String fromSystemNumber) {
        this.fromSystemNumber = fromSystemNumber;
    }

    public ArrayList<String> getToDomains() {
            return toDomains;
    }

    public void setToDomains(ArrayList<String> toDomains) {
        this.toDomains = toDomains;
    }

    public ArrayList<String> getToDisplayNumbers() {
        return toDisplayNumbers;
    }

    public void setToDisplayNumbers(ArrayList<String> toDisplayNumbers) {
        this.toDisplayNumbers = toDisplayNumbers;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    /**
     * Returns the text field; there is no field called title.
     */
    public Text getTitle() {
        return text;
    }

    public void setTitle(Text text) {
        this.text = text;
    }

    public Text getSubTitle() {
        return subText;
    }

    public void setSubTitle(Text subText) {
        this.subText = subText;
    }

    public String getContentSection() {
        return contentSection;
    }

    public void setContentSection(String contentSection) {
        this.contentSection = contentSection;
    }

    public ArrayList<Table> getContentTable() {
        return contentTable;
    }

    public void setContentTable(ArrayList<Table> contentTable) {
        this.contentTable = contentTable;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    /**
     * Nested Text, Table and Link values are printed through their own toString methods.
     */
    @Override
    public String toString() {
        return "SysCardMessageBean{" +
                "fromSystemNumber='" + fromSystemNumber + '\'' +
                ", toDomains=" + toDomains +
                ", toDisplayNumbers=" + toDisplayNumbers +
                ", cardId='" + cardId + '\'' +
                ", headIcon='" + headIcon + '\'' +
                ", headTitle='" + headTitle + '\'' +
                ", text=" + text +
                ", subText=" + subText +
                ", contentSection='" + contentSection + '\'' +
                ", contentTable=" + contentTable +
                ", links=" + links +
                '}';
    }

    /**
     * A styled string: the content plus color, bold flag, size and align. The fields are protected
     * so that Link inherits them.
     */
    public static class Text implements Serializable {
        protected String text;
        protected String color;
        protected boolean bold;
        /**
         * A float that stays 0 when never set.
         */
        protected float size;
        protected String align;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public boolean isBold() {
            return bold;
        }

        public void setBold(boolean bold) {
            this.bold = bold;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public String getAlign() {
            return align;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        @Override
        public String toString() {
            return "Text{" +
                    "text='" + text + '\'' +
                    ", color='" + color + '\'' +
                    ", bold=" + bold +
                    ", size='" + size + '\'' +
                    ", align='" + align + '\'' +
                    '}';
        }
    }

    /**
     * A Text that also carries a URL; its text, color and other styling come from Text.
     */
    public static class Link extends Text {
        private String url;
        private boolean primary;
        /**
         * Stays 0 unless a setter or parsed JSON changes it.
         */
        private int type=0;

        public Link() {
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Named getPrimary rather than isPrimary; fastjson still maps it to the property
         * "primary".
         */
        public boolean getPrimary() {
            return primary;
        }

        public void setPrimary(boolean primary) {
            this.primary = primary;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Prints only url, primary and type; the inherited Text fields are left out.
         */
        @Override
        public String toString() {
            return "Link{" +
                    "url='" + url + '\'' +
                    ", primary=" + primary +
                    ", type=" + type +
                    '}';
        }
    }

    /**
     * One row of the content table: a styled key paired with a styled value, both null until set.
     */
    public static class Table implements Serializable{
        private Text key;
        private Text value;

        public Text getKey() {
            return key;
        }

        public void setKey(Text key) {
            this.key = key;
        }

        public Text getValue() {
            return value;
        }

        public void setValue(Text value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "Table{" +
                    "key=" + key +
                    ", value=" + value +
                    '}';
        }
    }
}
