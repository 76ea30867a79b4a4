/*
 * Binds the share bottom sheet layout: a ConstraintLayout root holding a top and a bottom
 * RecyclerView, a middle divider view and a cancel text. Inflate builds the tree and passes the
 * root to bind. Bind casts the root first and then checks four children in order. It returns a
 * binding only when all four are found, and otherwise throws a NullPointerException naming the
 * first missing ID. The root is stored twice, privately for getRoot and publicly as rootView, and
 * both fields refer to one object.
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

public final class ShareBottomSheetDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Same object as rootLayout; callers may use either this field or getRoot.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView shareBottomRecyclerView;

  @NonNull
  public final TextView shareCancel;

  @NonNull
  public final View shareMiddleLine;

  @NonNull
  public final RecyclerView shareTopRecyclerView;

  private ShareBottomSheetDialogBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout rootView, @NonNull RecyclerView shareBottomRecyclerView,
      @NonNull TextView shareCancel, @NonNull View shareMiddleLine,
      @NonNull RecyclerView shareTopRecyclerView) {
    this.rootLayout = rootLayout;
    this.rootView = rootView;
    this.shareBottomRecyclerView = shareBottomRecyclerView;
    this.shareCancel = shareCancel;
    this.shareMiddleLine = shareMiddleLine;
    this.shareTopRecyclerView = shareTopRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns rootLayout, the private field, not the public rootView, though both refer to the
    // same view.
    return rootLayout;
  }

  @NonNull
  public static ShareBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBottomSheetDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the root itself comes back for bind; the parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.share_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent cannot be handled, so callers must pair the two.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBottomSheetDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when all children exist.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.shareBottomRecyclerView;
      // findChildViewById returns whatever view has this ID; if it is not a RecyclerView, the
      // assignment throws ClassCastException.
      RecyclerView shareBottomRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shareBottomRecyclerView == null) {
        break missingId;
      }

      id = R.id.shareCancel;
      TextView shareCancel = ViewBindings.findChildViewById(rootView, id);
      if (shareCancel == null) {
        break missingId;
      }

      id = R.id.shareMiddleLine;
      // Declared as a plain View, so any view type carrying this ID is accepted.
      View shareMiddleLine = ViewBindings.findChildViewById(rootView, id);
      if (shareMiddleLine == null) {
        break missingId;
      }

      id = R.id.shareTopRecyclerView;
      RecyclerView shareTopRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shareTopRecyclerView == null) {
        break missingId;
      }

      // Passes the same root twice, once cast again as rootLayout and once as rootView2, so both
      // fields end up referring to one view.
      return new ShareBottomSheetDialogBinding((ConstraintLayout) rootView, rootView2,
          shareBottomRecyclerView, shareCancel, shareMiddleLine, shareTopRecyclerView);
    }
    // id names the lookup that failed; for example, a missing shareCancel breaks with id equal to
    // R.id.shareCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
