/*
 * Binds the right-hand view of a web browser bar: a LinearLayout root holding three ImageViews
 * (online-doc, close and more icons). The inflate overloads build the view tree and call bind,
 * which finds the icons by id and returns the binding or throws naming the first missing one.
 * rightViewLl is not a child but the root itself.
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

public final class CommonWebBrowserRightViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView onlineDocIcon;

  @NonNull
  public final ImageView rightViewClose;

  /**
   * The same object as rootView, since bind takes it from the root rather than looking it up by
   * id.
   */
  @NonNull
  public final LinearLayout rightViewLl;

  @NonNull
  public final ImageView rightViewMore;

  private CommonWebBrowserRightViewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView onlineDocIcon, @NonNull ImageView rightViewClose,
      @NonNull LinearLayout rightViewLl, @NonNull ImageView rightViewMore) {
    this.rootView = rootView;
    this.onlineDocIcon = onlineDocIcon;
    this.rightViewClose = rightViewClose;
    this.rightViewLl = rightViewLl;
    this.rightViewMore = rightViewMore;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebBrowserRightViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebBrowserRightViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root to parent below only when attachToParent is true, so
    // parent must be non-null in that case.
    View root = inflater.inflate(R.layout.common_web_browser_right_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebBrowserRightViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each icon lookup, so a break leaves it naming the icon that was absent.
    missingId: {
      id = R.id.onlineDocIcon;
      ImageView onlineDocIcon = ViewBindings.findChildViewById(rootView, id);
      if (onlineDocIcon == null) {
        break missingId;
      }

      id = R.id.rightViewClose;
      ImageView rightViewClose = ViewBindings.findChildViewById(rootView, id);
      if (rightViewClose == null) {
        break missingId;
      }

      // No lookup here and id is not changed; a root that is not a LinearLayout throws
      // ClassCastException at this line, before rightViewMore is checked.
      LinearLayout rightViewLl = (LinearLayout) rootView;

      id = R.id.rightViewMore;
      ImageView rightViewMore = ViewBindings.findChildViewById(rootView, id);
      if (rightViewMore == null) {
        break missingId;
      }

      return new CommonWebBrowserRightViewBinding((LinearLayout) rootView, onlineDocIcon,
          rightViewClose, rightViewLl, rightViewMore);
    }
    // Turns the missing icon's id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
