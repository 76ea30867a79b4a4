/*
 * Binds the common_guide_view layout, whose RelativeLayout root is also exposed as guideView and
 * must contain a HomeBgGuideView with ID guideViewBg. The inflate overloads inflate the layout
 * detached and pass the root to bind, which returns a complete binding or throws a
 * NullPointerException naming the missing ID.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.common.view.homeguide.HomeBgGuideView;

public final class CommonGuideViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout guideView;

  @NonNull
  public final HomeBgGuideView guideViewBg;

  private CommonGuideViewBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout guideView, @NonNull HomeBgGuideView guideViewBg) {
    this.rootView = rootView;
    this.guideView = guideView;
    this.guideViewBg = guideViewBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonGuideViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonGuideViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the layout's root, not the parent, reaches bind; a true
    // attachToParent then needs a non-null parent.
    View root = inflater.inflate(R.layout.common_guide_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonGuideViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // guideView is the root itself, cast rather than looked up, so it has no null check; a root
      // that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout guideView = (RelativeLayout) rootView;

      id = R.id.guideViewBg;
      HomeBgGuideView guideViewBg = ViewBindings.findChildViewById(rootView, id);
      if (guideViewBg == null) {
        break missingId;
      }

      return new CommonGuideViewBinding((RelativeLayout) rootView, guideView, guideViewBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
