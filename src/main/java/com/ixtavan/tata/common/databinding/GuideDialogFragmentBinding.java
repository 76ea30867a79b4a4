/*
 * Wraps the inflated guide dialog layout and keeps typed references to its rounded image and its
 * next-step text view. Both inflate overloads end in bind, which finds each child by ID and then
 * calls the private constructor. An instance therefore exists only when every required view was
 * found. The root must be a ConstraintLayout, because bind casts it to that type.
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
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;

public final class GuideDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundedImageView guideDialogImage;

  @NonNull
  public final TextView guideDialogNext;

  private GuideDialogFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView guideDialogImage, @NonNull TextView guideDialogNext) {
    this.rootView = rootView;
    this.guideDialogImage = guideDialogImage;
    this.guideDialogNext = guideDialogNext;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater ignores the layout params declared on the XML root, and the
    // view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent but with attach set to false lets the parent supply layout
    // params without adding the view. The view is added only on request. A true attachToParent
    // needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.guide_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideDialogFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A break out of this labeled block leaves id holding the ID whose lookup failed. Reaching the
    // return means both views were found.
    missingId: {
      id = R.id.guideDialogImage;
      RoundedImageView guideDialogImage = ViewBindings.findChildViewById(rootView, id);
      if (guideDialogImage == null) {
        break missingId;
      }

      id = R.id.guideDialogNext;
      TextView guideDialogNext = ViewBindings.findChildViewById(rootView, id);
      if (guideDialogNext == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new GuideDialogFragmentBinding((ConstraintLayout) rootView, guideDialogImage,
          guideDialogNext);
    }
    // getResourceName turns the int ID into its package:type/entry name, so the message names the
    // view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
