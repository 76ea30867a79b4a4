/*
 * Wraps the AndroidX activity-result API in a singleton so callers can launch an Intent and
 * receive an ActivityResult callback, and uses it to run an image picker for a React Native
 * promise. initialize must run with the host activity before startActivityForResult. The single
 * launcher and the single pending callback are shared by every caller. selectImages preselects
 * images by path from a cache filled by earlier picker results, then resolves the promise with the
 * chosen paths or rejects when nothing comes back.
 */
package com.ixratro.aigcstar.tata.utils

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.R
import com.ixratro.aigcstar.tata.rnmodule.action.reject
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.netease.nim.uikit.common.media.imagepicker.ImagePicker
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption
import com.netease.nim.uikit.common.media.imagepicker.ui.ImageGridActivity
import com.netease.nim.uikit.common.media.model.GLImage
import java.lang.ref.WeakReference

object ActivityResultHelper {
    /**
     * Keyed by image path and filled only from picker results. It lets later calls pass back
     * previously picked paths as GLImage objects; paths not found here are silently dropped from
     * the preselection.
     */
    private val cacheList = mutableMapOf<String, GLImage>()
    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>
    private var isInitialized = false
    /**
     * Held weakly so the singleton does not keep a finished activity alive, and compared by
     * identity in initialize to detect a new activity.
     */
    private var registeredActivity: WeakReference<ComponentActivity>? = null
    /**
     * Only the latest callback is kept, so a second launch before the first result arrives
     * replaces it and the first caller is never called back.
     */
    private var resultCallback: ((ActivityResult) -> Unit)? = null

    fun initialize(activity: ComponentActivity) {
        // Each new activity passed in is registered, and repeat calls with the same activity are
        // ignored. AndroidX requires registerForActivityResult to run before that activity is started.
        if (!isInitialized || registeredActivity?.get() !== activity) {
            activityResultLauncher = activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                resultCallback?.invoke(result)
            }
            // The registered lambda reads resultCallback when the result arrives, not at
            // registration, so one launcher serves every later call.
            registeredActivity = WeakReference(activity)
            isInitialized = true
        }
    }

    fun startActivityForResult(intent: Intent, callback: (ActivityResult) -> Unit) {
        // Fails fast here because the lateinit launcher would otherwise throw an
        // uninitialized-property error on launch.
        if (!isInitialized) {
            throw IllegalStateException("ActivityResultHelper is not initialized")
        }
        resultCallback = callback
        activityResultLauncher.launch(intent)
    }

    fun selectImages(params: Map<String, Any?>, promise: Promise, activity: Activity) {
        val urls = cast<List<String>>(params["urls"])
        val selectedList = mutableListOf<GLImage>()
        urls.forEach {
            val glImage = cacheList[it]
            if (glImage != null) {
                selectedList.add(glImage)
            }
        }
        // The picker counts the preselected images against maxSize. For example, with maxSize 9
        // and 2 cached matches, up to 7 more can be picked.
        val maxSize = cast<Number>(params["maxSize"]).toInt()
        // The option goes on the shared ImagePicker instance before launch, because
        // ImageGridActivity receives only the enterFromBottom extra in its Intent.
        val option: ImagePickerOption = DefaultImagePickerOption.getInstance()
            .setShowCamera(true)
            .setPickType(ImagePickerOption.PickType.Image)
            .setMultiMode(true)
            .setSelectMax(maxSize)
            .setSelectedList(selectedList)
        ImagePicker.getInstance().setOption(option)

        val intent = Intent()
        intent.putExtra("enterFromBottom", true)
        intent.setClass(activity, ImageGridActivity::class.java)

        startActivityForResult(intent) { result ->
            val data = result.data
            // A result with no data counts as a cancel and rejects with code -1; the result code
            // itself is not checked.
            if (data == null) {
                promise.reject(-1, "取消了选择")
                return@startActivityForResult
            }
            // A missing result list becomes empty, so the promise then resolves with images []
            // rather than rejecting.
            val list = data.getSerializableExtra("extra_result_items") as List<GLImage>?
                ?: emptyList()
            list.forEach { image ->
                cacheList[image.path] = image
            }
            promise.success(mapOf("images" to list.map { it.path }))
        }
        // Called right after launch so the picker slides up from the bottom, matching the
        // enterFromBottom extra.
        activity.overridePendingTransition(R.anim.activity_open_from_bottom, R.anim.activity_no_anim)
    }
}
