/*
 * Describes one session group in the grouping payload: its type, id, name, order number, member
 * sessions and visibility flag. Gson reads and writes each field through its serialized name.
 * sessionList is the only mutable and nullable property, so a group's sessions can be replaced
 * after construction. Equality and hashing are written out by hand and cover the same six
 * properties.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Being a data class, it still gets generated copy() and componentN() functions from the six
 * constructor properties. The explicit equals and hashCode below take the place of the generated
 * ones.
 */
data class SingleGroup(
        /**
         * 分组类型,1-置顶会话,2-普通会话
         * <p>
         * {@link SessionGroupTypeEnum#getValue()}
         */
        @SerializedName("groupType") val groupType: Int = 0,
        /**
         * 分组id
         */
        @SerializedName("id") val id: String = "",
        /**
         * 分组名
         */
        @SerializedName("name") val name: String = "",
        /**
         * 分组会话排序号,添加-移除-修改操作时,取前后两个不为空的自然数
         * 必传,等于之前的排序号将被覆盖顺序,orderNumber必须按大小顺序传
         * <p>
         * 例如：
         * <p>
         * [   最终排序
         * <p>
         * {                           1
         * "orderNumber": "1",
         * "sessionList": [
         * {
         * "orderNumber": "-65536",
         * "sessionName": 会话名,
         * "toSessionObject": "1001",
         * "toSessionType": 1
         * },......
         * ]
         * <p>
         * },
         * <p>
         * {                           2
         * "orderNumber": "2",
         * "sessionList": [
         * {
         * "orderNumber": "-65536",
         * "sessionName": 会话名,
         * "toSessionObject": "2002",
         * "toSessionType": 2
         * },......
         * ]
         * },
         * ...
         * ,
         * <p>
         * {                          维护人员
         * "orderNumber": "5",
         * "sessionList": [
         * {
         * "orderNumber": "-65536",
         * "sessionName": 会话名,
         * "toSessionObject": "3003",
         * "toSessionType": 3
         * },......
         * ]
         * },
         * {                          默认相应的,其余会话
         * "orderNumber": "6",
         * "sessionList": [
         * {
         * "orderNumber": "-65536",
         * "sessionName": 会话名,
         * "toSessionObject": "4004",
         * "toSessionType": 4
         * },......
         * ]
         * }
         * ]
         */
        @SerializedName("orderNumber") val orderNumber: String = "",
        /**
         * 会话集合,添加-移除-修改操作时,请传原集合+增量会话集合,orderNumber不传，则按照字典序
         * 移除会话只传SessionRemoveRequest 已重置方法
         * 不影响seatSessionGroupSortRequest集合
         */
        @SerializedName("sessionList") var sessionList: List<Session>? = ArrayList(),
        /**
         * 排序号是否可见,默认不可见,编辑操作时自动可见
         * {@link EnabledEnum#getValue()}
         */
        @SerializedName("visible") val visible: Int = 0) {

    /**
     * Returns true for the same reference and false for any non-SingleGroup, then compares every
     * property. orderNumber is compared as text, so "1" and "01" differ. sessionList uses
     * null-aware list equality, so two null lists match, but a null list and an empty list do not.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleGroup) return false

        if (groupType != other.groupType) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (orderNumber != other.orderNumber) return false
        if (sessionList != other.sessionList) return false
        if (visible != other.visible) return false

        return true
    }

    /**
     * Uses the usual 31-multiplier fold over the same properties equals checks, which keeps the
     * two consistent. A null sessionList contributes 0, while an empty list contributes 1. For
     * example, groupType 1, empty strings, an empty list and visible 0 give 1, 31, 961, 29791,
     * 923522 and finally 28629182.
     */
    override fun hashCode(): Int {
        var result = groupType.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + orderNumber.hashCode()
        result = 31 * result + (sessionList?.hashCode() ?: 0)
        result = 31 * result + visible.hashCode()
        return result
    }

}
