/*
 * Answers a dispatched call by locating the app's own installed package file and reading its
 * entries through ApkSigningBlockReader. It takes entry 1903654775 as JSON text and returns two of
 * its string fields joined by a separator string, or a fallback when nothing is produced.
 */
package app.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class EmbeddedConfigReader extends CallDispatcher.NativeCallHandler {
    @Override
    public final Object handleCall(long callId, String arg, Object extra) throws Throwable {
        Context context = AppContextHolder.getInstance().getContext();
        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        String sourceDir = applicationInfo.sourceDir;
        // sourceDir is preferred; publicSourceDir is used only when sourceDir is null.
        if (sourceDir == null) {
            sourceDir = applicationInfo.publicSourceDir;
        }
        HashMap entries = ApkSigningBlockReader.readEntriesFromFile(sourceDir);
        // A null map or a missing id gives an empty string, which skips parsing; the entry is cast
        // to String, so it must hold a string value.
        String config = (entries == null || !entries.containsKey(1903654775)) ? "" : (String) entries.get(1903654775);
        String result = "";
        // Malformed JSON makes the constructor throw JSONException, which handleCall lets
        // propagate to its caller. A missing field instead becomes an empty string, so if only the
        // second field is present the result is the separator followed by that value.
        if (config != null && config.length() > 0) {
            JSONObject jsonObject = new JSONObject(config);
            String firstKey = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
            String firstValue = "";
            try {
                firstValue = jsonObject.getString(firstKey);
            } catch (JSONException ignored) {
            }
            StringBuilder builder = new StringBuilder();
            builder.append(firstValue);
            builder.append((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]));
            String secondKey = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
            try {
                result = jsonObject.getString(secondKey);
            } catch (JSONException ignored) {
            }
            result = builder.append(result).toString();
        }
        // The fallback applies when config was empty, or when both fields and the separator came
        // out empty.
        return result.length() == 0 ? (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]) : result;
    }
}
