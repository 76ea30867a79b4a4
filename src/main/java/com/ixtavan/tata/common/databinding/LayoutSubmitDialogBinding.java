/*
 * Binds the submit dialog layout, which has a title, a message text, a LinearLayout container for
 * the message, and cancel and positive buttons. All of these sit under a RelativeLayout root.
 * inflate produces the root and bind looks up the five children in order: cancel, positive,
 * container, message, title. The private constructor runs only when every lookup succeeds. The
 * first gap is thrown as a NullPointerException carrying the view's resource name.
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

public final class LayoutSubmitDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogBtnPositive;

  @NonNull
  public final LinearLayout dialogLayoutMsgcontent;

  /**
   * Unlike the edit dialog binding, this message slot is a plain TextView, so it shows text but
   * takes no input.
   */
  @NonNull
  public final TextView dialogTvMsg;

  @NonNull
  public final TextView dialogTvTitle;

  private LayoutSubmitDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogBtnPositive,
      @NonNull LinearLayout dialogLayoutMsgcontent, @NonNull TextView dialogTvMsg,
      @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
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
  public static LayoutSubmitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attach, leaving the root detached and
    // without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSubmitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call, so the returned view is the layout root that bind
    // casts. A true attachToParent then adds it by hand, and a null parent at that point fails.
    View root = inflater.inflate(R.layout.layout_submit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSubmitDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in declaration order. With a missing cancel button, id stays at
    // R.id.dialog_btn_cancel and none of the other four children are checked.
    missingId: {
      id = R.id.dialog_btn_cancel;
      TextView dialogBtnCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogBtnCancel == null) {
        break missingId;
      }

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

      // The instance is created only after all five views were found, which is what lets the
      // fields be marked NonNull.
      return new LayoutSubmitDialogBinding((RelativeLayout) rootView, dialogBtnCancel,
          dialogBtnPositive, dialogLayoutMsgcontent, dialogTvMsg, dialogTvTitle);
    }
    // Reached only by a break, so id is always the ID of a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
