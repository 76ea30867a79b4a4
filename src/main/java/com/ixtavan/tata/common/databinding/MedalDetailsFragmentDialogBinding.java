/*
 * Holds typed references to the views of the medal details layout, so callers reach them without
 * repeated lookups. Both inflate methods build the view tree and pass its root to bind. Bind finds
 * five required children, casts the root to ConstraintLayout and stores all six views in final
 * fields. If a child is missing, bind throws a NullPointerException naming that child's resource
 * ID, so a layout edit that drops or renames one of these IDs fails when the binding is created
 * rather than later.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class MedalDetailsFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final ImageView ivWhiteLight;

  @NonNull
  public final TextView tvMedal;

  @NonNull
  public final TextView tvTime;

  private MedalDetailsFragmentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivMedal, @NonNull ImageView ivWhiteLight,
      @NonNull TextView tvMedal, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivMedal = ivMedal;
    this.ivWhiteLight = ivWhiteLight;
    this.tvMedal = tvMedal;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the exact view object that bind received, not a copy or a wrapper.
    return rootView;
  }

  @NonNull
  public static MedalDetailsFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so layout_
    // attributes on the root are not turned into params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedalDetailsFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching is requested, so that inflate returns the layout's own
    // root rather than the parent, which is what bind needs. The parent still supplies layout
    // params for the root.
    View root = inflater.inflate(R.layout.medal_details_fragment_dialog, parent, false);
    if (attachToParent) {
      // Attaching by hand needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedalDetailsFragmentDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_medal;
      ImageView ivMedal = ViewBindings.findChildViewById(rootView, id);
      if (ivMedal == null) {
        break missingId;
      }

      id = R.id.iv_white_light;
      ImageView ivWhiteLight = ViewBindings.findChildViewById(rootView, id);
      if (ivWhiteLight == null) {
        break missingId;
      }

      id = R.id.tv_medal;
      TextView tvMedal = ViewBindings.findChildViewById(rootView, id);
      if (tvMedal == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Reached only when all five lookups found a view; the cast throws ClassCastException if the
      // layout's root is not a ConstraintLayout.
      return new MedalDetailsFragmentDialogBinding((ConstraintLayout) rootView, ivClose, ivMedal,
          ivWhiteLight, tvMedal, tvTime);
    }
    // Here id still holds the ID that failed, because each step assigns id before its lookup. For
    // example, if iv_medal is absent, the loop breaks with id equal to R.id.iv_medal, and
    // getResourceName gives a readable form such as package:id/iv_medal for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
