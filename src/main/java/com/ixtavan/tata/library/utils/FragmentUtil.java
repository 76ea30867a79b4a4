package com.ixtavan.tata.library.utils;

import androidx.fragment.app.Fragment;

public class FragmentUtil {
    /**
     * Whether the fragment can still touch its activity and views.
     */
    public static boolean isSafeFragment(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isDetached() && !fragment.isRemoving()
                && fragment.getActivity() != null && !fragment.getActivity().isFinishing();
    }
}
