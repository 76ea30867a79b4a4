/*
 * Gson target for one picked media item: file path and MIME type.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

class GLImageNoah {
    public String path;
    public String mimeType;
}
