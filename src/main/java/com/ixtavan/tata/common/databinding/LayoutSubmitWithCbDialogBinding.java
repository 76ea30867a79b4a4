/*
 * Binds the submit dialog variant with a check box. Under its RelativeLayout root it has a title,
 * a message, a check box with its own description text, and cancel and positive buttons. Both
 * inflate overloads route the new root to bind. bind checks the six children in order: cancel,
 * positive, check box, description, message, title. Only a complete set reaches the private
 * constructor; the first missing one is named in a NullPointerException.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class LayoutSubmitWithCbDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogBtnPositive;

  /**
   * A CheckBox, so callers can read isChecked when a button is pressed. The description text is a
   * separate view.
   */
  @NonNull
  public final CheckBox dialogCb;

  @NonNull
  public final TextView dialogTvCheckBoxDescription;

  @NonNull
  public final TextView dialogTvMsg;

  @NonNull
  public final TextView dialogTvTitle;

  private LayoutSubmitWithCbDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogBtnPositive,
      @NonNull CheckBox dialogCb, @NonNull TextView dialogTvCheckBoxDescription,
      @NonNull TextView dialogTvMsg, @NonNull TextView dialogTvTitle) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnPositive = dialogBtnPositive;
    this.dialogCb = dialogCb;
    this.dialogTvCheckBoxDescription = dialogTvCheckBoxDescription;
    this.dialogTvMsg = dialogTvMsg;
    this.dialogTvTitle = dialogTvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSubmitWithCbDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSubmitWithCbDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is never requested from the inflater. The addView below handles it and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_submit_with_cb_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSubmitWithCbDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // The check box and its description come third and fourth. For example, if only
    // dialog_tv_checkBoxDescription is absent, the first three lookups pass and that ID is
    // reported.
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

      id = R.id.dialog_cb;
      // The generic result is cast to CheckBox on assignment, so a view of another class under
      // this ID throws ClassCastException rather than being treated as missing.
      CheckBox dialogCb = ViewBindings.findChildViewById(rootView, id);
      if (dialogCb == null) {
        break missingId;
      }

      id = R.id.dialog_tv_checkBoxDescription;
      TextView dialogTvCheckBoxDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvCheckBoxDescription == null) {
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

      // Reached only with all six references non-null, the root cast to RelativeLayout.
      return new LayoutSubmitWithCbDialogBinding((RelativeLayout) rootView, dialogBtnCancel,
          dialogBtnPositive, dialogCb, dialogTvCheckBoxDescription, dialogTvMsg, dialogTvTitle);
    }
    // getResourceName resolves the failed int ID into its full resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
