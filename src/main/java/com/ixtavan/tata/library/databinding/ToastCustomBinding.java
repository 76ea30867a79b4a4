/*
 * Binds the toast_custom layout, whose LinearLayout root is exposed both through getRoot and as
 * layoutCustomToast, together with a prompt TextView. inflate produces the root and bind finds
 * tv_prompt beneath it, throwing if it is absent.
 */
package com.ixtavan.tata.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.library.R;

public final class ToastCustomBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutCustomToast;

  @NonNull
  public final TextView tvPrompt;

  private ToastCustomBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutCustomToast, @NonNull TextView tvPrompt) {
    this.rootView = rootView;
    this.layoutCustomToast = layoutCustomToast;
    this.tvPrompt = tvPrompt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is left detached and its layout_* attributes are not applied
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToastCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is attached manually so that the returned root is the toast layout, not the
    // parent. A null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.toast_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById never matches the root, so the root is reused for layoutCustomToast instead
   * of being looked up. Because that cast comes first, a root that is not a LinearLayout throws
   * ClassCastException before tv_prompt is searched for.
   */
  @NonNull
  public static ToastCustomBinding bind(@NonNull View rootView) {
    // The root view itself is the custom toast layout.
    LinearLayout layoutCustomToast = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.tv_prompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      // rootView and layoutCustomToast hold the same object.
      return new ToastCustomBinding((LinearLayout) rootView, layoutCustomToast, tvPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
