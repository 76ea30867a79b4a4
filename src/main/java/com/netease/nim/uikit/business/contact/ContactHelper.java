/*
 * init is an empty hook, and calling it registers nothing.
 */
package com.netease.nim.uikit.business.contact;

/**
 * 通讯录的定制入口：本应用的通讯录不经 UIKit 定制，初始化时没有要登记的内容。
 */
public class ContactHelper {

    public static void init() {
    }
}
