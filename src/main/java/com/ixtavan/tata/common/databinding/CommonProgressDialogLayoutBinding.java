/*
 * Binds the common_progress_dialog_layout layout, a LinearLayout root with a message TextView and
 * a LinearLayout held as loadingProgressbar. The inflate overloads inflate it detached and hand
 * the root to bind, which finds both children by ID and either returns a binding with both set or
 * throws a NullPointerException naming the missing ID.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonProgressDialogLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView loadedMessageTextview;

  @NonNull
  public final LinearLayout loadingProgressbar;

  private CommonProgressDialogLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView loadedMessageTextview, @NonNull LinearLayout loadingProgressbar) {
    this.rootView = rootView;
    this.loadedMessageTextview = loadedMessageTextview;
    this.loadingProgressbar = loadingProgressbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonProgressDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so bind receives the layout's root; a true attachToParent then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.common_progress_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonProgressDialogLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Resource IDs here use underscores while the fields use camelCase, so
      // loaded_message_textview maps to loadedMessageTextview.
      id = R.id.loaded_message_textview;
      TextView loadedMessageTextview = ViewBindings.findChildViewById(rootView, id);
      if (loadedMessageTextview == null) {
        break missingId;
      }

      id = R.id.loading_progressbar;
      // Whatever view carries this ID must be a LinearLayout, or the assignment throws
      // ClassCastException.
      LinearLayout loadingProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressbar == null) {
        break missingId;
      }

      return new CommonProgressDialogLayoutBinding((LinearLayout) rootView, loadedMessageTextview,
          loadingProgressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
