/*
 * Runs one-time setup after the SDK starts, through a single instance that is created eagerly.
 */
package com.netease.nim.demo;

import com.netease.nim.uikit.impl.NimUIKitImpl;

/**
 * 主进程里 SDK 初始化后的一次性注册。
 */
public class NIMInitManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NIMInitManager instance = new NIMInitManager();

    public static NIMInitManager getInstance() {
        return instance;
    }

    private NIMInitManager() {
    }

    /** register 为 true 时打开在线状态（需先设置在线状态文案的 provider） */
    public void init(boolean register) {
        if (register) {
            NimUIKitImpl.enableOnlineState();
        }
    }
}
