/*
 * View binding for library_layout_network_error, a LinearLayout root with an ImageView and a
 * TextView. rlNoData is the root itself. inflate creates the tree, optionally adds it to a parent,
 * and calls bind. bind looks up the image and then the text, and a missing view breaks out of the
 * labelled block. The exception thrown then names the id that failed.
 */
package com.ixtavan.tata.library.databinding;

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

import com.ixtavan.tata.library.R;

public final class LibraryLayoutNetworkErrorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivImage;

  /**
   * This field is the root view itself, so it and getRoot() return the same instance.
   */
  @NonNull
  public final LinearLayout rlNoData;

  @NonNull
  public final TextView tvContent;

  private LibraryLayoutNetworkErrorBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivImage, @NonNull LinearLayout rlNoData, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.ivImage = ivImage;
    this.rlNoData = rlNoData;
    this.tvContent = tvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryLayoutNetworkErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryLayoutNetworkErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.library_layout_network_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryLayoutNetworkErrorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      id = R.id.iv_image;
      ImageView ivImage = ViewBindings.findChildViewById(rootView, id);
      if (ivImage == null) {
        break missingId;
      }

      // The root cast sits between the two lookups, so a wrong root type throws ClassCastException
      // after the image is found but before the text is checked.
      LinearLayout rlNoData = (LinearLayout) rootView;

      id = R.id.tv_content;
      // id is reassigned before this lookup, so a missing text view reports R.id.tv_content and
      // not the image's id.
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      return new LibraryLayoutNetworkErrorBinding((LinearLayout) rootView, ivImage, rlNoData,
          tvContent);
    }
    // id names the lookup that broke out, for example R.id.iv_image when the image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
