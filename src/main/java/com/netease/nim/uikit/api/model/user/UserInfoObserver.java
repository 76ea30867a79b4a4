/*
 * Callback receiving the accounts whose user info changed.
 */
package com.netease.nim.uikit.api.model.user;

import java.util.List;

/**
 * 用户资料变更观察者
 */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
