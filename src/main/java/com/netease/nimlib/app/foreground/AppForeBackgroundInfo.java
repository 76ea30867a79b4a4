/*
 * Records one foreground/background state change as an elapsed-time value plus a foreground flag,
 * with a separately filled timestamp. The object can be sent through an Android Parcel or by Java
 * serialization. The parcel constructor and writeToParcel must stay in the same field order: long,
 * byte, long.
 */
package com.netease.nimlib.app.foreground;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.nimlib.report.util.ServerTimeUtil;

import java.io.Serializable;
import java.util.Objects;

public class AppForeBackgroundInfo implements Parcelable, Serializable {

    private final long elapsedTime;
    private final boolean foreground;
    /**
     * Stays 0 until refreshTimestamp is called; it is not final because it is filled in after
     * construction.
     */
    private long timestamp;

    /**
     * Copies only elapsedTime and foreground, so the copy's timestamp starts at 0 until
     * refreshTimestamp is called on it.
     */
    public AppForeBackgroundInfo(AppForeBackgroundInfo info) {
        this.elapsedTime = info.elapsedTime;
        this.foreground = info.foreground;
    }

    public AppForeBackgroundInfo(long elapsedTime, boolean foreground) {
        this.elapsedTime = elapsedTime;
        this.foreground = foreground;
    }

    public long getElapsedTime() {
        return this.elapsedTime;
    }

    public boolean getForeground() {
        return this.foreground;
    }

    /**
     * Recomputes timestamp from the stored elapsedTime through ServerTimeUtil.toWallTime, with the
     * flag passed through unchanged.
     */
    public void refreshTimestamp(boolean isElapsedTime) {
        this.timestamp = ServerTimeUtil.toWallTime(isElapsedTime, elapsedTime);
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return "AppForeBackgroundInfo{" +
                "elTime=" + elapsedTime +
                ", foreground=" + foreground +
                ", time=" + timestamp +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AppForeBackgroundInfo that = (AppForeBackgroundInfo) o;
        // Two infos are equal only when elapsedTime, foreground and timestamp all match, so a
        // refreshed and an unrefreshed copy compare unequal.
        return elapsedTime != that.elapsedTime ? false : foreground != that.foreground ? false : timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        return Objects.hash(elapsedTime, foreground, timestamp);
    }

    /**
     * Reads elapsedTime, then foreground as a byte where any non-zero value means true, then
     * timestamp.
     */
    protected AppForeBackgroundInfo(Parcel in) {
        elapsedTime = in.readLong();
        foreground = in.readByte() != 0;
        timestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(elapsedTime);
        dest.writeByte((byte) (foreground ? 1 : 0));
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppForeBackgroundInfo> CREATOR = new Creator<AppForeBackgroundInfo>() {
        @Override
        public AppForeBackgroundInfo createFromParcel(Parcel in) {
            return new AppForeBackgroundInfo(in);
        }

        @Override
        public AppForeBackgroundInfo[] newArray(int size) {
            return new AppForeBackgroundInfo[size];
        }
    };
}
