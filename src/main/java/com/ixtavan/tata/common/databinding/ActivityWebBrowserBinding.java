/*
 * View binding for the activity_web_browser layout, where the LinearLayout root is also the web
 * parent layout, so both fields point at one view and bind does no id lookups.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtavan.tata.common.R;

public final class ActivityWebBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout webParentLayoutId;

  private ActivityWebBrowserBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout webParentLayoutId) {
    this.rootView = rootView;
    this.webParentLayoutId = webParentLayoutId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWebBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut that creates a detached view with no parent to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is always passed to the inflater; attaching happens manually below, and asking to
    // attach with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_web_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBrowserBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Cast instead of searched for: if the layout root is not a LinearLayout, this throws
    // ClassCastException.
    LinearLayout webParentLayoutId = (LinearLayout) rootView;

    return new ActivityWebBrowserBinding((LinearLayout) rootView, webParentLayoutId);
  }
}
