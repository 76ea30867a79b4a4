/*
 * Downloads an image from a URL for the React Native side and resolves with the saved file path.
 * It also keeps that path in a shared field.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.ImgUtils
import com.ixratro.aigcstar.tata.utils.cast

/**
 * RN端保存图片Action
 */
class SaveImgAction : TaTaMethodAction {

    /**
     * The path lives on the companion, so it is shared by every instance and holds the last
     * successful save.
     */
    companion object{

        /** 图片路径 */
        var path: String?= null

    }

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val imageUrl = params["imageUrl"].cast<String?>().orEmpty()
        // A missing or null imageUrl becomes an empty string and is rejected with code 404.
        if (imageUrl.isEmpty()){
            reject(promise, CODE_404, "ImageUrl is null!")
            return
        }
        if (activity == null) {
            success(promise)
            return
        }
        // A non-empty path from the callback means the save worked. A null or empty result rejects
        // with code 504.
        ImgUtils.saveNetImg(activity, imageUrl){
            if (!it.isNullOrEmpty()){
                path = it
                success(promise, mapOf("path" to it))
            } else {
                reject(promise, CODE_504, "Img save fail!")
            }
        }
    }



}
