/*
 * Binds the common_ainote_guide_first_step layout: a RelativeLayout root plus eight required
 * children, four ImageViews, three TextViews and one ConstraintLayout, found by id. inflate builds
 * the view tree and hands it to bind, which looks up each child in a fixed order and stops at the
 * first one missing. The finished object holds final references, so callers reach the views
 * directly without repeated lookups.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;

public final class CommonAinoteGuideFirstStepBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ainoteGuideStepFirstImg;

  @NonNull
  public final TextView ainoteGuideStepOne1;

  @NonNull
  public final ImageView ainoteGuideStepOne2;

  @NonNull
  public final TextView ainoteGuideStepOne3;

  @NonNull
  public final TextView ainoteGuideStepOne4;

  @NonNull
  public final ConstraintLayout ainoteGuideStepOneCl;

  @NonNull
  public final ImageView ainoteGuideStepOneFinger;

  @NonNull
  public final ImageView ainoteGuideStepOneStar;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * is non-null.
   */
  private CommonAinoteGuideFirstStepBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ainoteGuideStepFirstImg, @NonNull TextView ainoteGuideStepOne1,
      @NonNull ImageView ainoteGuideStepOne2, @NonNull TextView ainoteGuideStepOne3,
      @NonNull TextView ainoteGuideStepOne4, @NonNull ConstraintLayout ainoteGuideStepOneCl,
      @NonNull ImageView ainoteGuideStepOneFinger, @NonNull ImageView ainoteGuideStepOneStar) {
    this.rootView = rootView;
    this.ainoteGuideStepFirstImg = ainoteGuideStepFirstImg;
    this.ainoteGuideStepOne1 = ainoteGuideStepOne1;
    this.ainoteGuideStepOne2 = ainoteGuideStepOne2;
    this.ainoteGuideStepOne3 = ainoteGuideStepOne3;
    this.ainoteGuideStepOne4 = ainoteGuideStepOne4;
    this.ainoteGuideStepOneCl = ainoteGuideStepOneCl;
    this.ainoteGuideStepOneFinger = ainoteGuideStepOneFinger;
    this.ainoteGuideStepOneStar = ainoteGuideStepOneStar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonAinoteGuideFirstStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonAinoteGuideFirstStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater; the view is added below instead, so
    // passing true with a null parent throws.
    View root = inflater.inflate(R.layout.common_ainote_guide_first_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonAinoteGuideFirstStepBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Labeled block: each failed lookup breaks out to the code after the block, which reports the
    // id that failed; success returns from inside it.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that was not found;
      // for example, if ainoteGuideStepOne3 is absent, the first three lookups pass and the error
      // names ainoteGuideStepOne3.
      id = R.id.ainoteGuideStepFirstImg;
      // findChildViewById searches the views beneath rootView and returns null when nothing has
      // this id.
      ImageView ainoteGuideStepFirstImg = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepFirstImg == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOne1;
      TextView ainoteGuideStepOne1 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOne1 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOne2;
      ImageView ainoteGuideStepOne2 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOne2 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOne3;
      TextView ainoteGuideStepOne3 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOne3 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOne4;
      TextView ainoteGuideStepOne4 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOne4 == null) {
        break missingId;
      }

      // The ConstraintLayout is required like the other views, even though its children are bound
      // as separate fields.
      id = R.id.ainoteGuideStepOneCl;
      ConstraintLayout ainoteGuideStepOneCl = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOneCl == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOneFinger;
      ImageView ainoteGuideStepOneFinger = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOneFinger == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepOneStar;
      ImageView ainoteGuideStepOneStar = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepOneStar == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; casting the root throws
      // ClassCastException if the layout root is not a RelativeLayout.
      return new CommonAinoteGuideFirstStepBinding((RelativeLayout) rootView,
          ainoteGuideStepFirstImg, ainoteGuideStepOne1, ainoteGuideStepOne2, ainoteGuideStepOne3,
          ainoteGuideStepOne4, ainoteGuideStepOneCl, ainoteGuideStepOneFinger,
          ainoteGuideStepOneStar);
    }
    // getResourceName turns the int id into its package:type/name form so the message shows which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always fails the whole bind; no partly filled binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
