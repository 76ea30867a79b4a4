/*
 * Binds the medal obtained layout, giving named, typed access to its seven required children and
 * its ConstraintLayout root. Inflate creates the tree and then defers to bind, which checks the
 * children in a fixed order: close icon, medal, medal background, white light, the
 * look-at-my-medal text, medal text and title. Only when every lookup succeeds is an instance
 * built, so a constructed binding never holds a null field. A failed lookup throws a
 * NullPointerException that carries the readable resource name of the first missing ID.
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

public final class MedalObtainFragmentDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivMedal;

  @NonNull
  public final ImageView ivMedalBg;

  @NonNull
  public final ImageView ivWhiteLight;

  @NonNull
  public final TextView tvLookMyMedal;

  @NonNull
  public final TextView tvMedal;

  @NonNull
  public final TextView tvTitle;

  private MedalObtainFragmentDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClose, @NonNull ImageView ivMedal, @NonNull ImageView ivMedalBg,
      @NonNull ImageView ivWhiteLight, @NonNull TextView tvLookMyMedal, @NonNull TextView tvMedal,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivMedal = ivMedal;
    this.ivMedalBg = ivMedalBg;
    this.ivWhiteLight = ivWhiteLight;
    this.tvLookMyMedal = tvLookMyMedal;
    this.tvMedal = tvMedal;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives back the same ConstraintLayout that bind cast and stored.
    return rootView;
  }

  @NonNull
  public static MedalObtainFragmentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form for callers that will place the root themselves; nothing is attached and no
    // parent supplies layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedalObtainFragmentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the layout's root instead of the parent,
    // which bind needs. A non-null parent is still used to produce the root's layout params.
    View root = inflater.inflate(R.layout.medal_obtain_fragment_dialog, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedalObtainFragmentDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // Lookup order decides which ID is reported when several are absent. For example, if both
      // iv_medal_bg and tv_title are missing, the break happens at iv_medal_bg and only that name
      // appears in the exception.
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

      id = R.id.iv_medal_bg;
      ImageView ivMedalBg = ViewBindings.findChildViewById(rootView, id);
      if (ivMedalBg == null) {
        break missingId;
      }

      id = R.id.iv_white_light;
      ImageView ivWhiteLight = ViewBindings.findChildViewById(rootView, id);
      if (ivWhiteLight == null) {
        break missingId;
      }

      id = R.id.tv_look_my_medal;
      TextView tvLookMyMedal = ViewBindings.findChildViewById(rootView, id);
      if (tvLookMyMedal == null) {
        break missingId;
      }

      id = R.id.tv_medal;
      TextView tvMedal = ViewBindings.findChildViewById(rootView, id);
      if (tvMedal == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast happens only after all seven children are found, so a root of the wrong type
      // throws ClassCastException rather than the missing-ID error.
      return new MedalObtainFragmentDialogBinding((ConstraintLayout) rootView, ivClose, ivMedal,
          ivMedalBg, ivWhiteLight, tvLookMyMedal, tvMedal, tvTitle);
    }
    // id still holds the ID whose lookup returned null; getResourceName turns it into its
    // package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
