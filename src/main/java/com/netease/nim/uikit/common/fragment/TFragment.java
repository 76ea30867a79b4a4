/*
 * Base fragment holding a container id for whoever places it, a Handler on the main looper and a
 * destroyed flag. onCreate registers the fragment with the default EventBus only when
 * hasSubscribers finds an @Subscribe method on its class or on a superclass below TFragment.
 * onDestroy unregisters it, sets the flag and drops every callback still queued on the handler.
 */
package com.netease.nim.uikit.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * UIKit 的 Fragment 基类：记住要放进的容器 id，并提供主线程 Handler；有 @Subscribe 方法的子类在存活期间注册到 EventBus。
 */
public class TFragment extends Fragment {

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private int containerId;

    /**
     * Set in onDestroy, so posted work or async callbacks can check isDestroyed before touching
     * the fragment.
     */
    private boolean destroyed;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    protected final Handler getHandler() {
        return handler;
    }

    protected boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws when it registers a class with no @Subscribe methods, so registration is
        // limited to subclasses that declare handlers.
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscribers() {
        // Walks from the runtime class up to, but not including, TFragment and checks each level
        // separately, because getDeclaredMethods returns private methods but no inherited ones.
        for (Class<?> c = getClass(); c != TFragment.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyed = true;
        // Removes everything queued through this handler, so nothing posted earlier runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }
}
