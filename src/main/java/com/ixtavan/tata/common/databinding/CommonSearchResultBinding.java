/*
 * Gives typed access to a search result layout: a RecyclerView for results plus an empty-state
 * LinearLayout holding a hint text and an image, all under a RelativeLayout root. The inflate
 * overloads build the view tree and hand its root to bind, which finds each child by id and
 * returns one binding holding all of them. A missing child makes bind throw, so a binding that
 * exists always has every field set.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonSearchResultBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView mainSearchRecyclerView;

  @NonNull
  public final TextView noSearchHintTextView;

  @NonNull
  public final ImageView noSearchImageView;

  @NonNull
  public final LinearLayout noSearchResultLinearLayout;

  private CommonSearchResultBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView mainSearchRecyclerView, @NonNull TextView noSearchHintTextView,
      @NonNull ImageView noSearchImageView, @NonNull LinearLayout noSearchResultLinearLayout) {
    this.rootView = rootView;
    this.mainSearchRecyclerView = mainSearchRecyclerView;
    this.noSearchHintTextView = noSearchHintTextView;
    this.noSearchImageView = noSearchImageView;
    this.noSearchResultLinearLayout = noSearchResultLinearLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root view gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so the parent only supplies layout params; attachToParent true requires
    // a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.common_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonSearchResultBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so when one returns null and breaks out of this block, id
    // still holds the id of that missing view; lookups stop at the first miss, in the order shown.
    missingId: {
      id = R.id.mainSearchRecyclerView;
      RecyclerView mainSearchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchRecyclerView == null) {
        break missingId;
      }

      id = R.id.noSearchHintTextView;
      TextView noSearchHintTextView = ViewBindings.findChildViewById(rootView, id);
      if (noSearchHintTextView == null) {
        break missingId;
      }

      id = R.id.noSearchImageView;
      ImageView noSearchImageView = ViewBindings.findChildViewById(rootView, id);
      if (noSearchImageView == null) {
        break missingId;
      }

      id = R.id.noSearchResultLinearLayout;
      LinearLayout noSearchResultLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (noSearchResultLinearLayout == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all four children are found, and it throws
      // ClassCastException if the layout's root has another type.
      return new CommonSearchResultBinding((RelativeLayout) rootView, mainSearchRecyclerView,
          noSearchHintTextView, noSearchImageView, noSearchResultLinearLayout);
    }
    // Turns the numeric id into its full resource name, so a missing hint text yields a message
    // ending in id/noSearchHintTextView, not a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
