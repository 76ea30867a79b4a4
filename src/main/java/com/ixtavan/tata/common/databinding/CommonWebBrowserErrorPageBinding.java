/*
 * Binds an error page layout whose RelativeLayout root contains one required view, the reload
 * text. The inflate overloads create the view tree and call bind, which either finds that child
 * and returns the binding or throws naming its id.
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

public final class CommonWebBrowserErrorPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView reload;

  private CommonWebBrowserErrorPageBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView reload) {
    this.rootView = rootView;
    this.reload = reload;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonWebBrowserErrorPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the page detached, with no parent and no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonWebBrowserErrorPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached; when attachToParent is true the root is added to parent below, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.common_web_browser_error_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonWebBrowserErrorPageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // With only one lookup, a break here always means the reload view is absent, and id holds
    // R.id.reload when the message is built.
    missingId: {
      id = R.id.reload;
      TextView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a RelativeLayout.
      return new CommonWebBrowserErrorPageBinding((RelativeLayout) rootView, reload);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
