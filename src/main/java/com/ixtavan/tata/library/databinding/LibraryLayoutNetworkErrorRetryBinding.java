/*
 * View binding for library_layout_network_error_retry, whose LinearLayout root is also exposed as
 * errorPageLayout. inflate builds the tree unattached, adds it to a parent on request, and then
 * calls bind. bind does no child lookups, so its checks are an explicit null test and the cast to
 * LinearLayout.
 */
package com.ixtavan.tata.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtavan.tata.library.R;

public final class LibraryLayoutNetworkErrorRetryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root view itself, so it is the same object getRoot() returns.
   */
  @NonNull
  public final LinearLayout errorPageLayout;

  private LibraryLayoutNetworkErrorRetryBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout errorPageLayout) {
    this.rootView = rootView;
    this.errorPageLayout = errorPageLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryLayoutNetworkErrorRetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryLayoutNetworkErrorRetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; attach true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.library_layout_network_error_retry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryLayoutNetworkErrorRetryBinding bind(@NonNull View rootView) {
    // This is the only null guard, because no child lookup runs that could fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    LinearLayout errorPageLayout = (LinearLayout) rootView;
    return new LibraryLayoutNetworkErrorRetryBinding((LinearLayout) rootView, errorPageLayout);
  }
}
