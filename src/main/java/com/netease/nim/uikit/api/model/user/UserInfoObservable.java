/*
 * Keeps the user-info observers and delivers lists of changed accounts to them on the main thread.
 * Register and notify synchronize on the instance. Notify copies the list under the lock and posts
 * a loop over the copy, so later registration changes leave an already posted delivery alone.
 */
package com.netease.nim.uikit.api.model.user;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料变更的观察者集合，通知在主线程分发。
 */
public class UserInfoObservable {

    private final List<UserInfoObserver> observers = new ArrayList<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * A null observer is ignored, and an observer is never added twice.
     */
    public synchronized void registerObserver(UserInfoObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    public synchronized void notifyUserInfoChanged(final List<String> accounts) {
        final List<UserInfoObserver> copy = new ArrayList<>(observers);
        uiHandler.post(() -> {
            for (UserInfoObserver observer : copy) {
                observer.onUserInfoChanged(accounts);
            }
        });
    }
}
