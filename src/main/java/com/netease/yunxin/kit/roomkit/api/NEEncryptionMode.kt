package com.netease.yunxin.kit.roomkit.api

/**
 * 加密模式
 */
enum class NEEncryptionMode {

    /**
     * 国密SM4/ECB
     */
    GMCryptoSM4ECB
}
