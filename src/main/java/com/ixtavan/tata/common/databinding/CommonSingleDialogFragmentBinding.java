/*
 * Binds a single-button dialog layout with a ConstraintLayout root holding a background view, a
 * title, an OK text and a horizontal line. Inflating goes through inflate, which calls bind; bind
 * checks the four ids in a fixed order and either returns a fully populated binding or throws
 * naming the first missing id.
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

public final class CommonSingleDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, as is the divider field, so callers get only View methods on the
   * background and the line.
   */
  @NonNull
  public final View singleDialogBg;

  @NonNull
  public final TextView singleDialogOk;

  @NonNull
  public final TextView singleDialogTitle;

  @NonNull
  public final View viewSingleHorizontalLine;

  private CommonSingleDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View singleDialogBg, @NonNull TextView singleDialogOk,
      @NonNull TextView singleDialogTitle, @NonNull View viewSingleHorizontalLine) {
    this.rootView = rootView;
    this.singleDialogBg = singleDialogBg;
    this.singleDialogOk = singleDialogOk;
    this.singleDialogTitle = singleDialogTitle;
    this.viewSingleHorizontalLine = viewSingleHorizontalLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonSingleDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent or attaching, so the dialog root has no container layout params
    // until a caller gives it some.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonSingleDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; attaching happens below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.common_single_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonSingleDialogFragmentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup first stores its id, so a break leaves id pointing at the view that was absent;
    // for example, if singleDialogOk is missing, singleDialogTitle and viewSingleHorizontalLine
    // are never looked up.
    missingId: {
      id = R.id.singleDialogBg;
      View singleDialogBg = ViewBindings.findChildViewById(rootView, id);
      if (singleDialogBg == null) {
        break missingId;
      }

      id = R.id.singleDialogOk;
      TextView singleDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (singleDialogOk == null) {
        break missingId;
      }

      id = R.id.singleDialogTitle;
      TextView singleDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (singleDialogTitle == null) {
        break missingId;
      }

      id = R.id.viewSingleHorizontalLine;
      View viewSingleHorizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (viewSingleHorizontalLine == null) {
        break missingId;
      }

      return new CommonSingleDialogFragmentBinding((ConstraintLayout) rootView, singleDialogBg,
          singleDialogOk, singleDialogTitle, viewSingleHorizontalLine);
    }
    // Builds the message from the resource name of the missing id and reports the missing view as
    // a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
