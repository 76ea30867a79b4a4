/*
 * Gives typed access to the views of the common_dialog_fragment layout: a background, title,
 * description, OK and cancel text buttons, and two divider lines. Both inflate overloads inflate
 * the layout detached and pass its root to bind, which can also take a root inflated elsewhere.
 * bind finds each child by ID and throws a NullPointerException naming the first one it cannot
 * find, so a binding it returns has every field set.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View commonDialogBg;

  @NonNull
  public final TextView commonDialogCancel;

  @NonNull
  public final TextView commonDialogDescription;

  @NonNull
  public final TextView commonDialogOk;

  @NonNull
  public final TextView commonDialogTitle;

  @NonNull
  public final View viewHorizontalLine;

  @NonNull
  public final View viewVerticalLine;

  private CommonDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View commonDialogBg, @NonNull TextView commonDialogCancel,
      @NonNull TextView commonDialogDescription, @NonNull TextView commonDialogOk,
      @NonNull TextView commonDialogTitle, @NonNull View viewHorizontalLine,
      @NonNull View viewVerticalLine) {
    this.rootView = rootView;
    this.commonDialogBg = commonDialogBg;
    this.commonDialogCancel = commonDialogCancel;
    this.commonDialogDescription = commonDialogDescription;
    this.commonDialogOk = commonDialogOk;
    this.commonDialogTitle = commonDialogTitle;
    this.viewHorizontalLine = viewHorizontalLine;
    this.viewVerticalLine = viewVerticalLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because LayoutInflater would otherwise return the parent, and
    // bind needs the layout's own root.
    View root = inflater.inflate(R.layout.common_dialog_fragment, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so attachToParent true needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialogFragmentBinding bind(@NonNull View rootView) {
    // Keeps the ID being looked up so that, after a break, the message below names the missing
    // view.
    int id;
    // The first null breaks out, so if several views are absent only the earliest in this order is
    // reported.
    missingId: {
      id = R.id.commonDialogBg;
      View commonDialogBg = ViewBindings.findChildViewById(rootView, id);
      if (commonDialogBg == null) {
        break missingId;
      }

      id = R.id.commonDialogCancel;
      TextView commonDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (commonDialogCancel == null) {
        break missingId;
      }

      id = R.id.commonDialogDescription;
      TextView commonDialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (commonDialogDescription == null) {
        break missingId;
      }

      id = R.id.commonDialogOk;
      TextView commonDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (commonDialogOk == null) {
        break missingId;
      }

      id = R.id.commonDialogTitle;
      TextView commonDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonDialogTitle == null) {
        break missingId;
      }

      id = R.id.viewHorizontalLine;
      View viewHorizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (viewHorizontalLine == null) {
        break missingId;
      }

      id = R.id.viewVerticalLine;
      View viewVerticalLine = ViewBindings.findChildViewById(rootView, id);
      if (viewVerticalLine == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the root must be a ConstraintLayout or this
      // cast throws ClassCastException.
      return new CommonDialogFragmentBinding((ConstraintLayout) rootView, commonDialogBg,
          commonDialogCancel, commonDialogDescription, commonDialogOk, commonDialogTitle,
          viewHorizontalLine, viewVerticalLine);
    }
    // Turns the numeric ID into its full package:id/name resource name, e.g. one ending in
    // id/commonDialogOk, for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
