package com.ixtavan.tata.library.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ixtavan.tata.library.utils.Blog

/**
 * Logs each fragment of an activity as it is shown and hidden.
 */
class FragmentLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        Blog.d("FragmentLifecycle", "resumed ${f.javaClass.name}")
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        Blog.d("FragmentLifecycle", "paused ${f.javaClass.name}")
    }
}
