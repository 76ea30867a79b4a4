/*
 * Binds a "more" popup layout for a web browser: a ConstraintLayout root holding a top and a
 * bottom RecyclerView, a divider line and a cancel text. The inflate overloads create the view
 * tree and hand its root to bind, which resolves the four children by id. A returned binding has
 * all four set; otherwise bind throws naming the first missing id.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonWebBrowserMorePopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The two RecyclerView fields are separate views, each needing its own adapter and layout
   * manager set by the caller before they show any items.
   */
  @NonNull
  public final RecyclerView browserBottomRecyclerView;

  @NonNull
  public final TextView browserCancel;

  /**
   * Typed as plain View, so it offers only View methods.
   */
  @NonNull
  public final View browserLine;

  @NonNull
  public final RecyclerView browserTopRecyclerView;

  private CommonWebBrowserMorePopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView browserBottomRecyclerView, @NonNull TextView browserCancel,
      @NonNull View browserLine, @NonNull RecyclerView browserTopRecyclerView) {
    this.rootView = rootView;
    this.browserBottomRecyclerView = browserBottomRecyclerView;
    this.browserCancel = browserCancel;
    this.browserLine = browserLine;
    this.browserTopRecyclerView = browserTopRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebBrowserMorePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the popup detached and without container layout params, which suits content later
    // shown in a popup window rather than in a parent view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebBrowserMorePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to parent below only when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.common_web_browser_more_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebBrowserMorePopupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow alphabetical field order: bottom list, cancel, line, top list. id is set
    // before each, so if browserLine is missing the message names browserLine and
    // browserTopRecyclerView is never looked up.
    missingId: {
      id = R.id.browserBottomRecyclerView;
      RecyclerView browserBottomRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browserBottomRecyclerView == null) {
        break missingId;
      }

      id = R.id.browserCancel;
      TextView browserCancel = ViewBindings.findChildViewById(rootView, id);
      if (browserCancel == null) {
        break missingId;
      }

      id = R.id.browserLine;
      View browserLine = ViewBindings.findChildViewById(rootView, id);
      if (browserLine == null) {
        break missingId;
      }

      id = R.id.browserTopRecyclerView;
      RecyclerView browserTopRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (browserTopRecyclerView == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only after all four children are found.
      return new CommonWebBrowserMorePopupBinding((ConstraintLayout) rootView,
          browserBottomRecyclerView, browserCancel, browserLine, browserTopRecyclerView);
    }
    // Converts the id left in id into its resource name for the NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
