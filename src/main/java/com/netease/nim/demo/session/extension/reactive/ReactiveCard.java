/*
 * Serializable data model for a card. It holds an id, a head icon string, a Head, a title, a
 * subtitle, a list of buttons, a list of key/value content rows, and text sections placed before
 * and after that table. The constructor gives every field an empty string, an empty list or a new
 * object, so a newly built card has no null fields until a setter stores one.
 */
package com.netease.nim.demo.session.extension.reactive;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReactiveCard implements Serializable {
    private String headIcon;
    private Head head;
    private List<Button> buttons;
    private Text subTitle;
    private String preContentSection;
    /**
     * Rows of the content table; each row pairs a key Text with a value Text.
     */
    private List<ContentTable> contentTable;
    private String cardId;
    private Text title;
    private String postContentSection;

    public ReactiveCard() {
        headIcon = "";
        head = new Head();
        buttons = new ArrayList<>();
        subTitle = new Text();
        preContentSection = "";
        contentTable = new ArrayList<>();
        cardId = "";
        title = new Text();
        postContentSection = "";
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public Head getHead() {
        return head;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through the
     * card; passing null replaces the empty default.
     */
    public void setButtons(List<Button> buttons) {
        this.buttons = buttons;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    public void setSubTitle(Text subTitle) {
        this.subTitle = subTitle;
    }

    public Text getSubTitle() {
        return subTitle;
    }

    public void setPreContentSection(String preContentSection) {
        this.preContentSection = preContentSection;
    }

    public String getPreContentSection() {
        return preContentSection;
    }

    /**
     * As with buttons, the given list is kept by reference and null is accepted as is.
     */
    public void setContentTable(List<ContentTable> contentTable) {
        this.contentTable = contentTable;
    }

    public List<ContentTable> getContentTable() {
        return contentTable;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setTitle(Text title) {
        this.title = title;
    }

    public Text getTitle() {
        return title;
    }

    public void setPostContentSection(String postContentSection) {
        this.postContentSection = postContentSection;
    }

    public String getPostContentSection() {
        return postContentSection;
    }

}
