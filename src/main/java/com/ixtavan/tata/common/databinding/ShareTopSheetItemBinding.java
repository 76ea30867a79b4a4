/*
 * Binds one item of the top share row, made of an image, a text and a background view in a
 * ConstraintLayout root. Inflate builds the view tree and passes its root to bind. Bind resolves
 * the three children in order and returns a binding only when every one exists. A missing child
 * stops bind with a NullPointerException that names its resource ID.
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

public final class ShareTopSheetItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView shareTopImage;

  @NonNull
  public final TextView shareTopText;

  /**
   * Plain View type, so any view carrying shareTopViewBg satisfies the lookup.
   */
  @NonNull
  public final View shareTopViewBg;

  private ShareTopSheetItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView shareTopImage, @NonNull TextView shareTopText,
      @NonNull View shareTopViewBg) {
    this.rootView = rootView;
    this.shareTopImage = shareTopImage;
    this.shareTopText = shareTopText;
    this.shareTopViewBg = shareTopViewBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout stored by bind, the same object it received.
    return rootView;
  }

  @NonNull
  public static ShareTopSheetItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so root layout_ attributes produce no layout params and the caller must
    // attach the view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareTopSheetItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The call uses attach false, so the returned view is the item root, which bind needs, rather
    // than the parent.
    View root = inflater.inflate(R.layout.share_top_sheet_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, a null parent would fail here, so the two must be passed
      // together.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareTopSheetItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.shareTopImage;
      // findChildViewById casts its result to the declared type; a view with this ID that is not
      // an ImageView throws ClassCastException on assignment.
      ImageView shareTopImage = ViewBindings.findChildViewById(rootView, id);
      if (shareTopImage == null) {
        break missingId;
      }

      id = R.id.shareTopText;
      TextView shareTopText = ViewBindings.findChildViewById(rootView, id);
      if (shareTopText == null) {
        break missingId;
      }

      id = R.id.shareTopViewBg;
      View shareTopViewBg = ViewBindings.findChildViewById(rootView, id);
      if (shareTopViewBg == null) {
        break missingId;
      }

      // Reached only after the image, text and background view are all found; the root cast fails
      // with ClassCastException for a non-ConstraintLayout root.
      return new ShareTopSheetItemBinding((ConstraintLayout) rootView, shareTopImage, shareTopText,
          shareTopViewBg);
    }
    // For example, a layout lacking shareTopText breaks out with id equal to R.id.shareTopText,
    // and that resource name becomes part of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
