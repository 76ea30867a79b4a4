/*
 * Wraps an ask card as a custom attachment of type 10000. parseData copies the incoming fastjson
 * object into CardAskAttachmentData through Gson, packData turns it back into a fastjson object,
 * and getDigest derives a summary line. Call parseData before packData or getDigest, since the
 * data field starts uninitialized.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixtavan.tata.library.utils.Blog
import com.google.gson.Gson

class CardAskAttachment:CustomAttachment(10000) {
    lateinit var cardAskAttachmentData: CardAskAttachmentData
    override fun parseData(data: JSONObject) {
        try {
            // If parsing throws, cardAskAttachmentData falls back to an empty CardAskAttachmentData.
            cardAskAttachmentData = Gson().fromJson(data.toJSONString(), CardAskAttachmentData::class.java)
            // This is logged only when Gson has parsed the payload.
            Blog.d("CardAskAttachment","parseData: ${data.toJSONString()}" )
        }catch (e:Exception){
            Log.e("CardAskAttachment","$e" )
            cardAskAttachmentData = CardAskAttachmentData()
        }

    }

    override fun packData(): JSONObject {
        return JSON.toJSON(cardAskAttachmentData) as JSONObject
    }

    override fun getDigest(): String {
        // Tip wins unless it is empty; tip "" with title "Q" yields "Q".
        return if(cardAskAttachmentData.tip.isEmpty()){
            cardAskAttachmentData.title
        }else{
            cardAskAttachmentData.tip
        }
    }

}
