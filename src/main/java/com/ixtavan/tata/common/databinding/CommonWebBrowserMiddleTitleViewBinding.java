/*
 * Binds a title layout for a web browser screen: a RelativeLayout root with one required title
 * TextView. The inflate overloads produce the view tree and call bind; bind finds the title by id
 * and returns the binding, or throws naming the missing id, so the title field is never null on a
 * returned binding.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonWebBrowserMiddleTitleViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView webBrowserMiddleViewTitle;

  private CommonWebBrowserMiddleTitleViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView webBrowserMiddleViewTitle) {
    this.rootView = rootView;
    this.webBrowserMiddleViewTitle = webBrowserMiddleViewTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebBrowserMiddleTitleViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and has no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebBrowserMiddleTitleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; adding to it happens below when attachToParent is
    // true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.common_web_browser_middle_title_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebBrowserMiddleTitleViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before the lookup so the failure path below can name it; a null result breaks out
    // and skips building the binding.
    missingId: {
      id = R.id.webBrowserMiddleViewTitle;
      TextView webBrowserMiddleViewTitle = ViewBindings.findChildViewById(rootView, id);
      if (webBrowserMiddleViewTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after the title is found and throws ClassCastException
      // for another root type.
      return new CommonWebBrowserMiddleTitleViewBinding((RelativeLayout) rootView,
          webBrowserMiddleViewTitle);
    }
    // Maps the id to its resource name, so the exception text ends in id/webBrowserMiddleViewTitle
    // when the title is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
