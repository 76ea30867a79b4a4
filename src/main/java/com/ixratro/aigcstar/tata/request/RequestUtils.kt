/*
 * Wraps activity-result registration so callers get launchers for multi-permission requests and
 * for starting an activity for a result, each bound to a callback they supply.
 */
package com.ixratro.aigcstar.tata.request

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

object RequestUtils {
    /**
     * Registration must happen before the activity reaches STARTED, so call this during creation;
     * the callback gets each permission name mapped to whether it was granted.
     */
    fun createPermissionLauncher(
        activity: ComponentActivity, callback: ActivityResultCallback<Map<String, Boolean>>
    ): ActivityResultLauncher<Array<String>> {
        return activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(), callback
        )
    }

    /**
     * Launching the returned launcher with an Intent delivers the result code and data to the
     * callback.
     */
    fun createForResultLauncher(
        activity: ComponentActivity, callback: ActivityResultCallback<ActivityResult>
    ): ActivityResultLauncher<Intent> {
        return activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(), callback
        )
    }
}
