/*
 * View binding for library_base_layout: a LinearLayout root that also serves as baseContainer, two
 * status-bar ImageViews and a RelativeLayout title bar. inflate creates the tree, optionally adds
 * it to a parent, and then calls bind. bind looks up each child by id in a fixed order inside a
 * labelled block, and the first lookup that returns null breaks out of it. The code after the
 * block then turns the id of that failed lookup into a NullPointerException that names the
 * resource, so a returned binding always has every field set.
 */
package com.ixtavan.tata.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.library.R;

public final class LibraryBaseLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the root view itself, not a separate child, so it shares getRoot()'s instance.
   */
  @NonNull
  public final LinearLayout baseContainer;

  @NonNull
  public final ImageView ivRedPacketStatusBar;

  @NonNull
  public final ImageView ivWhiteStatusBar;

  @NonNull
  public final RelativeLayout titleBarLayout;

  private LibraryBaseLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout baseContainer, @NonNull ImageView ivRedPacketStatusBar,
      @NonNull ImageView ivWhiteStatusBar, @NonNull RelativeLayout titleBarLayout) {
    this.rootView = rootView;
    this.baseContainer = baseContainer;
    this.ivRedPacketStatusBar = ivRedPacketStatusBar;
    this.ivWhiteStatusBar = ivWhiteStatusBar;
    this.titleBarLayout = titleBarLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LibraryBaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LibraryBaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the parent only supplies layout params; attachToParent
    // true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.library_base_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LibraryBaseLayoutBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing
    int id;
    missingId: {
      // The root doubles as baseContainer, and a root that is not a LinearLayout throws
      // ClassCastException here before any lookup.
      LinearLayout baseContainer = (LinearLayout) rootView;

      id = R.id.iv_red_packet_status_bar;
      // findChildViewById returns null when nothing under the root carries the id, which sends
      // control out of the block with id still holding this lookup's value.
      ImageView ivRedPacketStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (ivRedPacketStatusBar == null) {
        break missingId;
      }

      id = R.id.iv_white_status_bar;
      ImageView ivWhiteStatusBar = ViewBindings.findChildViewById(rootView, id);
      if (ivWhiteStatusBar == null) {
        break missingId;
      }

      id = R.id.titleBarLayout;
      RelativeLayout titleBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleBarLayout == null) {
        break missingId;
      }

      return new LibraryBaseLayoutBinding((LinearLayout) rootView, baseContainer,
          ivRedPacketStatusBar, ivWhiteStatusBar, titleBarLayout);
    }
    // id is the lookup that failed: if the title bar is absent, id is R.id.titleBarLayout and the
    // message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
