/*
 * Gathers display details through reflective field reads and keeps one shared record of start, end
 * and state-change times that toJson serializes. The static helpers walk an array of Display
 * objects and read their fields with getFieldValue. They join the results into a
 * separator-delimited string with repeats dropped, and return null when nothing was found or
 * anything threw. The instance is a lazily created single object whose setters fill fields; toJson
 * reads them all and stamps the current time, while hasData tells whether any timestamp is set.
 */
package app.device;

import android.text.TextUtils;
import android.view.Display;

import com.volcengine.mobsecBiz.matrix.MatrixBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public final class DisplayInfoCollector {
    private static DisplayInfoCollector instance;
    private long startTime;
    private long endTime;
    private int state = 1;
    private long stateChangeTime;
    private boolean flag;
    private String label;
    private String name;
    private String value;
    private long reportTime;

    private DisplayInfoCollector() {
    }

    // Reads a declared field of the object through a reflectively looked-up Class method.
    public static Object getFieldValue(Object obj, String fieldName) {
        // Any failure, including a null object, a missing method or field, or refused access,
        // yields null rather than an exception.
        try {
            Method method = Class.class.getDeclaredMethod((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), String.class);
            if (method != null) {
                Field field = (Field) method.invoke(obj.getClass(), fieldName);
                if (field != null) {
                    // Lets private fields be read.
                    field.setAccessible(true);
                    return field.get(obj);
                }
            }
        } catch (Throwable unused) {
        }
        return null;
    }

    /**
     * For each display, reads one nested object, then four of its fields, joined by separator
     * strings into one entry; entries are joined with another separator. If the nested object
     * cannot be read, each of the four appends the text null. Returns null for an empty result or
     * on any exception, including a null array.
     */
    public static String joinDisplayInfo(Display[] displays) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Display display : displays) {
                StringBuilder displayEntry = new StringBuilder();
                Object displayInfo = getFieldValue(display, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                displayEntry.append(getFieldValue(displayInfo, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]))).append((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                displayEntry.append(getFieldValue(displayInfo, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]))).append((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                displayEntry.append(getFieldValue(displayInfo, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]))).append((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                displayEntry.append(getFieldValue(displayInfo, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0])));
                // Containment, not equality, decides here. An entry that appears anywhere in the
                // earlier text, even across entry boundaries, is dropped.
                if (!sb.toString().contains(displayEntry.toString())) {
                    if (sb.length() > 0) {
                        sb.append((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                    }
                    sb.append(displayEntry);
                }
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Created on the first call and reused afterwards; all instance state lives in this one
     * object.
     */
    public static DisplayInfoCollector getInstance() {
        if (instance == null) {
            instance = new DisplayInfoCollector();
        }
        return instance;
    }

    /**
     * Reads one field from each display and appends each distinct non-null value followed by a
     * separator, so a non-empty result ends with the separator. Distinct means not already
     * contained in the text so far. Returns null when there are no values or on any exception.
     */
    public static String collectDisplayValues(Display[] displays) {
        try {
            StringBuilder sb = new StringBuilder();
            for (Display display : displays) {
                Object displayValue = getFieldValue(display, (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                if (!(displayValue == null || sb.toString().contains(String.valueOf(displayValue)))) {
                    sb.append(displayValue);
                    sb.append((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]));
                }
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * The state starts at 1. The change time, in whole seconds, is updated only when the state
     * actually changes.
     */
    public final void setState(int newState) {
        if (this.state != newState) {
            this.stateChangeTime = System.currentTimeMillis() / 1000;
        }
        this.state = newState;
    }

    /**
     * Also replaces label with a string from MatrixBridge.invoke, as setEndTime does, so label
     * holds the value set by whichever of the two ran last.
     */
    public final void setStartTime(long time) {
        this.startTime = time;
        this.label = (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]);
    }

    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Writes the three timestamps, the state, the flag as 1 or 0, and label, plus name and value
     * only when they are non-empty. Each call records the current time in reportTime and writes it
     * in seconds. Any exception returns null.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.startTime);
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.endTime);
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.state);
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.stateChangeTime);
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.flag ? 1 : 0);
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.label);
            if (!TextUtils.isEmpty(this.name)) {
                json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.name);
            }
            if (!TextUtils.isEmpty(this.value)) {
                json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.value);
            }
            this.reportTime = System.currentTimeMillis();
            json.put((String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]), this.reportTime / 1000);
            if (json.length() > 0) {
                return json;
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    public final void setEndTime(long time) {
        this.endTime = time;
        this.label = (String) MatrixBridge.invoke(16777217, 0, 0, "", new byte[0]);
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Only startTime, endTime and stateChangeTime count, so a record with only name, value or flag
     * set reports false. Any setState call with a different state makes this true.
     */
    public final boolean hasData() {
        return this.startTime > 0 || this.endTime > 0 || this.stateChangeTime > 0;
    }

    public final void setFlag() {
        this.flag = true;
    }
}
