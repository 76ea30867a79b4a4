/*
 * Uploads files to object storage through a signed form POST, reporting the result through a
 * GenericCallback. zipAndUploadTrtcLog zips a directory on the disk executor and hands the archive
 * to uploadFile. uploadFile fetches an upload token from the backend and builds a unique object
 * key. uploadToOSS then posts the file with the token fields and returns the file's URL (host plus
 * key) or an error. Because of this, the callback can run on the disk executor thread, on the
 * token subscriber's thread, or on an OkHttp worker thread, depending on where the flow ends.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.common.data.api.CommonApi
import com.ixtavan.tata.common.data.vo.OssToken
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

object FileUploadUtil {

    private const val TAG = "FileUploadUtil"

    // multipart/form-data，媒体类型("foo/bar", "foo/*")
    const val CONTENT_TYPE_FORM_DATA = "multipart/form-data"
    const val CONTENT_TYPE_AUDIO_X_WAV = "audio/x-wav"

    /**
     * Lazy, so the backend service is created only on the first token request.
     */
    private val commonApi: CommonApi by lazy {
        BackendService.getInstance().createService(CommonApi::class.java)
    }

    fun zipAndUploadTrtcLog(dir: File, callback: GenericCallback<String>) {
        AppExecutors.getInstance().diskIO().execute {
            try {
                // The archive sits beside the directory, so /x/logs becomes /x/logs.zip; an old
                // archive is deleted first so that no stale contents remain.
                val zipFile = File(dir.parent, "${dir.name}.zip")
                if (zipFile.exists()) {
                    zipFile.delete()
                }
                ZipFilesUtils.zipDirectory(dir, zipFile.absolutePath)
                val zipSize = zipFile.length()
                Blog.d(TAG, "zipFile:dir=$dir,zip=$zipFile,size=$zipSize ")
                // Returns at once; success and later failures arrive only through the callback.
                uploadFile("trtclog", zipFile, callback)
            } catch (e: Exception) {
                Blog.e(TAG, "zipAndUploadTrtcLog: $e")
                callback.onError(e)
            }
        }
    }

    fun uploadFile(tag: String, file: File, callback: GenericCallback<String>) {
        commonApi.getOSSToken().ioToMain().subscribe({
            // With no data the callback gets onError.
            val data = it.data ?: run {
                callback.onError(IOException("oss token is empty"))
                return@subscribe
            }
            // With dir "uploads/" and tag "trtclog" the key is "uploads/trtclog/<random
            // uuid>/logs.zip"; the UUID keeps repeated uploads of the same file name from
            // overwriting each other.
            uploadToOSS("${data.dir}$tag/${UUID.randomUUID()}/${file.name}", data, file, CONTENT_TYPE_FORM_DATA, callback)
        }, {
            Blog.e(TAG, "uploadFile: $it")
            callback.onError(it)
            it.printStackTrace()
        })
    }

    fun uploadToOSS(key: String, token: OssToken, file: File, fileContentType: String, callback: GenericCallback<String>) {
        // A new client is built for every upload, with 15-second connect and read timeouts.
        val httpBuilder = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
        val loggingInterceptor = HttpLoggingInterceptor {
            Blog.n(it)
        }
        // BASIC logs only the request and response lines, not the bodies, so file contents and
        // form fields stay out of the log.
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        httpBuilder.addInterceptor(loggingInterceptor)

        val httpClient = httpBuilder.build()
        val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                // A policy document to put restrictions on what type of content can be uploaded and to set maximum size.
                .addFormDataPart("policy", token.policy)
                .addFormDataPart("OSSAccessKeyId", token.accessId)
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("callback", token.callback)
                .addFormDataPart("signature", token.signature)
                .addFormDataPart("file", file.name, RequestBody.create(fileContentType.toMediaTypeOrNull(), file))
                .build()
        val request = Request.Builder()
                .url(token.host)
                .post(requestBody)
                .build()
        // enqueue returns at once and calls back on an OkHttp worker thread, not the caller's
        // thread.
        httpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Blog.e(TAG, "onFailure: $e")
                callback.onError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // Reading the body consumes the response and makes the storage server's reply
                // visible in the log.
                val string = response.body?.string()
                Blog.d(TAG, "onResponse: $string")
                if (response.isSuccessful) {
                    // The result is the host, a slash and the key, the address the uploaded object
                    // is stored under.
                    callback.onResult("${token.host}/$key")
                } else {
                    callback.onError(ApiException(response.code, "oss上传失败"))
                }
            }
        })
    }
}
