/*
 * Binds the common_bottom_dialog layout: a LinearLayout root that also serves as the viewGroup
 * field, plus one required cancel TextView found by id. inflate builds the tree and calls bind,
 * which checks the button before casting the root.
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

public final class CommonBottomDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final LinearLayout viewGroup;

  /**
   * Reached only through bind, once btn_cancel has been found.
   */
  private CommonBottomDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull LinearLayout viewGroup) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.viewGroup = viewGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching; the result stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonBottomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater and attaches below instead, so attachToParent true needs a real
    // parent.
    View root = inflater.inflate(R.layout.common_bottom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonBottomDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this block to the error code after it.
    missingId: {
      // The only child lookup; if btn_cancel is absent, the error names it and the cast below
      // never runs.
      id = R.id.btn_cancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      // viewGroup is the root itself, not a child, so it needs no lookup; a non-LinearLayout root
      // throws ClassCastException.
      LinearLayout viewGroup = (LinearLayout) rootView;

      return new CommonBottomDialogBinding((LinearLayout) rootView, btnCancel, viewGroup);
    }
    // Turns the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
