package com.ixtavan.tata.common.utils

/**
 * Keys of values kept in SPUtils.
 */
object Constants {

    object RxKey {
        const val KEY_IM_ADVANCED_SERVICE = "key_im_advanced_service"
        const val KEY_IM_CLEAR_TRADE_ENABLE = "key_im_clear_trade_enable"
        const val KEY_IM_MOBILE_COPY_ENABLE = "key_im_mobile_copy_enable"
        const val KEY_IM_MOBILE_PAY_ENABLE = "key_im_mobile_pay_enable"
    }
}
