/*
 * Binds the tips dialog layout. Under its RelativeLayout root it has an icon image, a title, a
 * message, OK and cancel buttons, and two plain divider views, one horizontal and one vertical.
 * inflate creates the root and bind resolves the seven children in order. The instance is built
 * only if all of them exist. The first one that cannot be found aborts bind with a
 * NullPointerException naming its resource.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class LayoutTipsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tipsDialogCancel;

  /**
   * Held as a plain View, so any view class with this ID satisfies the binding. Callers can only
   * use base View methods such as setVisibility on it.
   */
  @NonNull
  public final View tipsDialogHorizontalLine;

  /**
   * An ImageView, so the icon can be changed in code through the usual setImage methods.
   */
  @NonNull
  public final ImageView tipsDialogIcon;

  @NonNull
  public final TextView tipsDialogMsg;

  @NonNull
  public final TextView tipsDialogOK;

  @NonNull
  public final TextView tipsDialogTitle;

  /**
   * Like the horizontal line, a plain View, so the layout may use any view class for it without
   * breaking bind.
   */
  @NonNull
  public final View tipsDialogVerticalLine;

  private LayoutTipsDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tipsDialogCancel, @NonNull View tipsDialogHorizontalLine,
      @NonNull ImageView tipsDialogIcon, @NonNull TextView tipsDialogMsg,
      @NonNull TextView tipsDialogOK, @NonNull TextView tipsDialogTitle,
      @NonNull View tipsDialogVerticalLine) {
    this.rootView = rootView;
    this.tipsDialogCancel = tipsDialogCancel;
    this.tipsDialogHorizontalLine = tipsDialogHorizontalLine;
    this.tipsDialogIcon = tipsDialogIcon;
    this.tipsDialogMsg = tipsDialogMsg;
    this.tipsDialogOK = tipsDialogOK;
    this.tipsDialogTitle = tipsDialogTitle;
    this.tipsDialogVerticalLine = tipsDialogVerticalLine;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTipsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach. The caller places the root, which then lacks
    // parent-supplied layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTipsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attaching is done separately below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_tips_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTipsDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // With seven lookups, order matters for diagnosis. If both tipsDialogIcon and tipsDialogOK are
    // missing, only tipsDialogIcon is reported, because it is checked third and OK fifth.
    missingId: {
      id = R.id.tipsDialogCancel;
      TextView tipsDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogCancel == null) {
        break missingId;
      }

      id = R.id.tipsDialogHorizontalLine;
      // The View-typed lookups cannot fail on type, only on absence. The TextView and ImageView
      // lookups also cast their result.
      View tipsDialogHorizontalLine = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogHorizontalLine == null) {
        break missingId;
      }

      id = R.id.tipsDialogIcon;
      ImageView tipsDialogIcon = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogIcon == null) {
        break missingId;
      }

      id = R.id.tipsDialogMsg;
      TextView tipsDialogMsg = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogMsg == null) {
        break missingId;
      }

      id = R.id.tipsDialogOK;
      TextView tipsDialogOK = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogOK == null) {
        break missingId;
      }

      id = R.id.tipsDialogTitle;
      TextView tipsDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogTitle == null) {
        break missingId;
      }

      id = R.id.tipsDialogVerticalLine;
      View tipsDialogVerticalLine = ViewBindings.findChildViewById(rootView, id);
      if (tipsDialogVerticalLine == null) {
        break missingId;
      }

      // Every one of the seven references has passed its null check here, and the root is cast to
      // RelativeLayout.
      return new LayoutTipsDialogBinding((RelativeLayout) rootView, tipsDialogCancel,
          tipsDialogHorizontalLine, tipsDialogIcon, tipsDialogMsg, tipsDialogOK, tipsDialogTitle,
          tipsDialogVerticalLine);
    }
    // id holds whichever of the seven IDs was set just before the break, and its resource name
    // completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
