/*
 * Models request methods as either Get or a Post variant that carries its body MIME type, with a
 * lookup from a MIME string to a Post variant.
 */
package com.callaria.noah.prefetch

sealed class Method {

    object Get : Method()

    sealed class Post(val mimeType: String) : Method() {

        object PostJson : Post("application/json")

        object PostEncodeForm : Post("application/x-www-form-urlencoded")

        companion object {
            /**
             * An unrecognised MIME string falls back to PostJson instead of failing.
             */
            fun get(type: String) : Method {
                return when(type) {
                    PostJson.mimeType -> PostJson
                    PostEncodeForm.mimeType -> PostEncodeForm
                    else -> PostJson
                }
            }
        }
    }
}
