/*
 * Binds the common_medal_item_18 layout, whose root is itself the medal ImageView, so bind
 * performs no child lookups and both the root and commonMedalItemIcon refer to that single view.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtavan.tata.common.R;

public final class CommonMedalItem18Binding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView commonMedalItemIcon;

  private CommonMedalItem18Binding(@NonNull ImageView rootView,
      @NonNull ImageView commonMedalItemIcon) {
    this.rootView = rootView;
    this.commonMedalItemIcon = commonMedalItemIcon;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonMedalItem18Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonMedalItem18Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind receives the ImageView root itself.
    View root = inflater.inflate(R.layout.common_medal_item_18, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonMedalItem18Binding bind(@NonNull View rootView) {
    // With no lookups there is no missing-ID path, so a null root is reported here with the
    // message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be an ImageView, otherwise this cast throws ClassCastException.
    ImageView commonMedalItemIcon = (ImageView) rootView;
    return new CommonMedalItem18Binding((ImageView) rootView, commonMedalItemIcon);
  }
}
