package com.netease.nim.demo.event;

/**
 * 在线状态文案的 provider：交给 NimUIKit.setOnlineStateContentProvider，
 * 有了它 NIMInitManager 才打开在线状态。
 */
public class DemoOnlineStateContentProvider {
}
