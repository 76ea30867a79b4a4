/*
 * Binds the common_record_alert_dialog layout, a LinearLayout root holding a message TextView and
 * cancel and positive TextViews used as buttons. The inflate overloads inflate the layout detached
 * and pass its root to bind, which looks up the three children by ID. bind returns a binding only
 * when all three are found; otherwise it throws a NullPointerException naming the first missing
 * ID.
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

public final class CommonRecordAlertDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogBtnCancel;

  @NonNull
  public final TextView dialogBtnPositive;

  @NonNull
  public final TextView dialogTvMsg;

  private CommonRecordAlertDialogBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogBtnCancel, @NonNull TextView dialogBtnPositive,
      @NonNull TextView dialogTvMsg) {
    this.rootView = rootView;
    this.dialogBtnCancel = dialogBtnCancel;
    this.dialogBtnPositive = dialogBtnPositive;
    this.dialogTvMsg = dialogTvMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonRecordAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonRecordAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false because LayoutInflater would otherwise return the parent, while bind
    // needs the layout's root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.common_record_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonRecordAlertDialogBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run cancel, positive, message; with several views missing, the earliest in that
    // order is named.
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

      id = R.id.dialog_tv_msg;
      TextView dialogTvMsg = ViewBindings.findChildViewById(rootView, id);
      if (dialogTvMsg == null) {
        break missingId;
      }

      return new CommonRecordAlertDialogBinding((LinearLayout) rootView, dialogBtnCancel,
          dialogBtnPositive, dialogTvMsg);
    }
    // getResourceName yields the package:id/name form, e.g. one ending in id/dialog_tv_msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
