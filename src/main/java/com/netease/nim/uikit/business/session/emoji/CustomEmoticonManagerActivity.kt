/*
 * Lets the user browse a grid of collected custom emoticons, add new ones from the image picker,
 * and pin or delete a selection of them. The item list comes in through the launch intent, and its
 * index 0 is a placeholder for the add cell. Adding an emoticon runs a queue of tasks: each image
 * is compressed unless it is a GIF, uploaded through NosService, and its URL and size are gathered
 * into a shared list that is sent to the server once the whole queue finishes. Each successful
 * server change, whether add, pin or delete, ends in reRequestData. That method rebuilds the list,
 * leaves selection mode and broadcasts the new collection over EventBus.
 */
package com.netease.nim.uikit.business.session.emoji

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager

import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.task.queue.Task
import com.ixtavan.tata.library.task.queue.TaskQueue
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.widget.recyclerview.OnItemClickListener
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.CustomEmoticonApiRepository
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.tata.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem
import com.ixtavan.tata.message.data.vo.PagerRequest
import com.bytedance.applog.tracker.Tracker
import com.netease.nim.uikit.business.session.emoji.event.UpdateCustomEmoticonListEvent
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption
import com.netease.nim.uikit.common.media.model.GLImage
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.ActivityUtils
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.nos.NosService

import java.io.File
import java.util.LinkedList
import java.util.UUID
import org.greenrobot.eventbus.EventBus

class CustomEmoticonManagerActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    companion object {

        private const val TAG = "CustomEmoticonManagerActivity"
        /**
         * Request code used for the image picker. It is only handed to the picker, and
         * onActivityResult does not check it.
         */
        private const val PICK_IMAGE_REQUEST_CODE = 1011
        /**
         * Serves two purposes: the picker's maximum per pick and the maximum number of emoticons
         * that can be selected in manager mode.
         */
        private const val PICK_IMAGE_COUNT = 9
        private const val DATA = "data"

        /**
         * Builds the launch intent with the full list, including the placeholder at index 0.
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start this screen.
         */
        fun getIntent(
            context: Context,
            list: ArrayList<CollectionEmoticonItem>
        ): Intent {
            val intent = Intent(context, CustomEmoticonManagerActivity::class.java)
            intent.putExtra(
                DATA,
                list
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    private lateinit var customEmoticonManagerAdapter: CustomEmoticonManagerAdapter

    private lateinit var rightView: TextView

    private lateinit var titleView: TextView

    /**
     * Replaced by the intent's list in onCreate and later refilled in place by reRequestData.
     * Index 0 is never a real emoticon.
     */
    private var list: ArrayList<CollectionEmoticonItem> = arrayListOf()

    /**
     * Selected IDs kept in tap order, capped at PICK_IMAGE_COUNT. Move and delete requests are
     * built in this same order.
     */
    private val selectList = LinkedList<String>() //保存用户选中的ID


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra or a failed cast leaves the list empty, and the check below then closes
        // the screen before initView runs.
        if (intent.hasExtra(DATA)) {
            (intent.getSerializableExtra(DATA) as? ArrayList<CollectionEmoticonItem>)?.let {
                list = it
            }
        }
        if (list.isEmpty()) {
            ToastUtils.showToast("参数错误")
            finish()
            return
        }

        initView()
    }


    override fun getLayout(): Int {
        return R.layout.message_custom_emoticon_manager_layout
    }

    override fun getLeftView(context: Context): View? {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View? {
        // initView writes titleView, and this is its only assignment, so this method must run
        // before initView.
        titleView = TitleBarHelper.createMiddleView("", this)
        return titleView
    }

    /**
     * In manager mode, back acts like tapping the right title button, which clears the selection
     * and returns to normal mode. Only normal mode lets the activity close.
     */
    override fun onBackPressed() {
        if (!customEmoticonManagerAdapter.isNormalMode()) {
            rightView.performClick()
        } else {
            super.onBackPressed()
        }
    }

    override fun getRightView(context: Context): View? {
        // initView attaches the mode-toggle listener to this view, so it has to exist before
        // initView runs.
        rightView = TextView(context)
        return rightView
    }


    private fun showSelector(requestCode: Int, multiSelect: Boolean) {
        // The picker is set up for images only, with the camera shown, multi-select as requested,
        // and at most PICK_IMAGE_COUNT images. It also applies size limits of 20 for still images
        // and 5 for GIFs.
        val option = DefaultImagePickerOption.getInstance().setShowCamera(true)
            .setPickType(ImagePickerOption.PickType.Image)
            .setMultiMode(multiSelect)
            .setSelectMax(PICK_IMAGE_COUNT)
            .setMaxImageSize(20)
            .setMaxGifImageSize(5)
            .setLimitImageSize(true)
        ImagePickerLauncher.selectImages(
            getActivity(),
            requestCode,
            option,
            true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns quietly. A missing result intent shows an error toast instead.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (data == null) {
            ToastUtils.showToastLong(this, R.string.picker_image_error)
            return
        }

        // Connectivity is checked before any compression, so no work starts when an upload could
        // not succeed.
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        // The picker returns its selection as a serializable list under this key. A list that is
        // empty or of another type is ignored, and no dialog is shown.
        val files = data.getSerializableExtra("extra_result_items")
        if (files is ArrayList<*>) {
            (files as? ArrayList<GLImage>)?.let { result ->
                if (result.isNotEmpty()) {
                    // This loading dialog stays up through the whole pipeline. It is dismissed on
                    // the first task failure, on an addProcessedUrl failure, or by reRequestData.
                    val dialog = DialogUtils.createPromptDialog(getActivity(), getString(R.string.message_custom_emoticon_manager_add_loading_text), false, R.drawable.library_toast_loading)
                    dialog.show()
                    addToUploadTask(result, dialog)
                }
            }
        }
    }

    /**
     * Every task writes into the same resultList. onQueueFinish then sends that list in a single
     * request.
     */
    private fun addToUploadTask(list: ArrayList<GLImage>, dialog: Dialog) {

        val taskQueue = TaskQueue.createQueue()

        val resultList = arrayListOf<AddProcessedUrlRequest.RequestData>()
        // Each image gets its own task, queued in picker order.
        list.forEach {
            taskQueue.offer(createTask(it, resultList))
        }

        taskQueue.execute(object : TaskQueue.Callback {
            override fun onQueueFinish() {
                Blog.i(TAG, "全部上传成功,开始调用收藏接口")
                addProcessedUrl(resultList, dialog)
            }

            override fun onTaskFinish(task: Task?) {
                // The first failed task dismisses the dialog, shows one failure toast and clears
                // the queue, which ends the batch.
                if (task?.taskState == TaskQueue.TaskState.FAIL) {
                    if (dialog.isShowing) {
                        dialog.dismiss()
                    }
                    Blog.i(TAG, "上传失败，终止...")
                    ToastUtils.showFailImageToast(getString(R.string.message_add_emoticon_toast_fail))
                    taskQueue.clear()
                }
            }
        })
    }

    /**
     * The connectivity check runs again here because uploads can take a while. When it fails, the
     * uploaded files are left unregistered and the dialog is closed.
     */
    private fun addProcessedUrl(resultList: ArrayList<AddProcessedUrlRequest.RequestData>, dialog: Dialog) {
        if (!NetUtil.isConnected()) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            ToastUtils.showToast(R.string.common_connect_fail)
            return
        }
        val request = AddProcessedUrlRequest(resultList)
        CustomEmoticonApiRepository.getInstance().addProcessedUrl(request)
            .subscribe({ data ->
                val errorList = data.errorList
                // The request can succeed while some items are reported in errorList. In that case
                // an alert is shown, but the list is still refreshed so the items that were
                // accepted appear.
                if (errorList != null && errorList.isNotEmpty()) {
                    DialogUtils.showIconAlertDialog(
                        getActivity(),
                        null,
                        getString(R.string.message_custom_emoticon_add_dialog_title),
                        getString(R.string.message_custom_emoticon_add_dialog_content),
                        true,
                        getString(R.string.iknow)
                    )
                }
                // reRequestData dismisses the dialog after the refresh call completes, whether it
                // succeeds or fails.
                reRequestData(dialog)
            }, { e ->
                if (e is ApiException) {
                    val code = e.code
                    // When the API error code equals 210002, the same alert as for a partial
                    // errorList is shown on whichever activity is on top. Any other error only
                    // closes the dialog.
                    if (code != null && code == 210002) {
                        val topActivity = ActivityUtils.getInstance().getTopActivity()
                        if (topActivity != null) {
                            DialogUtils.showIconAlertDialog(
                                topActivity,
                                null,
                                topActivity.getString(com.ixtavan.tata.common.R.string.message_custom_emoticon_add_dialog_title),
                                topActivity.getString(com.ixtavan.tata.common.R.string.message_custom_emoticon_add_dialog_content),
                                true,
                                topActivity.getString(com.ixtavan.tata.common.R.string.iknow)
                            )
                        }
                    }
                }
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                e.printStackTrace()
            }).addTo(mDisposable)
    }

    /**
     * Each task gets a random UUID as its id. The task checks, compresses and uploads one picked
     * image, then reports a single success or failure through taskCallback.
     */
    private fun createTask(glimage: GLImage, resultList: ArrayList<AddProcessedUrlRequest.RequestData>): Task {
        val task = object : Task(UUID.randomUUID().toString()) {

            override fun run(taskCallback: TaskCallback) {
                val pathName = glimage.path
                val file = File(pathName)
                // The picked file might no longer exist on disk, so this check fails the task
                // early instead of letting compression or upload fail.
                if (!file.exists()) {
                    //压缩前的图片或者文件不存在
                    Blog.i(TAG, "压缩前的图片不存在")
                    taskCallback.onTaskFinish(false)
                    return
                }
                Blog.i(
                    TAG,
                    "开始图片压缩,压缩前图片大小：${FileUtil.formatFileSize(glimage.size)} , width=${glimage.width} , height=${glimage.height}"
                )
                startImageCompress(taskCallback)
            }

            private fun startImageCompress(taskCallback: TaskCallback) {
                val file = File(glimage.path)
                // The check uses the file's extension, not its content. GIFs are uploaded as they
                // are, which keeps their animation.
                if (ImageUtil.isGif(file.extension)) {    // gif不需要压缩
                    Blog.i(TAG, "gif图片，无需压缩，直接进入上传")
                    startImageUpload(file, taskCallback)
                } else {
                    val start = TimeUtil.currentTimeMillis()
                    // A null result from makeThumbnail is turned into a path for the existence
                    // check below. That check alone decides whether compression counts as failed.
                    val tempPath = ImageUtil.makeThumbnail(
                        file,
                        500,
                        100
                    ) ?: ""
                    val end = TimeUtil.currentTimeMillis()
                    val tmpFile = File(tempPath)
                    // The task fails when the compressed file is missing, so the queue's failure
                    // path runs.
                    if (!tmpFile.exists()) {
                        //压缩后的图片不存在
                        Blog.i(TAG, "图片压缩失败，压缩后图片不存在")
                        taskCallback.onTaskFinish(false)
                        return
                    }
                    Blog.i(
                        TAG,
                        "压缩完毕，开始图片上传,文件大小：${FileUtil.formatFileSize(tmpFile.length())} , 压缩时长：${end - start}"
                    )
                    startImageUpload(tmpFile, taskCallback)
                }
            }

            private fun startImageUpload(file: File, taskCallback: TaskCallback) {
                // The picker's MIME type goes to the upload as the postfix, even when the file is
                // a compressed thumbnail.
                val postfix = glimage.mimeType
                val muploadFuture = NIMClient.getService(
                    NosService::class.java
                )
                    .upload(
                        file,
                        postfix
                    )
                // The picker's dimensions are the fallback. They are kept unless the uploaded file
                // decodes to two non-zero bounds.
                var w: Int = glimage.width
                var h: Int = glimage.height
                // prefer the decoded size of the file actually uploaded
                val options = BitmapDecoder.decodeBound(file)
                // For example, decodeBound returning [640, 480] sends 640×480. Null, an array of a
                // different length, or [0, 480] keeps glimage.width and glimage.height.
                if (options != null && options.size == 2 && options[0] != 0 && options[1] != 0) {
                    w = options[0]
                    h = options[1]
                }
                // The id is captured here so the upload callback can log which task it belongs to.
                val taskId = this.id
                muploadFuture.setCallback(object : RequestCallbackWrapper<String>() {
                    override fun onResult(
                        code: Int,
                        result: String?,
                        exception: Throwable?
                    ) {
                        Blog.i(
                            TAG,
                            "task.id = $taskId , code = $code , result = $result"
                        )
                        // The task succeeds only on code 200. An entry is added only when a URL
                        // also came back.
                        val success = code == 200
                        if (success && result != null) {
                            // The extension comes from the uploaded file's name, so a compressed
                            // image reports the thumbnail's extension.
                            val ext: String =
                                FileUtil.getExtensionName(file.name)

                            // Entries are added when each upload callback arrives, and they carry
                            // the size and URL of what was actually uploaded.
                            resultList.add(
                                AddProcessedUrlRequest.RequestData(
                                    w,
                                    h,
                                    result,
                                    ext
                                )
                            )
                        }
                        taskCallback.onTaskFinish(success)
                    }
                })
            }
        }

        return task

    }

    /**
     * Adapter positions map directly onto list indices because list[0] is the add cell.
     */
    override fun onItemClick(view: View?, adapterPosition: Int) {
        Blog.i(TAG, "onItemClick:$adapterPosition")

        // The add cell opens the picker only in normal mode. In manager mode tapping it does
        // nothing.
        if (adapterPosition == 0) {
            if (customEmoticonManagerAdapter.isNormalMode()) {
                showSelector(PICK_IMAGE_REQUEST_CODE, true)
            }
            return
        }

        // In normal mode a tap on an emoticon does nothing. Selection only happens in manager
        // mode.
        if (customEmoticonManagerAdapter.isNormalMode()) {
            return
        }

        val item = list[adapterPosition]
        // Items without an id can never be selected. Tapping an id a second time removes it from
        // the selection.
        item?.id?.let { id ->
            // 如果包含则删除否则添加
            if (selectList.contains(id)) {
                selectList.remove(id)
            } else {
                // With 9 IDs selected, tapping a new one only shows a toast. Removing a selected
                // ID is always allowed.
                if (selectList.size >= PICK_IMAGE_COUNT) {
                    ToastUtils.showToast("最多可选${PICK_IMAGE_COUNT}个表情")
                } else {
                    selectList.add(id)
                }
            }
            // The adapter draws selection state from selectList, so the whole grid is redrawn
            // after each toggle.
            customEmoticonManagerAdapter.notifyDataSetChanged()
            updateBottomLayout()
        }
    }

    private fun initView() {
        // The adapter is given this activity's list and selectList objects. It is created before
        // the mode toggle and updateBottomLayout use it.
        customEmoticonManagerAdapter = CustomEmoticonManagerAdapter(this, list, selectList)
        val listView = findViewById<SwipeRecyclerView>(R.id.message_custom_emoticon_manager_list)
        // Four emoticons per row.
        listView.layoutManager = GridLayoutManager(this, 4)
        listView.adapter = customEmoticonManagerAdapter
        listView.setOnItemClickListener(this)
        // The right title button switches between browsing and selecting; leaving selection drops it.
        rightView.setOnClickListener {
            Tracker.onClick(it)
            // The selection is cleared on every toggle, so entering manager mode always starts
            // with nothing selected.
            selectList.clear()
            customEmoticonManagerAdapter.emoticonManagerEnum = if (customEmoticonManagerAdapter.isNormalMode())
                CustomEmoticonManagerAdapter.CustomEmoticonManagerEnum.MANAGER else CustomEmoticonManagerAdapter.CustomEmoticonManagerEnum.NORMAL
            updateBottomLayout()
        }
        findViewById<View>(R.id.footer_bar_move).setOnClickListener(this)
        findViewById<View>(R.id.footer_bar_del).setOnClickListener(this)
        // list[0] is the add cell's slot, not an emoticon.
        titleView.text = getString(R.string.message_custom_emoticon_manager_title, list.size - 1)
        updateBottomLayout()
    }

    /**
     * Brings the title button text, footer visibility and the move and delete counts in line with
     * the current mode and selection. It runs after every change to either.
     */
    private fun updateBottomLayout() {
        val selecting = !customEmoticonManagerAdapter.isNormalMode()
        rightView.setText(if (selecting) R.string.common_complete else R.string.message_custom_emoticon_manager_edit)
        findViewById<View>(R.id.footer_bar).visibility = if (selecting) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.footer_bar_move).apply {
            // Move and delete stay disabled until at least one emoticon is selected. The count in
            // each label is the selection size.
            isEnabled = selectList.isNotEmpty()
            text = getString(R.string.message_custom_emoticon_manager_move, selectList.size)
        }
        findViewById<TextView>(R.id.footer_bar_del).apply {
            isEnabled = selectList.isNotEmpty()
            text = getString(R.string.message_custom_emoticon_manager_del, selectList.size)
        }
    }

    private fun getActivity(): Activity {
        return this
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        // Move sends the selected IDs so they are pinned to the top. A successful move refreshes
        // the list, while a failure only closes the dialog and shows a toast.
        if (v?.id == R.id.footer_bar_move) {
            if (selectList.isEmpty()) {
                return
            }
            // The network is checked before the dialog opens, so being offline only produces a
            // toast.
            if (!NetUtil.isConnected()) {
                ToastUtils.showToast(R.string.common_connect_fail)
                return
            }
            val dialog = DialogUtils.createPromptDialog(getActivity(), null, false, R.drawable.library_toast_loading)
            dialog.show()
            val list = arrayListOf<AddExistingEmoticonRequest.RequestData>()
            // Each selected ID becomes one request entry, in the order it was selected.
            selectList.forEach {
                list.add(AddExistingEmoticonRequest.RequestData(it))
            }
            CustomEmoticonApiRepository.getInstance().moveToTop(
                AddExistingEmoticonRequest(list)
            ).subscribe({
                ToastUtils.showSuccessImageToast(R.string.message_custom_emoticon_manager_move_succ_string)
                // The success toast appears before the refresh. The loading dialog stays until
                // reRequestData finishes.
                reRequestData(dialog)
            }, { e ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                ToastUtils.showToast(R.string.message_custom_emoticon_manager_move_fail_string)
                e.printStackTrace()
            }).addTo(mDisposable)

        } else if (v?.id == R.id.footer_bar_del) {

            if (selectList.isEmpty()) {
                return
            }
            if (!NetUtil.isConnected()) {
                ToastUtils.showToast(R.string.common_connect_fail)
                return
            }

            // Delete first asks for confirmation. The request is built only once the user
            // confirms, from the selection at that moment.
            DialogUtils.showSubmitDialog(
                getActivity(),
                null,
                getString(R.string.message_custom_emoticon_mamager_move_dialog_string),
                getString(R.string.ok),
                getString(R.string.cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Tracker.onClick(v)
                        val dialog = DialogUtils.createPromptDialog(getActivity(), null, false, R.drawable.library_toast_loading)
                        dialog.show()
                        val list = arrayListOf<AddExistingEmoticonRequest.RequestData>()
                        selectList.forEach {
                            list.add(AddExistingEmoticonRequest.RequestData(it))
                        }
                        CustomEmoticonApiRepository.getInstance().delete(
                            AddExistingEmoticonRequest(list)
                        ).subscribe({
                            ToastUtils.showSuccessImageToast(R.string.message_custom_emoticon_manager_del_succ_string)
                            reRequestData(dialog)
                        }, { e ->
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                            ToastUtils.showToast(R.string.message_custom_emoticon_manager_del_fail_string)
                            e.printStackTrace()
                        }).addTo(mDisposable)
                    }
                },
                null
            )
        }
    }

    /**
     * Public because every successful path (add, move, delete) ends here. It leaves the list,
     * selection, mode, title and footer consistent with the server's data.
     */
    fun reRequestData(dialog: Dialog) {
        // Nothing is requested once the activity is destroyed. The dialog passed in is not touched
        // in that case.
        if (isDestroyedCompatible()) {
            return
        }
        // A default PagerRequest is used, and whatever records it returns become the whole list.
        CustomEmoticonApiRepository.getInstance().getEmoticonsList(PagerRequest())
            .subscribe({ info ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // The list is refilled in place, and the placeholder add cell is put back at index
                // 0 before the records.
                list.clear()
                list.add(CollectionEmoticonItem())
                list.addAll(info.records)
                selectList.clear()
                // Selection mode always ends after a refresh, so stale IDs in selectList cannot
                // remain.
                customEmoticonManagerAdapter.emoticonManagerEnum = CustomEmoticonManagerAdapter.CustomEmoticonManagerEnum.NORMAL
                titleView.text = getString(R.string.message_custom_emoticon_manager_title, list.size - 1)
                updateBottomLayout()
                // The emoticon tabs show the new collection.
                EventBus.getDefault().post(UpdateCustomEmoticonListEvent(info))
            }, { e ->
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                // When the refresh fails, the dialog closes and the current list and mode stay as
                // they were.
                e.printStackTrace()
            }).addTo(mDisposable)
    }

    /**
     * The exit animation is applied to every finish, including the early one in onCreate when the
     * list is empty.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_finish_from_top)
    }
}
