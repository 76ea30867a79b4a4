/*
 * Reads and edits a recent contact's tag as a bit mask, and checks collections for null or empty.
 */
package com.netease.nim.uikit.common;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Collection;

/**
 * 最近会话标记位与集合判空
 */
public class CommonUtil {

    /**
     * True only if every bit of tag is set: with tag 0b0110, a contact tag of 0b0100 gives false
     * and 0b1110 gives true; a tag of 0 is always true.
     */
    public static boolean isTagSet(RecentContact recent, long tag) {
        return (recent.getTag() & tag) == tag;
    }

    /**
     * ORs the bits in, so adding bits that are already set changes nothing; removeTag clears them
     * with AND NOT.
     */
    public static void addTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() | tag);
    }

    public static void removeTag(RecentContact recent, long tag) {
        recent.setTag(recent.getTag() & ~tag);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
