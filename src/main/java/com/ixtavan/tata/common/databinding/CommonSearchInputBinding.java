/*
 * Binds the common_search_input layout: a LinearLayout root that also serves as
 * commonSearchLinearLayout, a close ImageView, a delete icon ImageView, an AutoCompleteEditText
 * for the query, and two nested layouts. The inflate overloads inflate it detached and hand the
 * root to bind, which looks up the five children by ID in a fixed order. bind returns a binding
 * only when every lookup succeeds; otherwise it throws a NullPointerException naming the first ID
 * it could not find.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.library.widget.AutoCompleteEditText;

public final class CommonSearchInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeImageView;

  @NonNull
  public final LinearLayout commonSearchLinearLayout;

  @NonNull
  public final ImageView iconDelImageView;

  @NonNull
  public final AutoCompleteEditText searchEditText;

  @NonNull
  public final LinearLayout searchProcessLinearLayout;

  @NonNull
  public final RelativeLayout searchRelativeLayout;

  private CommonSearchInputBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView closeImageView, @NonNull LinearLayout commonSearchLinearLayout,
      @NonNull ImageView iconDelImageView, @NonNull AutoCompleteEditText searchEditText,
      @NonNull LinearLayout searchProcessLinearLayout,
      @NonNull RelativeLayout searchRelativeLayout) {
    this.rootView = rootView;
    this.closeImageView = closeImageView;
    this.commonSearchLinearLayout = commonSearchLinearLayout;
    this.iconDelImageView = iconDelImageView;
    this.searchEditText = searchEditText;
    this.searchProcessLinearLayout = searchProcessLinearLayout;
    this.searchRelativeLayout = searchRelativeLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonSearchInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonSearchInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so bind gets the layout's root rather than the parent; adding it by hand
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.common_search_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonSearchInputBinding bind(@NonNull View rootView) {
    // id tracks the lookup in progress so the message after the labelled block names the view that
    // was missing.
    int id;
    missingId: {
      id = R.id.closeImageView;
      ImageView closeImageView = ViewBindings.findChildViewById(rootView, id);
      if (closeImageView == null) {
        break missingId;
      }

      // commonSearchLinearLayout is the root itself, so it needs no lookup or null check and id is
      // left unchanged here.
      LinearLayout commonSearchLinearLayout = (LinearLayout) rootView;

      id = R.id.iconDelImageView;
      ImageView iconDelImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconDelImageView == null) {
        break missingId;
      }

      id = R.id.searchEditText;
      // The view with this ID must be an AutoCompleteEditText, or the assignment throws
      // ClassCastException.
      AutoCompleteEditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }

      id = R.id.searchProcessLinearLayout;
      LinearLayout searchProcessLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchProcessLinearLayout == null) {
        break missingId;
      }

      id = R.id.searchRelativeLayout;
      RelativeLayout searchRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchRelativeLayout == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; rootView and commonSearchLinearLayout are the
      // same LinearLayout.
      return new CommonSearchInputBinding((LinearLayout) rootView, closeImageView,
          commonSearchLinearLayout, iconDelImageView, searchEditText, searchProcessLinearLayout,
          searchRelativeLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
