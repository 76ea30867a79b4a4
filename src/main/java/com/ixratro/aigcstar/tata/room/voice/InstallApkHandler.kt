/*
 * Opens the system installer for the APK at a path that JS gives, sharing the file through a
 * FileProvider content URI. It returns an empty string whether or not anything was started.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.ixratro.aigcstar.tata.utils.cast
import java.io.File

internal object InstallApkHandler : Function2<Map<String, Any?>, Activity?, Any> {
    override fun invoke(params: Map<String, Any?>, act: Activity?): Any {
        // With no activity, or when the file is absent, nothing happens and no error reaches JS.
        act?.let {
            val apkPath = cast<String>(params.get("apkPath"))
            val file = File(apkPath)
            if (file.exists()) {
                val intent = Intent(Intent.ACTION_VIEW)
                val contentUri: Uri =
                    FileProvider.getUriForFile(
                        act,
                        act.applicationContext.packageName + ".fileprovider",
                        file
                    )
                // setFlags replaces every flag, so it must come before addFlags. In the other
                // order the read grant on the content URI would be lost.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                act.startActivity(intent)
            }
        }
        return ""
    }
}
