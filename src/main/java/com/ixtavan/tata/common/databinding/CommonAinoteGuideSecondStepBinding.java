/*
 * Binds the common_ainote_guide_second_step layout: a RelativeLayout root and seven required
 * children, four ImageViews, two TextViews and a ConstraintLayout. inflate creates the tree and
 * passes it to bind, which fetches each child by id in the order declared and aborts on the first
 * gap with an error naming that id. Callers then use the public final fields instead of searching
 * the tree again.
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

public final class CommonAinoteGuideSecondStepBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView ainoteGuideStepSecond1;

  @NonNull
  public final ImageView ainoteGuideStepSecond2;

  @NonNull
  public final TextView ainoteGuideStepSecond3;

  @NonNull
  public final ConstraintLayout ainoteGuideStepSecondCl;

  @NonNull
  public final ImageView ainoteGuideStepSecondFinger;

  @NonNull
  public final ImageView ainoteGuideStepSecondImg;

  @NonNull
  public final ImageView ainoteGuideStepSecondStar;

  /**
   * Only bind calls this, after checking that each of the seven children exists.
   */
  private CommonAinoteGuideSecondStepBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView ainoteGuideStepSecond1, @NonNull ImageView ainoteGuideStepSecond2,
      @NonNull TextView ainoteGuideStepSecond3, @NonNull ConstraintLayout ainoteGuideStepSecondCl,
      @NonNull ImageView ainoteGuideStepSecondFinger, @NonNull ImageView ainoteGuideStepSecondImg,
      @NonNull ImageView ainoteGuideStepSecondStar) {
    this.rootView = rootView;
    this.ainoteGuideStepSecond1 = ainoteGuideStepSecond1;
    this.ainoteGuideStepSecond2 = ainoteGuideStepSecond2;
    this.ainoteGuideStepSecond3 = ainoteGuideStepSecond3;
    this.ainoteGuideStepSecondCl = ainoteGuideStepSecondCl;
    this.ainoteGuideStepSecondFinger = ainoteGuideStepSecondFinger;
    this.ainoteGuideStepSecondImg = ainoteGuideStepSecondImg;
    this.ainoteGuideStepSecondStar = ainoteGuideStepSecondStar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonAinoteGuideSecondStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies layout params and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonAinoteGuideSecondStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below rather than by the inflater; attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.common_ainote_guide_second_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonAinoteGuideSecondStepBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break from this block means a lookup returned null; the code after it then raises the
    // error.
    missingId: {
      // Each step first records its id, so a later break knows which one failed; if
      // ainoteGuideStepSecondFinger is missing, the four lookups before it succeed and the message
      // names ainoteGuideStepSecondFinger.
      id = R.id.ainoteGuideStepSecond1;
      TextView ainoteGuideStepSecond1 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecond1 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecond2;
      ImageView ainoteGuideStepSecond2 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecond2 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecond3;
      TextView ainoteGuideStepSecond3 = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecond3 == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecondCl;
      // The container is a required child too; its absence stops binding just like a missing
      // image.
      ConstraintLayout ainoteGuideStepSecondCl = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecondCl == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecondFinger;
      ImageView ainoteGuideStepSecondFinger = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecondFinger == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecondImg;
      ImageView ainoteGuideStepSecondImg = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecondImg == null) {
        break missingId;
      }

      id = R.id.ainoteGuideStepSecondStar;
      ImageView ainoteGuideStepSecondStar = ViewBindings.findChildViewById(rootView, id);
      if (ainoteGuideStepSecondStar == null) {
        break missingId;
      }

      // All seven views were found; the root cast throws ClassCastException if the layout root is
      // not a RelativeLayout.
      return new CommonAinoteGuideSecondStepBinding((RelativeLayout) rootView,
          ainoteGuideStepSecond1, ainoteGuideStepSecond2, ainoteGuideStepSecond3,
          ainoteGuideStepSecondCl, ainoteGuideStepSecondFinger, ainoteGuideStepSecondImg,
          ainoteGuideStepSecondStar);
    }
    // Converts the numeric id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // The failed lookup becomes a NullPointerException, and no binding is built.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
