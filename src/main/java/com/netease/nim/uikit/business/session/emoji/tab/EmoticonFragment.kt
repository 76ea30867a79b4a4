/*
 * Shows one emoticon tab as a grid: built-in emoji, the user's collected emoticons, or a sticker
 * set, chosen by the int argument that create stores. onViewCreated sizes the container and calls
 * initView, which picks the layout manager, adapter and spacing for that type. Each onResume calls
 * getData, which loads data for the same type. The emoji tab never shows remote data: it only
 * fetches package details and downloads and unzips the emoji zip when the local folder is missing
 * or invalid. Collection-change events come in through EventBus, and emoji taps go out as
 * UpdateEmojiEvent.
 */
package com.netease.nim.uikit.business.session.emoji.tab

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.emoji.EmojiItemDecoration
import com.ixtavan.tata.common.emoji.EmoticonEmoji
import com.ixtavan.tata.common.emoji.EmotionEmojiAdapter
import com.ixtavan.tata.common.rx.RetryWithFunction
import com.ixtavan.tata.common.utils.DownloadUtil
import com.ixtavan.tata.library.base.BaseFragment
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.CustomEmoticonApiRepository
import com.ixtavan.tata.message.data.vo.CollectionEmoticonInfo
import com.ixtavan.tata.message.data.vo.PagerRequest
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTuTu
import com.ixtavan.tata.message.data.vo.emoticon.EmotionIdRequest
import com.netease.nim.uikit.business.session.emoji.EmojiManager
import com.netease.nim.uikit.business.session.emoji.EmoticonCollectionAdapter
import com.netease.nim.uikit.business.session.emoji.EmoticonItem
import com.netease.nim.uikit.business.session.emoji.event.UpdateCustomEmoticonListEvent
import com.netease.nim.uikit.business.session.emoji.event.UpdateEmojiEvent
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.storage.EmojiFileUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Expects the arguments bundle written by create; without one, emoticonType becomes 0 and the tab
 * behaves as a sticker tab.
 */
class EmoticonFragment: BaseFragment() {

    private lateinit var emoticonLl: LinearLayout
    private lateinit var emoticonRecyclerView: RecyclerViewAtViewPager2

    /**
     * Read in onViewCreated before initView runs, because every cell size formula in the init
     * methods divides this width.
     */
    private var screenWidth = 0

    /**
     * Stays 0 until initView reads the argument; getData switches on it, so it relies on
     * onViewCreated having run before onResume. Values other than 1 and 2 are sent to the server
     * as the sticker set id.
     */
    private var emoticonType = 0

    /**
     * Serves both the emoji and the sticker paths as a "do not fetch again on resume" guard. The
     * sticker path sets it only after the list is shown. The emoji path sets it when details
     * arrive and clears it if the zip download finally fails. The collection path ignores it.
     */
    private var hasLoadedSuccess = false

    /**
     * Only the adapter for this tab's type is created, so the other stays null and the ?. calls on
     * it do nothing.
     */
    private var emoticonStickerAdapter: EmoticonStickerAdapter? = null
    private var emoticonCollectionAdapter: EmoticonCollectionAdapter? = null

    // 贴图列表项间距
    private val stickerItemDecoration = object : RecyclerView.ItemDecoration() {
        // Gives every sticker cell a 12dp top gap; the horizontal spacing comes from the cell
        // width computed in initSticker.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.top = dp2px(12F)
        }
    }

    // 收藏列表项间距
    private val collectionItemDecoration = object : RecyclerView.ItemDecoration() {
        // Adds 16dp left and top to each collection cell; initCollection subtracts these gaps from
        // the screen width before sizing cells.
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.left = dp2px(16F)
            outRect.top = dp2px(16F)
        }
    }

    companion object {

        const val TAG = "EmoticonFragment"

        /**
         * 表情种类
         */
        const val KEY_EMOTICON_TYPE = "KEY_EMOTICON_TYPE"

        /**
         * 表情和收藏的列数
         */
        const val EMOJI_SPAN_COUNT = 7
        const val COLLECTION_SPAN_COUNT = 4

        const val TYPE_EMOTICON_EMOJI = 1

        const val TYPE_EMOTICON_COLLECTION = 2

        const val STICKER_SPAN_COUNT = 5

        @JvmStatic
        fun create(emoticonItem: EmoticonItem?): EmoticonFragment {
            val fragment = EmoticonFragment()
            val bundle = Bundle()
            // A null item, like an unknown type, falls through to 0 and therefore to the sticker
            // branch.
            val emoticonType: Int = emoticonItem?.emoticonType ?: 0
            bundle.putInt(KEY_EMOTICON_TYPE, emoticonType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayout(): Int {
        return R.layout.nim_emoticon_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole lifetime, not just while its view exists, and
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emoticonLl = view.findViewById(R.id.emoticonLl)
        emoticonRecyclerView = view.findViewById(R.id.emoticonRecyclerView)

        // Forces the container to full screen width and a fixed 192dp height, so the grid's
        // visible area does not depend on the layout file.
        screenWidth = resources.displayMetrics.widthPixels
        val llLayoutParams: ViewGroup.LayoutParams = emoticonLl.layoutParams
        llLayoutParams.width = screenWidth
        llLayoutParams.height = dp2px(192F)
        emoticonLl.layoutParams = llLayoutParams

        emoticonRecyclerView.isVerticalScrollBarEnabled = false
        emoticonRecyclerView.isVerticalFadingEdgeEnabled = false
        //设置EdgeEffect效果，防止默认滑动到顶部和底部时显示波浪效果
        emoticonRecyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // Must follow the screenWidth assignment above.
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume. The collection always reloads, while emoji and sticker tabs return
        // early once hasLoadedSuccess is true.
        getData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCollectEmoticonChangedEvent(updateCustomEmoticonListEvent: UpdateCustomEmoticonListEvent) {
        val data = updateCustomEmoticonListEvent.collectionEmoticonInfo
        Blog.d(TAG, "onCollectEmoticonChangedEvent ${null == data} emoticonType:$emoticonType")
        if (null == data) {
            if (emoticonType != TYPE_EMOTICON_COLLECTION) return
            getCollection()
        } else {
            emoticonCollectionAdapter?.setData(data.records)
        }
    }

    private fun initView() {
        emoticonType = arguments?.getInt(KEY_EMOTICON_TYPE) ?: 0
        if (emoticonType == TYPE_EMOTICON_EMOJI) {
            initEmoji()
        } else if (emoticonType == TYPE_EMOTICON_COLLECTION) {
            initCollection()
        } else {
            initSticker()
        }
    }

    private fun initEmoji() {
        emoticonRecyclerView.layoutManager = GridLayoutManager(context, EMOJI_SPAN_COUNT, RecyclerView.VERTICAL, false);
        val emoticonEmojiAdapter = EmotionEmojiAdapter()
        emoticonRecyclerView.adapter = emoticonEmojiAdapter
        // Fits seven 32dp cells between 16dp side margins and splits the rest over six gaps. For
        // example, at 1080px width and density 3: (1080 − 7×96 − 2×48) / 6 = 312 / 6 = 52px per
        // gap.
        val figure: Int = (screenWidth - dp2px(32F) * EMOJI_SPAN_COUNT - dp2px(16F) * 2) / (EMOJI_SPAN_COUNT - 1)
        emoticonRecyclerView.removeItemDecoration(EmojiItemDecoration(figure))
        emoticonRecyclerView.addItemDecoration(EmojiItemDecoration(figure))
        val emojiList: ArrayList<EmoticonEmoji> = arrayListOf()
        // emoji
        val defaultEntries = EmojiManager.getDefaultEntries()
        for (i in defaultEntries.indices) {
            // The index i selects both the drawable and the text, so emojiList stays aligned with
            // EmojiManager's default entries.
            val displayDrawable = EmojiManager.getDisplayDrawable(activity, i)
            val displayText = EmojiManager.getDisplayText(i)
            emojiList.add(EmoticonEmoji(drawable = displayDrawable, displayText = displayText))
        }
        emoticonEmojiAdapter.setData(emojiList)
        // position indexes the same emojiList handed to the adapter, so the posted text matches
        // the tapped cell.
        emoticonEmojiAdapter.setOnItemClickListener { view, position ->
            val event = UpdateEmojiEvent(emojiList[position].displayText)
            EventBus.getDefault().post(event)
        }
    }

    private fun initCollection() {
        val context: Context? = this.context
        emoticonRecyclerView.layoutManager = GridLayoutManager(context, COLLECTION_SPAN_COUNT, RecyclerView.VERTICAL, false);
        // Leaves room for five 16dp gaps (four left offsets plus a right edge) across four
        // columns. At 1080px and density 3: (1080 − 5×48) / 4 = 210px per cell.
        val figure: Int = (screenWidth - dp2px(16F) * 5) / COLLECTION_SPAN_COUNT
        emoticonCollectionAdapter = EmoticonCollectionAdapter(figure, requireActivity())
        emoticonRecyclerView.adapter = emoticonCollectionAdapter
        emoticonRecyclerView.addItemDecoration(collectionItemDecoration)
        // Starts empty; records arrive from getCollection on resume or from a collection-change
        // event.
        emoticonCollectionAdapter?.setData(ArrayList())
    }

    private fun initSticker() {
        // This cast requires the RecyclerView's parent to be a LinearLayout, or it throws
        // ClassCastException.
        val emoticonLayoutParams = emoticonRecyclerView.layoutParams as LinearLayout.LayoutParams
        emoticonLayoutParams.marginStart = dp2px(12F)
        emoticonLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        emoticonLayoutParams.height = dp2px(190F)
        emoticonRecyclerView.layoutParams = emoticonLayoutParams
        // Splits the width minus two 12dp margins into five columns with integer division. At
        // 1080px and density 3: (1080 − 72) / 5 = 201px, with the remainder dropped.
        val figure: Int = (screenWidth - dp2px(12F) * 2) / (STICKER_SPAN_COUNT)
        emoticonRecyclerView.layoutManager = GridLayoutManager(context, STICKER_SPAN_COUNT, RecyclerView.VERTICAL, false);
        emoticonStickerAdapter = EmoticonStickerAdapter(figure)
        emoticonRecyclerView.adapter = emoticonStickerAdapter
        // Removing the same decoration instance first keeps repeated calls from stacking the 12dp
        // offsets.
        emoticonRecyclerView.removeItemDecoration(stickerItemDecoration)
        emoticonRecyclerView.addItemDecoration(stickerItemDecoration)
    }

    private fun getEmoji() {
        if (hasLoadedSuccess) return
        // Only observeOn is set, so results and the file checks below run on an io thread.
        CustomEmoticonApiRepository.getInstance().getEmoticonDetail()
                .observeOn(Schedulers.io())
                .subscribe(
                        {
                            // Set as soon as details arrive, so a later call will not fetch again
                            // unless the download fails.
                            hasLoadedSuccess = true
                            val emojiDir: String = EmojiFileUtils.getEmojiSavePath()
                            // The unzipped folder is emojiDir/emoji_<version>, and the zip is that
                            // path plus ".zip", so a new version forces a fresh download.
                            val extra: String = "emoji_${it.emojiVersion}"
                            val emojiPath: String =  emojiDir + File.separator + extra
                            if (!AttachmentStore.isFileExist(emojiPath) || !EmojiFileUtils.checkEmojiFileValid()) {
                                downloadEmojiZip(it.androidZipUrl, "$emojiPath.zip")
                            } else {
                                EmojiFileUtils.deleteHistoryEmoji()
                                Blog.d(TAG, "emojiPath:$emojiPath")
                            }
                        },
                        { ex: Throwable? ->
                            Blog.e(TAG, "getEmoji err:$ex")
                        }
                ).addTo(mDisposable)
    }

    private fun getCollection() {
        // Always requests the default PagerRequest page, and the result replaces the adapter's
        // whole list.
        CustomEmoticonApiRepository.getInstance().getEmoticonsList(PagerRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { info: CollectionEmoticonInfo ->
                            emoticonCollectionAdapter?.setData(info.records)
                        },
                        { ex: Throwable? ->
                            Blog.e(TAG, "getCollection err:$ex")
                        }
                ).addTo(mDisposable)
    }

    private fun getSticker() {
        if (hasLoadedSuccess) return
        // The tab type doubles as the sticker set id sent in the request.
        CustomEmoticonApiRepository.getInstance().getEmoticonTuTuDetail(EmotionIdRequest(emoticonType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { tu: EmoticonTuTu ->
                            emoticonStickerAdapter?.setData(tu.emoticonDetailList)
                            // Set only after a successful load, so an error leaves it false and
                            // the next resume tries again.
                            hasLoadedSuccess = true
                        },
                        { ex: Throwable? ->
                            Blog.e(TAG, "getStickerList err:$ex")
                        }
                ).addTo(mDisposable)
    }

    private fun getData() {
        // Dispatches on the same values as initView, so each tab's loader matches the adapter it
        // built.
        when (emoticonType) {
            TYPE_EMOTICON_EMOJI -> getEmoji()
            TYPE_EMOTICON_COLLECTION -> getCollection()
            else -> getSticker()
        }
    }

    private fun downloadEmojiZip(downloadUrl: String?, storedPath: String) {
        // The target zip must already exist or be creatable before the download starts, because
        // the resumable download writes into this path.
        if (!AttachmentStore.isFileExist(storedPath) && AttachmentStore.create(storedPath) == null) {
            Blog.e(TAG, "downloadEmojiZip file==null")
            return
        }

        Blog.d(TAG, "downloadEmojiZip:$storedPath $downloadUrl")

        // Failures pass through RetryWithFunction(3) first. A final failure clears hasLoadedSuccess
        // so a later call fetches again.
        DownloadUtil.downloadFileResumable(downloadUrl ?: "", storedPath)
                .retryWhen(RetryWithFunction(3))
                .observeOn(Schedulers.io())
                .subscribe(
                        { },
                        { ex: Throwable? ->
                            Blog.e(TAG, "downloadEmojiZip err:$ex")
                            hasLoadedSuccess = false
                        },
                        Action {
                            Blog.d(TAG, "downloadEmojiZip complete")
                            // A completed download can still leave no file, and unzipping is
                            // skipped in that case.
                            val zip = File(storedPath)
                            if (!zip.exists()) {
                                Blog.d(TAG, "downloadEmojiZip complete.File isn't exist.")
                                return@Action
                            }
                            val targetFile: File? = zip.parentFile
                            targetFile?.let { file ->
                                val unzipPath: String = file.absolutePath + File.separator + zip.nameWithoutExtension
                                if (TextUtils.isEmpty(unzipPath)) {
                                    Blog.d(TAG, "downloadEmojiZip complete.unzipPath isEmpty.")
                                    return@Action
                                }
                                EmojiFileUtils.unzip(storedPath, unzipPath)
                                // The zip is deleted after extraction, so only the folder remains
                                // for later existence checks.
                                zip.delete()
                                Blog.d(TAG, "downloadEmojiZip complete.unzip finish.")
                            }
                        }
                ).addTo(mDisposable)
    }



}
