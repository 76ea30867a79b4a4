/*
 * Defines the numeric codes for query parameters as small enums. Each constant carries an int
 * exposed through getValue. Only Timetag can map an int back to a constant.
 */
package com.netease.nimlib.biz.query;

/**
 * 查询字段定义
 */
public interface QueryFields {

    /**
     * 查询时间参数
     */
    enum TimeKey {
        actinTime(1);


        private final int value;

        TimeKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 最大最小 timetag
     */
    enum Timetag {
        minTimetag(1), maxTimetag(2);

        private final int value;

        Timetag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans every constant in declaration order and returns the first match, or null for an
         * unknown code such as 3.
         */
        public static Timetag getByValue(int value) {
            for (Timetag ft : values()) {
                if (ft.value == value) {
                    return ft;
                }
            }
            return null;
        }
    }

    enum ReferenceField {
        /**
         * The same name can carry different codes in different enums: id is 2 here and in
         * MessageField, but 1 in IdTimeField.
         */
        type(1), id(2);

        private final int value;

        ReferenceField(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * msg 字段
     */
    enum MessageField {
        type(1), id(2), msgTime(3);

        private final int value;

        MessageField(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    enum IdTimeField {
        id(1), msgTime(2);

        /**
         * The constructor appears before the field here; Java allows it, and the field is still
         * set once per constant.
         */
        IdTimeField(int value) {
            this.value = value;
        }

        private final int value;

        public int getValue() {
            return value;
        }
    }
}
