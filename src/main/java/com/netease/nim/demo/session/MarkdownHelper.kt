/*
 * Renders chat message markdown into TextViews with Markwon and routes taps on links inside that
 * text. buildMarkDownPlugins assembles one Markwon from HTML, theme and link-resolver, Glide
 * image, inline parser, strikethrough, LaTeX and table plugins, and callers pass the result to
 * setText with the view and the raw text. setText rewrites line breaks and image tags, parses
 * once, sizes the view from the parsed tree, then renders. Links with the callback prefix go to
 * teamRobotCallback, which sends a request off the main thread and reports the outcome in toasts.
 */
package com.netease.nim.demo.session

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavan.tata.common.data.vo.TeamRobotCallbackRequest
import com.ixtavan.tata.common.flutter.FlutterSkip
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.ixtavan.tata.message.data.repo.ChatApiRepository
import com.ixtavan.tata.message.vision.util.DeepLinkHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.Target
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.Markwon
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.ext.latex.JLatexMathPlugin
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import io.noties.markwon.ext.tables.TableAwareMovementMethod
import io.noties.markwon.ext.tables.TablePlugin
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.glide.GlideImagesPlugin
import io.noties.markwon.image.glide.GlideImagesPlugin.GlideStore
import io.noties.markwon.inlineparser.MarkwonInlineParserPlugin
import io.noties.markwon.movement.MovementMethodPlugin
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.node.Node

/**
 * Keeps the context used by teamRobotCallback for the network check and resource strings;
 * rendering and image loading use the application context from AppConfig instead.
 */
class MarkdownHelper(private val context: Context) {

    /**
     * Builds a new Markwon on every call, each with its own cached thread pool for LaTeX and its
     * own Glide plugin, so building one per message multiplies both.
     */
    fun buildMarkDownPlugins(): Markwon {
        val plugins: MutableList<MarkwonPlugin> = ArrayList()
        // Registers FontHandler as a tag handler on the HTML plugin.
        val htmlPlugin = HtmlPlugin.create { plugin: HtmlPlugin ->
            plugin.addHandler(FontHandler())
        }
        plugins.add(htmlPlugin)
        val movementMethodPlugin: MarkwonPlugin = object : AbstractMarkwonPlugin() {
            // The six multipliers map to heading levels one to six, so a level one heading renders
            // at 1.43 times the body size and level six at body size; headingBreakHeight 0 removes
            // the rule under headings.
            override fun configureTheme(builder: MarkwonTheme.Builder) {
                builder
                    .thematicBreakHeight(ScreenUtil.dip2px(1f))
                    .headingBreakHeight(0)
                    .headingTextSizeMultipliers(
                        floatArrayOf(
                            1.43f,
                            1.28f,
                            1.21f,
                            1.14f,
                            1.07f,
                            1.0f
                        )
                    )
                    .isLinkUnderlined(false)
                    .blockQuoteWidth(ScreenUtil.dip2px(2f))
                    .blockQuoteColor(
                        ContextCompat.getColor(
                            AppConfig.getApplication(),
                            R.color.color_CBCCD3
                        )
                    )
                    .blockMargin(ScreenUtil.dip2px(8f))
                    .linkColor(
                        ContextCompat.getColor(
                            AppConfig.getApplication(),
                            R.color.color_0091FF
                        )
                    )
                    .codeTextSize(ScreenUtil.dip2px(14f))
                    .codeBackgroundColor(
                        ContextCompat.getColor(
                            AppConfig.getApplication(),
                            getCodeBlockBackgroundColor()
                        )
                    )
                    .codeBlockMargin(ScreenUtil.dip2px(8f))
                    .codeBlockTextSize(ScreenUtil.dip2px(14f))
                    .codeBlockBackgroundColor(
                        ContextCompat.getColor(
                            AppConfig.getApplication(),
                            getCodeBlockBackgroundColor()
                        )
                    )
            }

            // Returns a color resource id, not a color; the dark-mode flag is read when
            // configureTheme runs, so a Markwon already built keeps the code background of the
            // skin that was active then.
            fun getCodeBlockBackgroundColor(): Int {
                return if (SkinManager.getInstance().isDarkMode) {
                    R.color.color_282726
                } else {
                    R.color.color_E6E6E6
                }
            }

            override fun configureConfiguration(builder: MarkwonConfiguration.Builder) {
                // Prefixes are tested in order; any link matching none of them opens in the web
                // browser.
                builder.linkResolver { view, link ->
                    val context = view.context
                    if (link.startsWith(MOMENTS_SCHEME)) {
                        // If the momentNumber query parameter is missing, the tap does nothing.
                        val momentNumber = Uri.parse(link).getQueryParameter("momentNumber")
                        if (momentNumber != null) {
                            FlutterSkip.getInstance().goToMomentsDetails(context, momentNumber)
                        }
                    }else if (link.startsWith(LINGXI_CALLBACK)) {
                        teamRobotCallback(link)
                    } else if (link.startsWith("lingxi://lingxi.action/conversation/p2p/")) {
                        DeepLinkHelper.openP2PSessionByDomain(link,context)
                    } else if (link.startsWith("lingxi://lingxi.action/conversation/team/")) {
                        DeepLinkHelper.openTeamSession(link,context)
                    } else {
                        WebBrowserHelper.openWebBrowser(context, link, false, null, null, null)
                    }
                }
            }
        }
        val executorService = Executors.newCachedThreadPool()
        // inlinesEnabled turns on inline formulas, which rely on MarkwonInlineParserPlugin also
        // being in the plugin list below.
        val jLatexMathPlugin = JLatexMathPlugin.create(ScreenUtil.dip2px(14f).toFloat()) { builder ->
            builder.inlinesEnabled(true)
                .errorHandler { latex, error ->
                    Blog.e(TAG, "handleError: " + error.message)
                    null
                }
                .executorService(executorService)
        }
        plugins.add(movementMethodPlugin)
        plugins.add(glideImagesPlugin)
        plugins.add(MarkwonInlineParserPlugin.create())
        plugins.add(StrikethroughPlugin.create())
        plugins.add(jLatexMathPlugin)
        plugins.add(TablePlugin.create(AppConfig.getApplication()))
        // TableAwareMovementMethod lets clicks reach links inside table cells as well as ordinary
        // links.
        plugins.add(
            MovementMethodPlugin.create(
                TableAwareMovementMethod.create()
            )
        )
        // Uses the application context, not the constructor context, so the Markwon instance is
        // not tied to an activity.
        return Markwon.builder(AppConfig.getApplication())
            .usePlugins(plugins)
            .build()
    }

    /**
     * The custom getter creates a new GlideImagesPlugin on every access; loads go through the
     * application context, so they are not cleared when an activity stops.
     */
    private val glideImagesPlugin: GlideImagesPlugin
        private get() {
            return GlideImagesPlugin.create(object : GlideStore {
                override fun load(drawable: AsyncDrawable): RequestBuilder<Drawable> {
                    return Glide.with(AppConfig.getApplication())
                        .load(
                            GlideUrl(drawable.destination) {
                                // The header map is rebuilt whenever Glide asks for headers; a
                                // destination on any other host gets an empty map.
                                val headers: MutableMap<String, String> = HashMap()
                                // Images from the file CDN need a referer header
                                if (TextUtils.equals(
                                        StringUtils.getDomain(drawable.destination),
                                        "im-file.cdn.example"
                                    )
                                ) {
                                    headers["referer"] = "https://app.example/"
                                }
                                headers
                            }
                        )
                }

                // Clears the Glide target when Markwon drops the drawable, for example when the
                // text is replaced.
                override fun cancel(target: Target<*>) {
                    Glide.with(AppConfig.getApplication()).clear(target)
                }
            })
        }

    /**
     * Reached from the link resolver; the text after LINGXI_CALLBACK is sent as the request value.
     */
    private fun teamRobotCallback(link: String) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            Blog.d(TAG, "No network!")
            ToastUtils.showToast(context.resources.getString(R.string.common_connect_fail))
            return
        }
        // Rejects a link that is only the prefix, so the substring passed to the request is never
        // empty.
        if (link.length <= LINGXI_CALLBACK.length) {
            Blog.d(TAG, "linkLength <= callbackLength")
            return
        }
        var dialog: Dialog? = null
        // The loading dialog needs an activity; with none on top, the request still runs without a
        // dialog, which is why every dismiss below is null-safe.
        val activity = ActivityUtils.getInstance().getTopActivity()
        if (activity != null) {
            dialog = DialogUtils.createPromptDialog(activity,context.resources.getString(R.string.common_loading_tips),true, R.drawable.library_toast_loading)
            dialog?.show()
        }
        val request = TeamRobotCallbackRequest(link.substring(LINGXI_CALLBACK.length))
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // the dialog and toasts must be touched.
        val observable = ChatApiRepository.getInstance()
            .teamRobotCallback(request)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
        observable.subscribe({ result: HttpResponse<Any> ->
            dialog?.dismiss()
            // code is compared as a number, so "0" and "0.0" both count as success; a non-numeric
            // code parses to null and shows the failure toast with msg.
            if (result.code.toDoubleOrNull() == 0.0) {
                ToastUtils.showSuccessImageToast("请求成功")
            } else {
                ToastUtils.showFailImageToast(result.msg)
            }
        }, { throwable: Throwable ->
            dialog?.dismiss()
            throwable.printStackTrace()
            ToastUtils.showFailImageToast(throwable.message)
            Blog.e(TAG, "teamRobotCallback:" + throwable.message)
        })
    }

    /**
     * Puts each image tag on its own line so it renders as a block. Example: "a![x](u)b" becomes
     * "a  \n![x](u)  \nb", where the two spaces force a hard break. Because the dot does not cross
     * newlines, a tag split over lines is left as it was.
     */
    fun addNewlinesForImages(markdownText: String): String {
        val pattern: Pattern = Pattern.compile("(!\\[.*?\\]\\(.*?\\))")
        val matcher: Matcher = pattern.matcher(markdownText)

        val result = StringBuilder()
        var lastEnd = 0

        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()

            // 首先添加上一个图片标签之前的文本
            result.append(markdownText.substring(lastEnd, start))

            // 添加换行和图片标签
            result.append("  \n").append(matcher.group(1)).append("  \n")

            // lastEnd marks where the previous match ended, so the text between tags is copied
            // exactly once.
            lastEnd = end
        }

        // 添加剩余部分的文本
        result.append(markdownText.substring(lastEnd))
        val text = result.toString()
        Blog.d(TAG, "addNewlinesForImages: $text")
        return text
    }

    fun setText(markwon: Markwon, contentTv: TextView, markdownStr: String) {
        var markdownBody = markdownStr
        // Every newline gets two spaces before it, so single line breaks render as breaks instead
        // of joining into one paragraph; images then get their own breaks on top of this.
        markdownBody = markdownBody.replace("\n".toRegex(), "  \n")

        markdownBody = addNewlinesForImages(markdownBody)

        try {
            // Parsing once lets the same tree choose the width and then be rendered.
            val node = markwon.parse(markdownBody)
            var layoutParams = contentTv.layoutParams
            // Tables and images need the full width to lay out; plain text wraps its content so
            // short messages stay narrow.
            if (hasTable(node) || hasImage(node)) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                contentTv.requestLayout()
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                contentTv.requestLayout()
            }
            val markdown = markwon.render(node)
            markwon.setParsedMarkdown(contentTv, markdown)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.d(TAG, "markdownBody: $markdownBody")
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Checks only the root's direct children, so a table nested inside a list or block quote is
     * not found.
     */
    private fun hasTable(node: Node): Boolean {
        var child: Node? = node.firstChild
        while (child != null) {
            Log.d(TAG, "hasTable: $child")
            if (child is TableBlock) {
                return true
            }
            child = child.next
        }
        return false
    }

    /**
     * Uses a fresh ImageNodeChecker for each check.
     */
    private fun hasImage(node: Node): Boolean {
        val target = ImageNodeChecker()
        return target.containsImage(node)
    }

    companion object {
        /**
         * Both prefixes are matched with startsWith in the link resolver, and the length of
         * LINGXI_CALLBACK also marks where the request value begins.
         */
        private const val LINGXI_CALLBACK = "http://lingxi-callback?value="
        private const val TAG = "MarkdownHelper"
        private const val MOMENTS_SCHEME = "http://lingxi-moments/moments/detail?momentNumber="
    }
}
