package com.ixtavan.tata.library.http

/**
 * The backend environments. Each one's base address is a setting: the system property
 * "tata.host.<NAME>" (e.g. tata.host.URL_HOST_PROD=http://127.0.0.1:8080/) overrides the
 * placeholder, and the other services' addresses hang off that base.
 */
enum class ENV_HOST(private val defaultApiUrl: String) {
    URL_HOST_PROD("https://api.tata.example/"),
    URL_HOST_BETA("https://beta-api.tata.example/"),
    URL_HOST_TEST("https://test-api.tata.example/"),
    URL_HOST_DEV("https://dev-api.tata.example/"),
    MOCK("https://mock-api.tata.example/");

    val apiUrl: String
        get() = System.getProperty("tata.host.$name") ?: defaultApiUrl

    val speechUrl: String get() = ws("speech/")
    val realtimeNotesUrl: String get() = ws("notes/")
    val hrsscUrl: String get() = apiUrl + "hrssc/"
    val yxtRouterUrl: String get() = apiUrl + "yxt/"
    val visionUrl: String get() = apiUrl + "vision"
    val baoXiaoUrl: String get() = apiUrl + "baoxiao/"
    val shiMoUrl: String get() = apiUrl + "shimo/"
    val neiTuiUrl: String get() = apiUrl + "neitui/"
    val caocaoUrl: String get() = apiUrl + "caocao/"

    private fun ws(path: String) = apiUrl.replaceFirst("http", "ws") + path
}
