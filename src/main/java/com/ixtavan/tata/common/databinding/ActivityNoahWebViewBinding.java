/*
 * View binding for the activity_noah_web_view layout, whose root is itself the FrameLayout web
 * view container, so bind needs no child lookups and both fields hold the same view.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtavan.tata.common.R;

public final class ActivityNoahWebViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout webviewContainer;

  private ActivityNoahWebViewBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout webviewContainer) {
    this.rootView = rootView;
    this.webviewContainer = webviewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNoahWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root's layout params are not resolved
    // against any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNoahWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params and the inflater never attaches; the view is added
    // below instead, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_noah_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNoahWebViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast rather than looked up; a root of another type throws ClassCastException
    // here.
    FrameLayout webviewContainer = (FrameLayout) rootView;

    return new ActivityNoahWebViewBinding((FrameLayout) rootView, webviewContainer);
  }
}
