/*
 * Serves WebView requests from local files. A prefetched page cache file for the URL is returned
 * first as UTF-8 HTML. Otherwise the URL's last path segment is looked up among files under a
 * local package directory and opened through NoahResourceApi. Null means neither source applied or
 * an error occurred.
 */
package com.callaria.noah.advance.interceptor;

import android.net.Uri;
import android.util.Log;

import com.callaria.noah.NoahManager;
import com.callaria.noah.advance.IRequestInterceptor;
import com.callaria.noah.core.NoahResourceApi;
import com.callaria.noah.prefetch.NoahPrefetchManager;
import com.callaria.noah.utils.LOG;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineResourceInterceptor implements IRequestInterceptor {

  private String localPkgPath;
  /**
   * Maps file name to absolute path; it is built on the first remap and never rebuilt, so files
   * added later are not seen.
   */
  private Map<String, String> localPkgFileMap;
  private static final String TAG = "OfflineResInterceptor";

  public OfflineResourceInterceptor(String localPkgPath) {
    this.localPkgPath = localPkgPath;
  }

  @Override
  public WebResourceResponse intercept(NoahManager nm, WebView v, String scheme) {
    File pageCache = NoahPrefetchManager.INSTANCE.getPageCache(scheme);
    try {
      if (pageCache != null) {
        FileInputStream fis = new FileInputStream(pageCache);
        return new WebResourceResponse("text/html", "UTF-8", fis);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      NoahResourceApi resourceApi = nm.getResourceApi();
      Uri origUri = Uri.parse(scheme);
      Uri remappedUri = remapUri(origUri); // 如果否， 返回 null

      // Since && binds tighter than ||, this reads as (remapped and different) or either fix
      // check; a match on a fix check alone opens the original URI.
      if (remappedUri != null && !origUri.equals(remappedUri)
          || NoahResourceApi.needsSpecialsInAssetUrlFix(origUri)
          || NoahResourceApi.needsContentUrlFix(origUri)) {
        NoahResourceApi.OpenForReadResult ofrr =
            resourceApi.openForRead(remappedUri != null ? remappedUri : origUri, true);
        return new WebResourceResponse(ofrr.mimeType, "UTF-8", ofrr.inputStream);
      }
    } catch (Exception e) {
      LOG.d(TAG, Log.getStackTraceString(e));
    }
    return null;
  }

  private Uri remapUri(Uri uri) {
    if (uri == null) {
      return null;
    } else {
      if (localPkgPath != null && localPkgFileMap == null) {
        localPkgFileMap = new HashMap<>();
        File file = new File(localPkgPath);
        addFile(localPkgFileMap, file);
      }

      if (localPkgFileMap != null) {
        List<String> pathSegs = uri.getPathSegments();
        String fileName = pathSegs.get(pathSegs.size() - 1);
        String localPath = localPkgFileMap.get(fileName);
        if (localPath != null) {
          return Uri.fromFile(new File(localPath));
        }
      }
      return null;
    }
  }

  private void addFile(Map<String, String> map, File file) {
    if (!file.exists()) {
      return;
    }
    if (file.isFile()) {
      // Files with the same name in different folders collide, and the one visited last wins.
      map.put(file.getName(), file.getAbsolutePath());
    }
    if (file.isDirectory()) {
      File[] subFile = file.listFiles();
      for (File f : subFile) {
        addFile(map, f);
      }
    }
  }
}
