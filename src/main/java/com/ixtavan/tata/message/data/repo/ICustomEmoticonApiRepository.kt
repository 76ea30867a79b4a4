/*
 * Declares the emoticon collection operations as RxJava Observable streams: reading types, pages,
 * details and TuTu details, and adding, reordering or deleting entries. Reads emit their value
 * objects, and adds emit the nested ResponseData of their response types. moveToTop and delete
 * emit Observable<Any>, so callers get no typed payload from them.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.tata.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.tata.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.tata.message.data.vo.CollectionEmoticonInfo
import com.ixtavan.tata.message.data.vo.PagerRequest
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonDetail
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTuTu
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTypeInfo
import com.ixtavan.tata.message.data.vo.emoticon.EmotionIdRequest

import io.reactivex.Observable

import retrofit2.http.Body

interface ICustomEmoticonApiRepository {
    fun getEmoticonType(): Observable<EmoticonTypeInfo>
    /**
     * The PagerRequest selects which page of the collection is returned.
     */
    fun getEmoticonsList(pager: PagerRequest): Observable<CollectionEmoticonInfo>
    fun getEmoticonDetail(): Observable<EmoticonDetail>
    fun getEmoticonTuTuDetail(emoticonRequest: EmotionIdRequest): Observable<EmoticonTuTu>
    /**
     * addExisting, moveToTop and delete all take the same AddExistingEmoticonRequest shape, while
     * addUntreatedUrl and addProcessedUrl share AddProcessedUrlRequest.
     */
    fun addExisting(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse.ResponseData>
    fun moveToTop(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any>
    fun addUntreatedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData>
    fun delete(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any>
    fun addProcessedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData>
}
