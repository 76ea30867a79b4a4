// Stand-in for RichLinkPreview: fetches a page with OkHttp and reads its title, description and image from the
// HTML (og: meta tags first, then <title> / meta description); answers on the main thread.
package io.github.ponnamkarthik.richlinkpreview;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RichPreview {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final ResponseListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RichPreview(ResponseListener listener) {
        this.listener = listener;
    }

    public void getPreview(final String url) {
        new Thread(() -> {
            try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
                MetaData data = parse(response.body().string(), response.request().url());
                main.post(() -> listener.onData(data));
            } catch (Exception e) {
                main.post(() -> listener.onError(e));
            }
        }).start();
    }

    static MetaData parse(String html, HttpUrl base) {
        MetaData data = new MetaData();
        String title = null, description = null, image = null, plainDescription = null;
        Matcher m = META.matcher(html);
        while (m.find()) {
            String tag = m.group();
            String key = attr(tag, "property");
            if (key == null) key = attr(tag, "name");
            String content = attr(tag, "content");
            if (key == null || content == null) continue;
            key = key.toLowerCase();
            if (key.equals("og:title") && title == null) title = content;
            else if (key.equals("og:description") && description == null) description = content;
            else if (key.equals("og:image") && image == null) image = content;
            else if (key.equals("description") && plainDescription == null) plainDescription = content;
        }
        if (title == null) {
            Matcher t = TITLE.matcher(html);
            if (t.find()) title = t.group(1).trim();
        }
        if (description == null) description = plainDescription;
        if (image != null && base != null) {
            HttpUrl resolved = base.resolve(image);
            if (resolved != null) image = resolved.toString();
        }
        if (title != null) data.setTitle(unescape(title));
        if (description != null) data.setDescription(unescape(description));
        if (image != null) data.setImageurl(image);
        return data;
    }

    /**
     * Only quoted values are read, so an unquoted attribute such as content=x gives null and its
     * tag is skipped by parse; an HTML parser would still read it.
     */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')", Pattern.CASE_INSENSITIVE)
                .matcher(tag);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static String unescape(String s) {
        return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
