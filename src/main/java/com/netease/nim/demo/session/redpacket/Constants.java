/*
 * Integer codes for red packet states, grouped in an inner class; codes 6 to 9 are skipped.
 */
package com.netease.nim.demo.session.redpacket;

public class Constants {
    public class RedPacketStatus {
        public static final int NO_GET = 1;
        public static final int GET_IT = 2;
        public static final int GET_NOTHING = 3;
        public static final int ORDER_FAIL = 4;
        public static final int NOT_FOR_YOU = 5;
        public static final int EXPIRED = 10;
    }
}
