/*
 * Binds the icon dialog layout, which has a title, a message and one positive button, all
 * TextViews under a RelativeLayout root. inflate creates the root and hands it to bind. bind looks
 * up the three children in the order button, message, title, and builds the binding only if each
 * is present. Otherwise it throws a NullPointerException naming the first missing ID.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class LayoutIconDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogBtnPositive;

  @NonNull
  public final TextView dialogTvMsg;

  @NonNull
  public final TextView dialogTvTitle;

  private LayoutIconDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogBtnPositive, @NonNull TextView dialogTvMsg,
      @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnPositive = dialogBtnPositive;
    this.dialogTvMsg = dialogTvMsg;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutIconDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout params from the XML root are dropped, and the caller is
    // responsible for placing the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutIconDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated against the parent for its layout params but not attached here. The
    // addView below attaches it only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_icon_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutIconDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Each failed check breaks out with id set to the view just tried. Only when all three lookups
    // succeed does control reach the constructor call.
    missingId: {
      id = R.id.dialog_btn_positive;
      TextView dialogBtnPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnPositive == null) {
        break missingId;
      }

      id = R.id.dialog_tv_msg;
      TextView dialogTvMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvMsg == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      TextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      // The cast to RelativeLayout is checked at run time, so a layout whose root has another type
      // fails here with ClassCastException.
      return new LayoutIconDialogBinding((RelativeLayout) rootView, dialogBtnPositive, dialogTvMsg,
          dialogTvTitle);
    }
    // For example, a missing title view yields the resource name of R.id.dialog_tv_title appended
    // to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
