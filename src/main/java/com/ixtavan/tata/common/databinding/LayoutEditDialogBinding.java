/*
 * Binds the edit dialog layout, whose message slot is an EditText, so the dialog takes typed input
 * under its title. It also has a cancel button and a positive button. Both inflate overloads
 * produce the RelativeLayout root and pass it to bind. bind resolves five children in order and
 * builds the instance only when all of them exist. The first child it cannot find is reported by
 * resource name in a NullPointerException.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class LayoutEditDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogBtnPositive;

  @NonNull
  public final LinearLayout dialogLayoutMsgcontent;

  /**
   * The field name reads like a text view, but the view is an EditText, so callers can read back
   * what the user typed through getText.
   */
  @NonNull
  public final EditText dialogTvMsg;

  @NonNull
  public final TextView dialogTvTitle;

  private LayoutEditDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogBtnPositive,
      @NonNull LinearLayout dialogLayoutMsgcontent, @NonNull EditText dialogTvMsg,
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
  public static LayoutEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller must add getRoot to a hierarchy or
    // hand it to a dialog.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root, not the parent, which is what bind
    // expects. When attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.layout_edit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutEditDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Worked case: if dialog_tv_msg is absent, the first three lookups succeed, id is left at
    // R.id.dialog_tv_msg and the break skips the return. That ID's name is what ends up in the
    // exception.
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
      // The lookup's generic result is cast to EditText at this assignment, so a view of another
      // type under this ID throws ClassCastException rather than returning null.
      EditText dialogTvMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvMsg == null) {
        break missingId;
      }

      id = R.id.dialog_tv_title;
      TextView dialogTvTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvTitle == null) {
        break missingId;
      }

      return new LayoutEditDialogBinding((RelativeLayout) rootView, dialogBtnCancel,
          dialogBtnPositive, dialogLayoutMsgcontent, dialogTvMsg, dialogTvTitle);
    }
    // The message is built only on the failure path, so a successful bind does no resource name
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
