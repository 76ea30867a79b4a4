/*
 * Binds the values-flowers reminder dialog layout, exposing a close image, a main image and a text
 * inside a LinearLayout root. Inflate builds the tree and hands the root to bind. Bind checks the
 * three children in order and constructs the binding only after all are found, so no field is ever
 * null. If a child is missing, bind throws a NullPointerException carrying that child's resource
 * name.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class ValuesFlowersRemindDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView valuesFlowersRemindClose;

  @NonNull
  public final ImageView valuesFlowersRemindImage;

  @NonNull
  public final TextView valuesFlowersRemindText;

  private ValuesFlowersRemindDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView valuesFlowersRemindClose, @NonNull ImageView valuesFlowersRemindImage,
      @NonNull TextView valuesFlowersRemindText) {
    this.rootView = rootView;
    this.valuesFlowersRemindClose = valuesFlowersRemindClose;
    this.valuesFlowersRemindImage = valuesFlowersRemindImage;
    this.valuesFlowersRemindText = valuesFlowersRemindText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root that bind stored, not a copy.
    return rootView;
  }

  @NonNull
  public static ValuesFlowersRemindDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so root layout params are not produced and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ValuesFlowersRemindDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so that the root, not the parent, is returned for bind; a non-null parent
    // still supplies layout params.
    View root = inflater.inflate(R.layout.values_flowers_remind_dialog, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ValuesFlowersRemindDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // The close image is checked first, so when several IDs are missing the exception names
      // valuesFlowersRemindClose before the others.
      id = R.id.valuesFlowersRemindClose;
      ImageView valuesFlowersRemindClose = ViewBindings.findChildViewById(rootView, id);
      if (valuesFlowersRemindClose == null) {
        break missingId;
      }

      id = R.id.valuesFlowersRemindImage;
      ImageView valuesFlowersRemindImage = ViewBindings.findChildViewById(rootView, id);
      if (valuesFlowersRemindImage == null) {
        break missingId;
      }

      id = R.id.valuesFlowersRemindText;
      // Typed as TextView; a view with this ID of another type throws ClassCastException on
      // assignment.
      TextView valuesFlowersRemindText = ViewBindings.findChildViewById(rootView, id);
      if (valuesFlowersRemindText == null) {
        break missingId;
      }

      // The cast to LinearLayout runs last and throws ClassCastException if the root has another
      // type.
      return new ValuesFlowersRemindDialogBinding((LinearLayout) rootView, valuesFlowersRemindClose,
          valuesFlowersRemindImage, valuesFlowersRemindText);
    }
    // id holds the last assigned ID, which is always the one whose lookup returned null;
    // getResourceName turns it into package:id/name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
