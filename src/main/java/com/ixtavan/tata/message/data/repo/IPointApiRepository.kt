package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.ChangedPointInfo
import com.ixtavan.tata.message.data.vo.QueryPointList

import io.reactivex.Observable

/**
 * setPoint and cancelPoint emit the whole HttpResponse, while the two queries emit only the
 * payload, as PointApiRepository maps each to its data.
 */
interface IPointApiRepository {
    /**
     * 占座接口
     * @param messageIdServer  消息idserver
     * @param messageTime 消息发送时间
     * @param messageFrom 消息发送人id
     * @param messageIdClient 消息Idclient
     * @param teamId 群聊id
     */
    fun setPoint(teamId: String, messageIdServer: Long, messageIdClient: String, messageTime: Long, messageFrom: String) : Observable<HttpResponse<Any>>

    /**
     * 取消占座
     * @param teamImId
     * @param messageIdServer
     * @param messageIdClient
     * @return
     */
    fun cancelPoint(teamImId: String, messageIdServer: Long, messageIdClient: String): Observable<HttpResponse<Any>>

    /**
     * 获取图图群聊所有占座消息
     * @param teamImId
     * @return
     */
    fun queryPointList(teamImId: String): Observable<QueryPointList>

    /**
     * 轮询图图群聊占座消息接口变化情况
     * @param teamImId
     * @param updateTime
     * @return
     */
    fun queryChangedPointList(teamImId: String, updateTime: Long): Observable<ChangedPointInfo>
}
