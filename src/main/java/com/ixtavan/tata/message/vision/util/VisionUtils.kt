/*
 * Finds the view holder behind a view and picks the URL to open from several link and action
 * types. The holder lookup climbs from a view through its parents, checking each view's tag. Each
 * URL getter returns url, or appUrl when url is empty. The static-style wrappers at the end give
 * Java callers the same helpers under distinct JVM names.
 */
package com.ixtavan.tata.message.vision.util

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.netease.nim.demo.session.extension.Action
import com.netease.nim.demo.session.extension.Btx
import com.netease.nim.demo.session.extension.DefaultAction
import com.netease.nim.demo.session.extension.ExtLink
import com.netease.nim.demo.session.extension.ExternalLink

object VisionUtils {


    /**
     * Climbs parent by parent and returns the first tag that is an instance of clazz, subclasses
     * included. It stops with null at a RecyclerView or at a view without a View parent.
     */
    private fun <T> findViewHolderOfExactType(view: View?, clazz: Class<T>): T? {
        return if (view == null || view is RecyclerView) {
            null
        } else if (view.tag != null && clazz.isAssignableFrom(view.tag.javaClass)) {
            view.tag as T
        } else {
            findViewHolderOfExactType(view.parent as? View, clazz)
        }
    }

    fun <T> View.findViewHolder(clazz: Class<T>): T? {
        return findViewHolderOfExactType(this, clazz)
    }

    fun ExternalLink.getActionUrl(): String {
        return url.ifEmpty { appUrl }
    }

    fun DefaultAction.getActionUrl(): String {
        return url.ifEmpty { appUrl }
    }

    fun ExtLink.getActionUrl(): String {
        return url.ifEmpty { appUrl }
    }

    fun Btx.getActionUrl(): String {
        return url.ifEmpty { appUrl }
    }

    fun Action.getActionUrl(): String {
        return url.ifEmpty { appUrl }
    }

    // The same, in the form the views call: VisionUtils.findViewHolder(view, clazz), VisionUtils.getActionUrl(link)
    @JvmName("findViewHolderOf")
    fun <T> findViewHolder(view: View, clazz: Class<T>): T? = view.findViewHolder(clazz)

    /**
     * Each extension getActionUrl compiles to getActionUrl(receiver), the same JVM signature as
     * its wrapper, hence the shared renamed name actionUrlOf, which the parameter types keep
     * apart.
     */
    @JvmName("actionUrlOf")
    fun getActionUrl(link: ExternalLink) = link.getActionUrl()

    @JvmName("actionUrlOf")
    fun getActionUrl(action: DefaultAction) = action.getActionUrl()

    @JvmName("actionUrlOf")
    fun getActionUrl(link: ExtLink) = link.getActionUrl()

    @JvmName("actionUrlOf")
    fun getActionUrl(btx: Btx) = btx.getActionUrl()

    @JvmName("actionUrlOf")
    fun getActionUrl(action: Action) = action.getActionUrl()
}
