/*
 * Tracks the single fragment that is currently showing a chat session, together with its session
 * id and whether it is in multi-select mode, as static state guarded by the class lock. attach
 * makes a fragment the owner and detach clears it, and only the owner may change the multi-select
 * flag. Other code asks whether a given session id is the live current one. The fragment is held
 * weakly, so once it is collected every query reports false.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixtavan.tata.library.utils.Blog;

import java.lang.ref.WeakReference;

public class ImSessionStateHolder {

    private static final String TAG = "ImSessionStateHolder";

    private static WeakReference<Fragment> fragmentRef;
    private static String sessionId;
    private static volatile boolean inMultiSelect;

    public static synchronized void attach(Fragment fragment, String sessionId) {
        fragmentRef = new WeakReference<>(fragment);
        ImSessionStateHolder.sessionId = sessionId;
        inMultiSelect = false;
        Blog.d(TAG, "attach session=" + sessionId);
    }

    public static synchronized void detach(Fragment fragment) {
        // If another fragment has attached since, a detach from the old fragment leaves the newer
        // owner's state untouched. When no owner is set, detach simply clears the fields.
        if (fragmentRef != null && fragmentRef.get() != fragment) {
            Blog.d(TAG, "detach ignored: not the owner");
            return;
        }
        fragmentRef = null;
        sessionId = null;
        inMultiSelect = false;
        Blog.d(TAG, "detach");
    }

    public static synchronized void setMultiSelect(Fragment fragment, boolean active) {
        if (fragmentRef == null || fragmentRef.get() != fragment) {
            return;
        }
        inMultiSelect = active;
    }

    public static synchronized boolean isInMultiSelect(String targetSessionId) {
        // Multi-select also requires the owner's view to be attached to a window, which is
        // stricter than isCurrentSession.
        return inMultiSelect && isAliveFor(targetSessionId, true);
    }

    public static synchronized boolean isCurrentSession(String targetSessionId) {
        return isAliveFor(targetSessionId, false);
    }

    // checkWindow additionally requires the fragment's view to be attached to a window
    private static boolean isAliveFor(String targetSessionId, boolean checkWindow) {
        // Callers hold the class lock, so sessionId and fragmentRef are read consistently here.
        if (TextUtils.isEmpty(targetSessionId)) {
            return false;
        }
        if (!TextUtils.equals(sessionId, targetSessionId)) {
            return false;
        }
        Fragment fragment = fragmentRef == null ? null : fragmentRef.get();
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        if (!checkWindow) {
            return true;
        }
        View root = fragment.getView();
        return root != null && root.isAttachedToWindow();
    }

    public static synchronized Fragment getOwner() {
        return fragmentRef == null ? null : fragmentRef.get();
    }
}
