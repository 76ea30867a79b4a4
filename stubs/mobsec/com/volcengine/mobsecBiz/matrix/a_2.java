// Stand-in for Volcengine mobsec's obfuscated native entry a_2 (called by full name from app/device): returns null.
package com.volcengine.mobsecBiz.matrix;

public final class a_2 {
    private a_2() {}

    public static Object a(int code, int arg1, long arg2, String s, byte[] data) {
        return NativeCallHandler.a(code, arg1, arg2, s, data);
    }
}
