/*
 * Binds the plain message dialog layout and exposes its title, its message text, the container
 * around the message and a single positive button. inflate creates the RelativeLayout root, and
 * bind looks up the four children in a fixed order: button, container, message, title. The first
 * absent child stops the lookup and is named in the exception. Instances are built only through
 * bind, so every public field is non-null.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class LayoutDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogBtnPositive;

  /**
   * Held as a LinearLayout, which lets callers change the area around the message and not only its
   * text.
   */
  @NonNull
  public final LinearLayout dialogLayoutMsgcontent;

  @NonNull
  public final TextView dialogTvMsg;

  @NonNull
  public final TextView dialogTvTitle;

  private LayoutDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogBtnPositive, @NonNull LinearLayout dialogLayoutMsgcontent,
      @NonNull TextView dialogTvMsg, @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnPositive = dialogBtnPositive;
    this.dialogLayoutMsgcontent = dialogLayoutMsgcontent;
    this.dialogTvMsg = dialogTvMsg;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument overload with a null parent and no attach, so the root
    // gets no parent-supplied layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is applied by hand after inflation, so bind always receives the new root
    // itself and never a parent. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.layout_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The order of the four lookups decides which ID is reported. If both the button and the title
    // are missing, the button's ID appears in the message.
    missingId: {
      id = R.id.dialog_btn_positive;
      TextView dialogBtnPositive = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnPositive == null) {
        break missingId;
      }

      id = R.id.dialog_layout_msgcontent;
      LinearLayout dialogLayoutMsgcontent = ViewBindings.findChildViewById(rootView, id);
      if (dialogLayoutMsgcontent == null) {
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

      // The root is cast to RelativeLayout, so a layout with another root type throws
      // ClassCastException here, after all four lookups have passed.
      return new LayoutDialogBinding((RelativeLayout) rootView, dialogBtnPositive,
          dialogLayoutMsgcontent, dialogTvMsg, dialogTvTitle);
    }
    // id still holds the value set just before the failed lookup, so the message names that one
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
