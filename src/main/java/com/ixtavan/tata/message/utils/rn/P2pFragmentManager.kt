/*
 * Keeps one process-wide map from container view id to P2PMessageFragment, so fragments placed in
 * those containers can be removed later through an activity's FragmentManager. cacheFragment
 * records an entry. destroyFragment removes every tracked fragment except an optional excluded id,
 * and destroyFragmentById removes a single one. Removal finds the fragment by container id in the
 * given activity rather than taking it from the map, and the map entry is dropped only when that
 * lookup succeeds.
 */
package com.ixtavan.tata.message.utils.rn

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment

object P2pFragmentManager {
    // 缓存Fragment
    private val fragmentMap = mutableMapOf<Int, P2PMessageFragment>()

    /**
     * 销毁除excludeId外的所有Fragment
     */
    fun destroyFragment(activity : FragmentActivity, excludeId : Int? = null) {
        // 遍历副本，避免遍历时删除导致并发修改异常
        fragmentMap.keys.toList().forEach { key ->
            if (excludeId == null || key != excludeId) {
                Blog.d("InstantP2PMessagingView", "Destroying fragment for viewId: $key")
                // The key is used as the container id for the lookup; when nothing is found the
                // map entry is left in place.
                activity.supportFragmentManager.findFragmentById(key)
                    ?.let {
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state.
                        activity.supportFragmentManager.beginTransaction()
                            .remove(it)
                            .commitAllowingStateLoss()
                        fragmentMap.remove(key)
                        Blog.d("InstantP2PMessagingView", "Fragment destroyed for viewId: $key")
                    } ?: Blog.d("InstantP2PMessagingView", "No fragment found for viewId: $key")
            }
        }
    }

    /**
     * 销毁指定id的Fragment
     */
    fun destroyFragmentById(activity : FragmentActivity, viewId : Int? = null) {
        // A null viewId does nothing, not even logging.
        viewId?.let {
            activity.supportFragmentManager.findFragmentById(it)?.let { fragment ->
                activity.supportFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss()
                fragmentMap.remove(it)
                Blog.d("InstantP2PMessagingView", "Fragment destroyed for viewId: $it")
            } ?: Blog.d("InstantP2PMessagingView", "No fragment found for viewId: $it")
        }
    }

    /**
     * 缓存Fragment
     */
    fun cacheFragment(viewId : Int, fragment : P2PMessageFragment) {
        // Caching a second fragment under the same id replaces the earlier entry.
        fragmentMap[viewId] = fragment
    }
}
