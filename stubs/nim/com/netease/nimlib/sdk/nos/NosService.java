// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimFuture;
import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.nos.model.NosThumbParam;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** NOS storage on this machine: an upload keeps a copy in the stand-in's folder and answers its file URL. */
public class NosService {
    /** Copies the file into the upload folder; returns its file URL, or null when it cannot be read. */
    public static String store(File file) {
        if (file == null || !file.isFile()) return null;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File dest = new File(NIMClient.storageDir("nos"), NimServer.newUuid() + (dot > 0 ? name.substring(dot) : ""));
        try {
            Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        NimServer.emit("nosProgress", new NosTransferProgress(dest.getName(), file.length(), file.length()));
        return dest.toURI().toString();
    }

    /** Copies what a file URL names to path; false for URLs of other hosts (nothing to reach). */
    public static boolean fetch(String url, String path) {
        if (url == null || !url.startsWith("file:")) return false;
        try {
            File dest = new File(path);
            if (dest.getParentFile() != null) dest.getParentFile().mkdirs();
            Files.copy(new File(URI.create(url)).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public AbortableFuture<String> upload(File file, String mimeType) {
        String url = store(file);
        return url != null ? NimFuture.ok(url) : NimFuture.failed(com.netease.nimlib.sdk.ResponseCode.RES_ENONEXIST);
    }

    public AbortableFuture<Void> download(String url, NosThumbParam thumb, String path) {
        return fetch(url, path) ? NimFuture.ok(null) : NimFuture.unreachable("download of " + url);
    }
}
