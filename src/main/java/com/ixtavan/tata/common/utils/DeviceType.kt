/*
 * Enumerates device types, each pairing an integer code from 1 to 5 with a guide URL; UNKNOWN
 * carries -1 and an empty string instead.
 */
package com.ixtavan.tata.common.utils

enum class DeviceType(val type: Int, val guideUrl: String) {
    HUAWEI(1, "https://docs.example/docs/XNxeL5cH2tQkA6nC/"),
    XIAOMI(2, "https://docs.example/docs/VLfmDaRVmKgZZBuS/"),
    OPPO(3, "https://docs.example/docs/UYm1lc05BJMmGapJ/"),
    VIVO(4, "https://docs.example/docs/ZfpZSDcOBicVxHAs/"),
    MEIZU(5, "https://docs.example/docs/dX6rCJwPgCMEPaRV/"),

    UNKNOWN(-1, "");
}
