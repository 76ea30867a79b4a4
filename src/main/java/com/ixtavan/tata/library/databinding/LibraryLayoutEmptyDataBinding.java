/*
 * View binding for library_layout_empty_data, a ConstraintLayout root holding an image and a tips
 * TextView. inflate creates the tree, optionally adds it to a parent, and then delegates to bind.
 * bind checks emptyDataImage first and then emptyDataTips. The first one missing skips the
 * constructor, and its id is reported by resource name in a NullPointerException.
 */
package com.ixtavan.tata.library.databinding;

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

import com.ixtavan.tata.library.R;

public final class LibraryLayoutEmptyDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView emptyDataImage;

  @NonNull
  public final TextView emptyDataTips;

  /**
   * This field holds the root view itself rather than a child, so it is the same object getRoot()
   * returns.
   */
  @NonNull
  public final ConstraintLayout rlNoData;

  private LibraryLayoutEmptyDataBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView emptyDataImage, @NonNull TextView emptyDataTips,
      @NonNull ConstraintLayout rlNoData) {
    this.rootView = rootView;
    this.emptyDataImage = emptyDataImage;
    this.emptyDataTips = emptyDataTips;
    this.rlNoData = rlNoData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryLayoutEmptyDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryLayoutEmptyDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; passing attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.library_layout_empty_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryLayoutEmptyDataBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      // The order of lookups decides which id is reported when several are missing; here the image
      // is checked first.
      id = R.id.emptyDataImage;
      ImageView emptyDataImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyDataImage == null) {
        break missingId;
      }

      id = R.id.emptyDataTips;
      TextView emptyDataTips = ViewBindings.findChildViewById(rootView, id);
      if (emptyDataTips == null) {
        break missingId;
      }

      // No lookup is needed, because the root is reused; a root of another type throws
      // ClassCastException.
      ConstraintLayout rlNoData = (ConstraintLayout) rootView;

      return new LibraryLayoutEmptyDataBinding((ConstraintLayout) rootView, emptyDataImage,
          emptyDataTips, rlNoData);
    }
    // id still holds the failed lookup, for example R.id.emptyDataTips when only the text is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
