/*
 * Binds the new-message tip layout, whose RelativeLayout root doubles as the newMessageTipLayout
 * view and holds an image and a text view. Inflate builds the tree and hands its root to bind.
 * Bind looks up the image, casts the root, then looks up the text view, and builds the binding
 * only if both children exist. A missing child throws a NullPointerException naming its resource
 * ID.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class NimNewMessageTipLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView newMessageTipImg;

  /**
   * Refers to the same RelativeLayout object as rootView; the root is exposed under this name as
   * well as through getRoot.
   */
  @NonNull
  public final RelativeLayout newMessageTipLayout;

  @NonNull
  public final TextView newMessageTipTextView;

  private NimNewMessageTipLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView newMessageTipImg, @NonNull RelativeLayout newMessageTipLayout,
      @NonNull TextView newMessageTipTextView) {
    this.rootView = rootView;
    this.newMessageTipImg = newMessageTipImg;
    this.newMessageTipLayout = newMessageTipLayout;
    this.newMessageTipTextView = newMessageTipTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NimNewMessageTipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NimNewMessageTipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that the returned view is the layout's root and not the parent, while a
    // given parent still supplies layout params.
    View root = inflater.inflate(R.layout.nim_new_message_tip_layout, parent, false);
    if (attachToParent) {
      // Callers passing attachToParent true must also pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NimNewMessageTipLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.new_message_tip_img;
      ImageView newMessageTipImg = ViewBindings.findChildViewById(rootView, id);
      if (newMessageTipImg == null) {
        break missingId;
      }

      // The root is reused rather than searched for. Because this cast sits between the two
      // lookups, a non-RelativeLayout root throws ClassCastException after the image is found but
      // before the text view is checked.
      RelativeLayout newMessageTipLayout = (RelativeLayout) rootView;

      id = R.id.new_message_tip_text_view;
      TextView newMessageTipTextView = ViewBindings.findChildViewById(rootView, id);
      if (newMessageTipTextView == null) {
        break missingId;
      }

      return new NimNewMessageTipLayoutBinding((RelativeLayout) rootView, newMessageTipImg,
          newMessageTipLayout, newMessageTipTextView);
    }
    // id holds whichever of the two child IDs failed; for example, a layout without
    // new_message_tip_text_view reports that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
