package com.ixtavan.tata.library.utils;

public class HtmlUtil {
    /**
     * The text without its HTML tags, trimmed; e.g. "<b>a</b> b" -> "a b".
     */
    public static String delHTMLTag(String html) {
        if (html == null) {
            return "";
        }
        return html.replaceAll("<script[^>]*?>[\\s\\S]*?</script>", "")
                .replaceAll("<style[^>]*?>[\\s\\S]*?</style>", "")
                .replaceAll("<[^>]+>", "")
                .trim();
    }
}
