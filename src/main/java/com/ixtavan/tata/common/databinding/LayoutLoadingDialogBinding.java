/*
 * Binds the loading dialog layout, which holds a SpinKitView progress indicator and a message text
 * view under a LinearLayout root. inflate creates the root and bind looks up the two children,
 * indicator first. A missing child aborts with a NullPointerException naming its ID. Otherwise,
 * the private constructor stores both views alongside the root.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;
import com.github.ybq.android.spinkit.SpinKitView;

public final class LayoutLoadingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the spin-kit library's view, so callers can use that library's API on the indicator
   * directly.
   */
  @NonNull
  public final SpinKitView loadingBar;

  @NonNull
  public final TextView tvLoadMsg;

  private LayoutLoadingDialogBinding(@NonNull LinearLayout rootView,
      @NonNull SpinKitView loadingBar, @NonNull TextView tvLoadMsg) {
    this.rootView = rootView;
    this.loadingBar = loadingBar;
    this.tvLoadMsg = tvLoadMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. Attaching happens below when requested, and a
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.layout_loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLoadingDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // If loadingBar is missing, id keeps R.id.loadingBar and tv_load_msg is never looked up, so
    // only the first gap is reported.
    missingId: {
      id = R.id.loadingBar;
      SpinKitView loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.tv_load_msg;
      TextView tvLoadMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadMsg == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root, unlike the RelativeLayout roots of the other dialog
      // layouts in this package.
      return new LayoutLoadingDialogBinding((LinearLayout) rootView, loadingBar, tvLoadMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the resource name, not the int, so a missing indicator or message view
    // is named directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
