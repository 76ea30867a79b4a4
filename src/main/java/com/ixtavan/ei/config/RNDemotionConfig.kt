/*
 * Groups string keys and integer container codes as compile-time constants, read by callers as
 * RNDemotionConfig.memory and the like.
 */
package com.ixtavan.ei.config

class RNDemotionConfig {

    companion object {
        const val memory = "memory"
        const val welfare = "welfare"
        const val expand = "expand"
        const val parental = "parental"
        const val expandCate = "expandCate"
        const val levelSwitch = "levelSwitch"
        /**
         * Container codes run from 0 to 5 with no gaps; a new code needs a value distinct from
         * these.
         */
        const val container_Default = 0
        const val container_cocos = 1
        const val container_Hybrid = 2
        const val container_ReactNative = 3
        const val container_Native = 4
        const val container_LandPage = 5
    }
}
