/*
 * Copies matching assets into temporary files and answers the copies' paths to a router call.
 * handleCall fixes up the suffix, lists the top-level assets, and streams each match through a
 * 256-byte buffer into a new temp file, keeping only copies that received bytes. The AssetManager
 * comes from AppContextHolder, so its context must be set before the call.
 */
package app.device;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// Copies every asset whose name ends with the given suffix into a temp file
// and returns the paths of the copies that are not empty.
final class AssetExtractor extends CallDispatcher.NativeCallHandler {
    @Override
    protected final Object handleCall(long callId, String suffix, Object extra) throws Throwable {
        AssetManager assets = AppContextHolder.getInstance().getContext().getAssets();
        // A suffix that lacks the prefix gets it prepended, so the endsWith test below matches
        // names ending in prefix plus suffix.
        if (!suffix.startsWith((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]))) {
            StringBuilder builder = new StringBuilder();
            builder.append((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]));
            builder.append(suffix);
            suffix = builder.toString();
        }
        // Lists only the root of the assets folder, so assets inside subfolders are never matched.
        String[] assetNames = assets.list("");
        ArrayList extractedPaths = new ArrayList();
        int i = 0;
        while (i < assetNames.length) {
            if (assetNames[i].endsWith(suffix)) {
                String assetName = assetNames[i];
                String absolutePath = File.createTempFile((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]), "").getAbsolutePath();
                OutputStream outputStream = null;
                InputStream inputStream = null;
                try {
                    inputStream = assets.open(assetName);
                    outputStream = new FileOutputStream(absolutePath);
                    byte[] buffer = new byte[256];
                    long total = 0;
                    while (true) {
                        int read = inputStream.read(buffer);
                        // read returns -1 at end of stream, which ends the loop.
                        if (read <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        total += (long) read;
                    }
                    outputStream.flush();
                    // A zero-byte asset leaves total at 0, and its path is not returned.
                    if (total > 0) {
                        extractedPaths.add(absolutePath);
                    }
                } catch (IOException e) {
                    // A failed copy is logged and skipped, and the loop goes on with the next
                    // asset.
                    e.printStackTrace();
                } finally {
                    StreamCloser.closeQuietly(inputStream);
                    StreamCloser.closeQuietly(outputStream);
                }
            }
            i++;
        }
        // When nothing matches, the answer is an empty array.
        return extractedPaths.toArray(new String[0]);
    }
}
