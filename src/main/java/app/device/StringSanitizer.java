package app.device;

public final class StringSanitizer {
    static {
        com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    }

    // Trims the text and replaces quotes and line breaks with spaces.
    public static String sanitize(String text) {
        if (text != null && text.length() > 0) {
            String trimmed = text.trim();
            return trimmed.replace('\'', ' ').replace('\"', ' ').replace('\r', ' ').replace('\n', ' ');
        }
        return "";
    }
}
