/*
 * Wraps an inflated loading layout whose root is a LinearLayout and gives typed access to it.
 * Either inflate overload produces the view tree and passes its root to bind, and bind can also be
 * called on a tree inflated elsewhere. The binding keeps no state beyond the view references it is
 * given.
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

public final class CommonSearchProcessLoadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same LinearLayout object as rootView, because bind fills both from the one root view
   * and looks up no children.
   */
  @NonNull
  public final LinearLayout commonSearchProcessLinearLayout;

  private CommonSearchProcessLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout commonSearchProcessLinearLayout) {
    this.rootView = rootView;
    this.commonSearchProcessLinearLayout = commonSearchProcessLinearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonSearchProcessLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonSearchProcessLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it; attaching is done by hand
    // below, so attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.common_search_process_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonSearchProcessLoadingBinding bind(@NonNull View rootView) {
    // This is the only explicit check, so a missing child can never fail here; a root that is not
    // a LinearLayout fails instead with ClassCastException at the casts below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout commonSearchProcessLinearLayout = (LinearLayout) rootView;

    return new CommonSearchProcessLoadingBinding((LinearLayout) rootView,
        commonSearchProcessLinearLayout);
  }
}
