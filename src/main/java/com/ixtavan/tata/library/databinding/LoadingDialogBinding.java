/*
 * View binding for loading_dialog, a LinearLayout root holding a SpinKitView spinner and a message
 * TextView. inflate builds the tree, optionally adds it to a parent, and then calls bind. bind
 * looks up the spinner and then the text inside a labelled block, and the first one missing exits
 * it. The code after the block throws a NullPointerException naming that id, so a returned binding
 * has both views non-null.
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
import com.github.ybq.android.spinkit.SpinKitView;

public final class LoadingDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SpinKitView loadingBar;

  @NonNull
  public final TextView tvLoadMsg;

  private LoadingDialogBinding(@NonNull LinearLayout rootView, @NonNull SpinKitView loadingBar,
      @NonNull TextView tvLoadMsg) {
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
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.loading_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      id = R.id.loadingBar;
      // The spinner is checked first, so if both views are missing the loadingBar id is the one
      // reported.
      SpinKitView loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.tv_load_msg;
      // id is updated before this lookup, so a missing message view reports R.id.tv_load_msg.
      TextView tvLoadMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadMsg == null) {
        break missingId;
      }

      // The root cast comes last, so a non-LinearLayout root throws ClassCastException only after
      // both lookups succeed.
      return new LoadingDialogBinding((LinearLayout) rootView, loadingBar, tvLoadMsg);
    }
    // id still holds the lookup that failed, and getResourceName turns it into the name used in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
