/*
 * Binds the common_medal_item_16 layout, a LinearLayout root containing one ImageView with ID
 * commonMedalItemIcon. inflate creates the layout detached and passes its root to bind, which
 * either returns a binding holding the icon or throws a NullPointerException naming that ID.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonMedalItem16Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView commonMedalItemIcon;

  private CommonMedalItem16Binding(@NonNull LinearLayout rootView,
      @NonNull ImageView commonMedalItemIcon) {
    this.rootView = rootView;
    this.commonMedalItemIcon = commonMedalItemIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonMedalItem16Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonMedalItem16Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so bind gets the layout's root; adding to parent by hand needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.common_medal_item_16, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonMedalItem16Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The only lookup; if it fails, id already holds commonMedalItemIcon's ID for the message
      // below.
      id = R.id.commonMedalItemIcon;
      ImageView commonMedalItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (commonMedalItemIcon == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast.
      return new CommonMedalItem16Binding((LinearLayout) rootView, commonMedalItemIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
