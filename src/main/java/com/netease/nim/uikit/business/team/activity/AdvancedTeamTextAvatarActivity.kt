/*
 * Builds a text avatar: the user types text and picks a background colour, and the result is saved
 * as an image file and returned to the caller. It starts from the team icon URL passed in the
 * intent. Choosing a colour, by click or automatically on the first edit, redraws the background,
 * marks that swatch in the grid and enables the save action. Saving asks for storage permission
 * and draws the avatar layout into a bitmap. It writes that bitmap to a file and returns the file
 * path to the caller as a one-item GLImage list under "extra_result_items", then finishes.
 */
package com.netease.nim.uikit.business.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.GlideUtils
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.R
import com.ixtavan.tata.wxapi.WXShareUtil
import com.bumptech.glide.Glide
import com.netease.nim.uikit.business.team.adapter.TextAvatar
import com.netease.nim.uikit.business.team.adapter.TextAvatarSelectColorAdapter
import com.netease.nim.uikit.common.media.model.GLImage
import com.netease.nim.uikit.common.setOnFastClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo

/**
 * 自定义文本头像页面
 */
class AdvancedTeamTextAvatarActivity : BaseMvvmActivity<BaseViewModel>() {
    companion object {
        const val TAG = "AdvancedTeamTextAvatarActivity"
        /**
         * Intent extra holding the team icon URL; a missing value becomes an empty string, which
         * shows the first colour instead.
         */
        const val KEY_ICON_URL = "key_icon_url"
    }

    private lateinit var selectColorRecyclerView: RecyclerView
    private lateinit var textAvatarContent: EditText
    private lateinit var textAvatarText: TextView
    private lateinit var textAvatarImage: ImageView
    private lateinit var textAvatarCl: ConstraintLayout
    private lateinit var rightView: TextView
    private lateinit var adapter: TextAvatarSelectColorAdapter
    /**
     * Set to true by createTextAvatarList whenever it selects a swatch, so after the first pick,
     * typing no longer picks random colours.
     */
    private var hasDefaultBgColor = false// 是否用户选定义头像背景
    /**
     * Positions in this list are the positions used by the adapter and by setTextAvatarBgColor, so
     * order and size must stay in step with the grid.
     */
    private val colorList = listOf(
        R.color.color_FE5E10,
        R.color.color_0083FF,
        R.color.color_8DAC2F,
        R.color.color_81D8CF,
        R.color.color_BCA582,
        R.color.color_EEC445,
        R.color.color_E49E61,
        R.color.color_BDC1C2
    )
    private var teamIconUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseIntent must run before initView, because initView loads the background from
        // teamIconUrl.
        parseIntent()
        initView()
    }

    override fun getLayout(): Int {
        return R.layout.activity_advanced_team_text_avater
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(context)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(resources.getString(R.string.message_custom_text_title), this)
    }

    override fun getRightView(context: Context): View {
        // This is the only place rightView is assigned; setRightViewState reads it from initView,
        // so this must have run before onCreate reaches initView, or the lateinit access throws.
        rightView = TextView(context).apply {
            text = context.getString(R.string.me_save)
        }
        return rightView
    }

    private fun parseIntent() {
        teamIconUrl = intent?.getStringExtra(KEY_ICON_URL) ?: ""
    }

    private fun initView() {
        selectColorRecyclerView = findViewById(R.id.selectColorRecyclerView)
        textAvatarContent = findViewById(R.id.textAvatarContent)
        textAvatarText = findViewById(R.id.textAvatarText)
        textAvatarImage = findViewById(R.id.textAvatarImage)
        textAvatarCl = findViewById(R.id.textAvatarCl)
        // Save stays disabled until a colour has been applied.
        setRightViewState(false)
        initRecyclerView()
        loadTextAvatarBg(teamIconUrl)
        initTextAvatarContent()
    }

    private fun initRecyclerView() {
        adapter = TextAvatarSelectColorAdapter()
        adapter.setOnItemClickListener { _, position ->
            setTextAvatarBgColor(position)
        }
        val space = dp2px(30f)
        // Eight 30dp cells plus 16dp of padding need 256dp of width.
        val needMinWidth = space * 8 + dp2px(16f)
        val screenWidth = resources.displayMetrics.widthPixels
        Blog.d("screenWidth", "needMinWidth:$needMinWidth screenWidth:$screenWidth")
        // 屏幕宽度不足以放下8列时改为7列
        val spanCount = if (needMinWidth >= screenWidth) {
            7
        } else {
            8
        }
        selectColorRecyclerView.layoutManager = GridLayoutManager(this, spanCount)
        (selectColorRecyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        selectColorRecyclerView.adapter = adapter
        // -1 matches no position, so no swatch starts selected and hasDefaultBgColor stays false.
        adapter.setData(createTextAvatarList(-1))
    }

    private fun initTextAvatarContent() {
        textAvatarContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Only the first edit reaches here with the flag false; setTextAvatarBgColor sets
                // it, so that random colour stays.
                if (!hasDefaultBgColor) {// 用户没选自定义颜色时，使用默认随机颜色
                    setTextAvatarBgColor(colorList.indices.random())
                }
                textAvatarText.text = textAvatarContent.text.toString()
            }

        })
    }

    /**
     * An empty URL loads the colour drawable given by resourceId; any other URL is loaded as a
     * bitmap. Both loads use the same error options.
     */
    private fun loadTextAvatarBg(teamIconUrl: String = "", resourceId: Int = colorList[0]) {
        val requestOptions = GlideUtils.getImageLoadErrorRequestOptions()
        if (TextUtils.isEmpty(teamIconUrl)) {
            Glide.with(this)
                .load(ContextCompat.getDrawable(this, resourceId))
                .apply(requestOptions)
                .into(textAvatarImage)
        } else {
            Glide.with(this)
                .asBitmap()
                .load(teamIconUrl)
                .apply(requestOptions)
                .into(textAvatarImage)
        }
    }

    private fun setTextAvatarBgColor(position: Int) {
        // Only resourceId is passed, so the URL defaults to empty and a chosen colour always
        // replaces the team icon.
        loadTextAvatarBg(resourceId = colorList[position])
        // Rebuilds every item rather than updating one, so exactly one swatch ends up selected.
        adapter.setData(createTextAvatarList(position))
        setRightViewState(true)
    }

    /**
     * Has a side effect: any colorPosition inside colorList.indices sets hasDefaultBgColor.
     * Out-of-range values such as -1 leave everything unselected.
     */
    private fun createTextAvatarList(colorPosition: Int): List<TextAvatar> {
        val list = ArrayList<TextAvatar>()
        for (position in colorList.indices) {
            list.add(TextAvatar().apply {
                color = colorList[position]
                if (position == colorPosition) {
                    hasDefaultBgColor = true
                    selected = true
                } else {
                    selected = false
                }

            })
        }
        return list
    }

    private fun setRightViewState(isActivity: Boolean) {
        if (isActivity) {
            // The listener is attached only on the first switch to enabled, so repeated selections
            // do not stack click handlers.
            if (!rightView.isClickable) {
                rightView.isClickable = true
                rightView.setTextColor(ContextCompat.getColor(this@AdvancedTeamTextAvatarActivity, R.color.color_FF6C00))
                rightView.setOnFastClickListener {
                    savePicture()
                }
            }
        } else {
            // Disabling only clears clickability and dims the colour; any listener already set
            // stays attached.
            rightView.isClickable = false
            rightView.setTextColor(ContextCompat.getColor(this@AdvancedTeamTextAvatarActivity, R.color.color_FF6C00_40))
        }
    }

    /**
     * 保存图片
     */
    private fun savePicture() {
        PermissionsHelper.getInstance().requestPermission(
            this,
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
            { success ->
                if (success) {
                    val dialog = DialogUtils.createPromptDialog(this@AdvancedTeamTextAvatarActivity, "", true)
                    dialog.show()
                    val width = textAvatarCl.width
                    // The layout must already be measured; Bitmap.createBitmap throws if the width
                    // or height is zero.
                    val bitmap = Bitmap.createBitmap(width, textAvatarCl.height, Bitmap.Config.ARGB_8888)
                    val c = Canvas(bitmap)//将头像视图绘制到Canvas中
                    // Draws the background and the text together, so the saved file matches what
                    // is on screen.
                    textAvatarCl.draw(c)
                    // The result is observed on the main thread because the dialog and the
                    // activity result are touched in the callback.
                    WXShareUtil
                        .bitmapSaveFile(this@AdvancedTeamTextAvatarActivity, bitmap, false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            dialog.dismiss()
                            // When no file comes back, the dialog closes but the activity stays
                            // open with no result set.
                            if (it != null) {
                                val intent = Intent()
                                val images = ArrayList<GLImage>()
                                val glImage = GLImage.Builder.newBuilder()
                                    .setAddTime(TimeUtil.getNow_millisecond())
                                    .setPath(it.absolutePath)
                                    .setMimeType("image/jpeg")
                                    .build()
                                images.add(glImage)
                                intent.putExtra("extra_result_items", images)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                        }.addTo(mDisposable)
                } else {
                    // A refused permission only shows a toast; the avatar and the save button stay
                    // as they were.
                    showToast("请在“设置→应用→灵犀→权限”中开启“读写手机存储”权限")
                }
            }
        )
    }
}
