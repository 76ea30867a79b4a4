/*
 * Binds the common_personal_homepage_medal_item layout, a LinearLayout root holding a medal icon
 * and a medal name. The inflate overloads inflate it detached and pass the root to bind, which
 * looks up both children by ID, returning a binding with both set or throwing a
 * NullPointerException that names the first missing ID.
 */
package com.ixtavan.tata.common.databinding;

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

import com.ixtavan.tata.common.R;

public final class CommonPersonalHomepageMedalItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView meMedalItemIcon;

  @NonNull
  public final TextView meMedalItemName;

  private CommonPersonalHomepageMedalItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView meMedalItemIcon, @NonNull TextView meMedalItemName) {
    this.rootView = rootView;
    this.meMedalItemIcon = meMedalItemIcon;
    this.meMedalItemName = meMedalItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonPersonalHomepageMedalItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonPersonalHomepageMedalItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the view returned is the layout's root rather than the parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.common_personal_homepage_medal_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonPersonalHomepageMedalItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The icon is checked before the name, so when both are missing only the icon's ID is
      // reported.
      id = R.id.meMedalItemIcon;
      ImageView meMedalItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (meMedalItemIcon == null) {
        break missingId;
      }

      id = R.id.meMedalItemName;
      TextView meMedalItemName = ViewBindings.findChildViewById(rootView, id);
      if (meMedalItemName == null) {
        break missingId;
      }

      return new CommonPersonalHomepageMedalItemBinding((LinearLayout) rootView, meMedalItemIcon,
          meMedalItemName);
    }
    // getResourceName gives the full package:id/name form, e.g. one ending in id/meMedalItemName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
