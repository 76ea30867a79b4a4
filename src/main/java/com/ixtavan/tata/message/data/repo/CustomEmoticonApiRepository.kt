/*
 * Wraps the CustomEmoticonApi endpoints behind ICustomEmoticonApiRepository as RxJava Observables.
 * Each method calls one endpoint and passes its stream through ApiTransformer. Most methods then
 * map each response to its data field, so callers get only the payload. delete and moveToTop use
 * ApiTransformer(false) and return that stream without mapping it. The API service and the
 * repository instance are both created lazily and then shared by every call.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.api.CustomEmoticonApi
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

class CustomEmoticonApiRepository : ICustomEmoticonApiRepository {

    /**
     * The service is created on the first call to any repository method, not when the repository
     * is constructed, and all later calls reuse it.
     */
    private val collectionEmoticonApi by lazy {
        BackendService.getInstance().createService(CustomEmoticonApi::class.java)
    }

    companion object {
        @get:JvmName("instance")
        private val instance: ICustomEmoticonApiRepository by lazy {
            CustomEmoticonApiRepository()
        }

        @JvmStatic
        fun getInstance(): ICustomEmoticonApiRepository {
            return instance
        }
    }

    /**
     * Requests the page described by pager and emits the CollectionEmoticonInfo taken from the
     * response's data field.
     */
    override fun getEmoticonsList(pager: PagerRequest): Observable<CollectionEmoticonInfo> {
        return collectionEmoticonApi.getEmoticonsManage(pager)
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    override fun addProcessedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addProcessedUrl(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    /**
     * Takes the same request type as addProcessedUrl and emits the same data type; only the
     * endpoint called differs.
     */
    override fun addUntreatedUrl(addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse.ResponseData> {
        return collectionEmoticonApi.addUntreatedUrl(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun addExisting(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse.ResponseData> {
        return collectionEmoticonApi.addExisting(addProcessedUrlRequest)
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    /**
     * There is no map step, so subscribers receive whatever ApiTransformer(false) emits, typed as
     * Any.
     */
    override fun delete(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any> {
        return collectionEmoticonApi.delete(addProcessedUrlRequest)
            .compose(ApiTransformer(false))
    }

    override fun moveToTop(addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<Any> {
        return collectionEmoticonApi.moveToTop(addProcessedUrlRequest)
            .compose(ApiTransformer(false))
    }

    override fun getEmoticonType(): Observable<EmoticonTypeInfo> {
        return collectionEmoticonApi.getEmoticonType()
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    override fun getEmoticonDetail(): Observable<EmoticonDetail> {
        return collectionEmoticonApi.getEmoticonDetail()
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }

    override fun getEmoticonTuTuDetail(emoticonRequest: EmotionIdRequest): Observable<EmoticonTuTu> {
        return collectionEmoticonApi.getEmoticonTuTuDetail(emoticonRequest)
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }
}
