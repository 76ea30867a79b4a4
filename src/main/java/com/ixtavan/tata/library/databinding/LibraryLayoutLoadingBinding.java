/*
 * View binding for library_layout_loading, a RelativeLayout root with a single ProgressBar. Both
 * inflate overloads build the view without attaching it, add it to a parent when asked, and then
 * call bind. bind finds the progress bar by id and returns the binding. If the bar is missing, the
 * id's resource name goes into a NullPointerException.
 */
package com.ixtavan.tata.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.library.R;

public final class LibraryLayoutLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar1;

  private LibraryLayoutLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar1) {
    this.rootView = rootView;
    this.progressBar1 = progressBar1;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryLayoutLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryLayoutLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached; attach true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.library_layout_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryLayoutLoadingBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      id = R.id.progress_bar1;
      // A null result means no view under the root has this id, which skips the constructor and
      // lands on the throw below.
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      // The root is cast only after the lookup, so a missing bar is reported before a wrong root
      // type.
      return new LibraryLayoutLoadingBinding((RelativeLayout) rootView, progressBar1);
    }
    // With a single lookup, id is always R.id.progress_bar1 when this line runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
