/*
 * Hashes each signing certificate that the package manager reports for the app with SHA-256, and
 * joins the lowercase hex digests with commas.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Answers the SHA-256 digests (hex, comma-separated) of the app's signing certificates, so the
 * caller can check the app's key.
 */
final class KeyCheckHandler extends CallDispatcher.NativeCallHandler {
    @Override
    public final Object handleCall(long id, String key, Object arg) throws Throwable {
        Context context = AppContextHolder.getInstance().getContext();
        Signature[] signatures = context.getPackageManager()
            .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        StringBuilder out = new StringBuilder();
        // When no signatures are reported, the answer is an empty string.
        if (signatures != null) {
            for (Signature signature : signatures) {
                if (out.length() > 0) {
                    out.append(',');
                }
                // Each 32-byte digest becomes 64 hex characters, because %02x pads and prints a
                // negative byte as its unsigned value (-1 gives ff); two certificates give 129
                // characters.
                for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                    out.append(String.format("%02x", b));
                }
            }
        }
        return out.toString();
    }
}
