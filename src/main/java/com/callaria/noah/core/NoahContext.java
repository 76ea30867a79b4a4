/*
 * Lets plugins act through their host without holding it: they start activities and ask for
 * permissions under a request code tied to the calling plugin, check a permission, and pass
 * messages. The host routes activity and permission results back, and it shares one thread pool.
 */
package com.callaria.noah.core;

import android.content.Intent;

import com.callaria.noah.plugin.NoahPlugin;

import java.util.concurrent.ExecutorService;

/** The host (Activity or Fragment) as the plugins see it. */
public interface NoahContext {
    void startActivityForResult(NoahPlugin plugin, Intent intent, int requestCode);

    void requestPermission(NoahPlugin plugin, int requestCode, String permission);

    void requestPermissions(NoahPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);

    Object onMessage(String id, Object data);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    ExecutorService getThreadPool();
}
