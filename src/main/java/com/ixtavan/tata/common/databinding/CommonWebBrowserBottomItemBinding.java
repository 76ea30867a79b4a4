/*
 * Binds one item of a web browser bottom bar: a background view, an icon and a description text
 * inside a ConstraintLayout root. The inflate overloads create the item's view tree and call bind,
 * which resolves the three children by id and returns the binding, or throws if any is absent.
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

public final class CommonWebBrowserBottomItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Plain View, so it offers only View methods such as background and click handling.
   */
  @NonNull
  public final View bottomItemBg;

  @NonNull
  public final ImageView bottomItemIcon;

  @NonNull
  public final TextView bottomItemIconDescription;

  private CommonWebBrowserBottomItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomItemBg, @NonNull ImageView bottomItemIcon,
      @NonNull TextView bottomItemIconDescription) {
    this.rootView = rootView;
    this.bottomItemBg = bottomItemBg;
    this.bottomItemIcon = bottomItemIcon;
    this.bottomItemIconDescription = bottomItemIconDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebBrowserBottomItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the item is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebBrowserBottomItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below, and only when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.common_web_browser_bottom_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebBrowserBottomItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The three lookups run in the order shown and id tracks the current one, so on a break id
    // names the first missing view.
    missingId: {
      id = R.id.bottomItemBg;
      View bottomItemBg = ViewBindings.findChildViewById(rootView, id);
      if (bottomItemBg == null) {
        break missingId;
      }

      id = R.id.bottomItemIcon;
      ImageView bottomItemIcon = ViewBindings.findChildViewById(rootView, id);
      if (bottomItemIcon == null) {
        break missingId;
      }

      id = R.id.bottomItemIconDescription;
      TextView bottomItemIconDescription = ViewBindings.findChildViewById(rootView, id);
      if (bottomItemIconDescription == null) {
        break missingId;
      }

      // The ConstraintLayout cast comes last, so a missing child is reported before a wrong root
      // type could surface as ClassCastException.
      return new CommonWebBrowserBottomItemBinding((ConstraintLayout) rootView, bottomItemBg,
          bottomItemIcon, bottomItemIconDescription);
    }
    // Converts the failing id to its resource name for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
