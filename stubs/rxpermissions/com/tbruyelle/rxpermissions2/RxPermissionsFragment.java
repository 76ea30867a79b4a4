// Stand-in for RxPermissions' headless fragment: asks the Activity for permissions and hands back the answers.
package com.tbruyelle.rxpermissions2;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {
    static final int REQUEST_CODE = 42;
    final PublishSubject<Permission> results = PublishSubject.create();

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        boolean granted = grantResults.length == permissions.length;
        boolean rationale = false;
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= shouldShowRequestPermissionRationale(permissions[i]);
            }
            if (i > 0) names.append(", ");
            names.append(permissions[i]);
        }
        // Emits one combined result that joins all the names, unlike RxPermissions' fragment,
        // which emits a separate result for each permission.
        results.onNext(new Permission(names.toString(), granted, rationale));
    }
}
