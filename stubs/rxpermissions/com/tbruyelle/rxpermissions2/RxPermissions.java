// Stand-in for RxPermissions 2: asks the Activity for runtime permissions through a headless fragment and emits
// the combined answer as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

/**
 * Only isGranted and requestEachCombined are here; RxPermissions also offers request, requestEach
 * and ensure variants.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        this.activity = fragment.requireActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.defer(() -> {
            boolean all = true;
            for (String p : permissions) all &= isGranted(p);
            if (all || permissions.length == 0) {
                return Observable.just(new Permission(String.join(", ", permissions), true, false));
            }
            RxPermissionsFragment f = fragment();
            Observable<Permission> answer = f.results.take(1);
            f.requestPermissions(permissions, RxPermissionsFragment.REQUEST_CODE);
            return answer;
        });
    }

    private RxPermissionsFragment fragment() {
        Fragment existing = fragmentManager.findFragmentByTag(TAG);
        if (existing instanceof RxPermissionsFragment) return (RxPermissionsFragment) existing;
        RxPermissionsFragment f = new RxPermissionsFragment();
        fragmentManager.beginTransaction().add(f, TAG).commitNow();
        return f;
    }
}
