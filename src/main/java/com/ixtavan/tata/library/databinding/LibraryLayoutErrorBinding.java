/*
 * View binding for library_layout_error, a ConstraintLayout root holding an error image, a tips
 * TextView and an inner LinearLayout. inflate builds the tree, attaches it only on request, and
 * then passes the root to bind. bind looks up the three children in order inside a labelled block.
 * The first null lookup exits the block, and the code after it throws a NullPointerException
 * naming that id, so a returned binding has every field non-null. rlNoData is not looked up; it is
 * the root itself.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.library.R;

public final class LibraryLayoutErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView errorImage;

  @NonNull
  public final TextView errorTips;

  @NonNull
  public final LinearLayout llErrorData;

  /**
   * This is the same object as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout rlNoData;

  private LibraryLayoutErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView errorImage, @NonNull TextView errorTips,
      @NonNull LinearLayout llErrorData, @NonNull ConstraintLayout rlNoData) {
    this.rootView = rootView;
    this.errorImage = errorImage;
    this.errorTips = errorTips;
    this.llErrorData = llErrorData;
    this.rlNoData = rlNoData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryLayoutErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryLayoutErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent only provides layout params; attach true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.library_layout_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryLayoutErrorBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      // Lookups run image, then tips, then container, and that order decides which id is named
      // when more than one is absent.
      id = R.id.errorImage;
      ImageView errorImage = ViewBindings.findChildViewById(rootView, id);
      if (errorImage == null) {
        break missingId;
      }

      id = R.id.errorTips;
      TextView errorTips = ViewBindings.findChildViewById(rootView, id);
      if (errorTips == null) {
        break missingId;
      }

      id = R.id.ll_error_data;
      // This layout's id uses underscores, unlike the camelCase ids above, and the lookup must
      // match the layout file exactly.
      LinearLayout llErrorData = ViewBindings.findChildViewById(rootView, id);
      if (llErrorData == null) {
        break missingId;
      }

      // The root is reused here, so a root that is not a ConstraintLayout throws
      // ClassCastException even after all lookups succeed.
      ConstraintLayout rlNoData = (ConstraintLayout) rootView;

      return new LibraryLayoutErrorBinding((ConstraintLayout) rootView, errorImage, errorTips,
          llErrorData, rlNoData);
    }
    // If only ll_error_data is absent, id equals R.id.ll_error_data and the exception message
    // carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
