/*
 * Holds one question of an order answer: consult type and name, consultant online flag, content,
 * jump link, icons and the action buttons, each with a default value and a @SerializedName key.
 * equals and hashCode are written by hand and both cover the same nine fields, so objects that
 * compare equal also hash alike.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderAnswerQuestionData(
    /**
     * questionId
     */
    @SerializedName("questionId")
    val questionId: String = "",

    /**
     * 咨询师是否在线
     */
    @SerializedName("consultantOnline")
    val consultantOnline: Boolean = false,

    /**
     * 咨询类型
     */
    @SerializedName("consultType")
    val consultType: Int = 0,

    /**
     * 咨询类型名称
     */
    @SerializedName("consultTypeName")
    val consultTypeName: String = "",

    /**
     * 图标
     */
    @SerializedName("consultIcon")
    val consultIcon: String = "",

    /**
     * 内容
     */
    @SerializedName("content")
    val content: String = "",

    /**
     * 跳转链接
     */
    @SerializedName("jumpUrl")
    val jumpUrl: String = "",

    /**
     * 问题类型
     */
    @SerializedName("questionType")
    val questionType: Int = 0,

    /**
     * 图标
     */
    @SerializedName("toolIcon")
    val toolIcon: String = "",

    /**
     * 展示按钮
     */
    @SerializedName("actions")
    val actions: Array<OrderAnswerAction> = emptyArray(),
) : Serializable {
    // actions are not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        // An object compared with itself returns true without checking any field.
        if (this === other) return true
        // A null or an object of another class is never equal.
        if (javaClass != other?.javaClass) return false

        // After the class check this cast cannot fail and lets the fields of other be read
        // directly.
        other as OrderAnswerQuestionData

        // The nine fields are checked one by one, and the first mismatch returns false; two
        // questions that differ only in their actions still count as equal.
        if (questionId != other.questionId) return false
        if (consultantOnline != other.consultantOnline) return false
        if (consultType != other.consultType) return false
        if (consultTypeName != other.consultTypeName) return false
        if (consultIcon != other.consultIcon) return false
        if (content != other.content) return false
        if (jumpUrl != other.jumpUrl) return false
        if (questionType != other.questionType) return false
        if (toolIcon != other.toolIcon) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the questionId hash, then for each further field multiplies by 31 and adds
        // that field's hash; for example, an empty questionId gives 0, and a false
        // consultantOnline then gives 31 * 0 + 1237 = 1237.
        var result = questionId.hashCode()
        result = 31 * result + consultantOnline.hashCode()
        // Int fields are added as they are, since an Int's hash is its own value.
        result = 31 * result + consultType
        result = 31 * result + consultTypeName.hashCode()
        result = 31 * result + consultIcon.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + jumpUrl.hashCode()
        result = 31 * result + questionType
        result = 31 * result + toolIcon.hashCode()
        // The sum can overflow and wrap around in Int arithmetic, which still yields the same hash
        // for equal objects.
        return result
    }
}
