/*
 * Gathers a handful of device values into one JSON string. buildInfoJson reads a key/value text
 * file once through loadKeyValueMap and picks three entries from it. It also adds a count of
 * directory entries whose names match a pattern, plus the first lines of two more files, then
 * serializes the result. Each helper swallows its own errors and falls back to a default, so a
 * missing or unreadable source yields a default field rather than an exception.
 */
package app.device;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class DeviceInfoCollector {
    /**
     * Keys looked up in the map from loadKeyValueMap; the OutputName fields below are the JSON
     * field names that the matched values are written under.
     */
    private static final String primaryKey = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String secondaryKey = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String tertiaryKey = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String primaryOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String secondaryOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String tertiaryOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String firstPathOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String secondPathOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    private static final String cpuCountOutputName = (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
    /**
     * Pattern.matches requires the whole file name to match the pattern, not just a substring of
     * it.
     */
    private static final FileFilter cpuCoreFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return Pattern.matches((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]), file.getName());
        }
    };

    /**
     * If the directory is missing or unreadable, listFiles returns null and the length dereference
     * throws; the catch turns that into -1, so -1 means unknown rather than zero matches.
     */
    private static int countCpuCores() {
        try {
            return new File((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0])).listFiles(cpuCoreFilter).length;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Returns the trimmed first line of the file at path, or a fallback when the file does not
     * exist. Read errors are swallowed and leave line null, so they end at the same fallback.
     */
    private static String readFirstLine(String path) {
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        String line = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                return (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
            }
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            line = bufferedReader.readLine();
        } catch (Throwable ignored) {
        }
        // Each reader is closed in its own try so that a failure closing one does not skip the
        // other; closing the BufferedReader also closes the FileReader, which makes the second
        // close a harmless repeat.
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Throwable ignored) {
            }
        }
        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (Throwable ignored) {
            }
        }
        // An empty file makes readLine return null, so it gets the same fallback as a missing
        // file, while a blank first line returns an empty string.
        if (line == null) {
            return (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]);
        }
        return line.trim();
    }

    /**
     * Splits each line at the first separator match only (limit 2), so a value may itself contain
     * the separator text. Lines without a separator are skipped, and an error partway through the
     * file keeps the entries already read.
     */
    private static HashMap<String, String> loadKeyValueMap() {
        HashMap<String, String> hashMap = new HashMap<>();
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;
        try {
            fileReader = new FileReader((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]));
            bufferedReader = new BufferedReader(fileReader);
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String[] split = readLine.split((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]), 2);
                if (split.length >= 2) {
                    String key = split[0].trim();
                    String value = split[1].trim();
                    // the first value seen for a key wins
                    if (hashMap.get(key) == null) {
                        hashMap.put(key, value);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Throwable ignored) {
            }
        }
        if (fileReader != null) {
            try {
                fileReader.close();
            } catch (Throwable ignored) {
            }
        }
        return hashMap;
    }

    /**
     * The map is loaded before any field is put. A null lookup becomes an empty string and any
     * other value is trimmed. The single outer catch means a failure in any step stops later
     * fields from being added, but whatever was already put is still returned.
     */
    public static String buildInfoJson() {
        JSONObject json = new JSONObject();
        try {
            HashMap<String, String> values = loadKeyValueMap();
            json.put(cpuCountOutputName, countCpuCores());
            String primary = null;
            try {
                primary = values.get(primaryKey);
            } catch (Throwable ignored) {
            }
            json.put(primaryOutputName, primary == null ? "" : primary.trim());
            String secondary = null;
            try {
                secondary = values.get(secondaryKey);
            } catch (Throwable ignored) {
            }
            json.put(secondaryOutputName, secondary == null ? "" : secondary.trim());
            json.put(firstPathOutputName, readFirstLine((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0])));
            json.put(secondPathOutputName, readFirstLine((String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0])));
            String tertiary = null;
            try {
                tertiary = values.get(tertiaryKey);
            } catch (Throwable ignored) {
            }
            json.put(tertiaryOutputName, tertiary == null ? "" : tertiary.trim());
        } catch (Throwable ignored) {
        }
        String result = json.toString();
        // Android's JSONObject.toString gives "{}" even for an empty object, so the fallback is
        // reached only when toString yields null or an empty string.
        return TextUtils.isEmpty(result) ? (String) com.volcengine.mobsecBiz.matrix.a_2.a(16777217, 0, 0, "", new byte[0]) : result.trim();
    }
}
