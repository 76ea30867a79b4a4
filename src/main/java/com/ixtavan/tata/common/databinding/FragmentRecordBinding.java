/*
 * Binds a recording layout: a ConstraintLayout root with two ConstraintLayout Groups, six
 * ImageViews, a RecordingProgressView and four TextViews. The inflate overloads build the view
 * tree and call bind, which resolves the thirteen children by their snake_case ids into camelCase
 * fields in one fixed order. A returned binding has every field set; the first missing id instead
 * ends bind with a NullPointerException naming it. The fields are references only, so callers keep
 * all visibility, text and animation state in the views themselves.
 */
package com.ixtavan.tata.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtavan.tata.common.R;
import com.ixtavan.tata.common.view.RecordingProgressView;

public final class FragmentRecordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group; setting its visibility changes the visibility of every view it
   * references, which lets a caller show or hide related controls with one call.
   */
  @NonNull
  public final Group groupMoreOperation;

  /**
   * Bound from id group_recoding_anim, so the field name keeps that spelling; renaming the id in
   * the layout changes the field name too.
   */
  @NonNull
  public final Group groupRecodingAnim;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivComplete;

  @NonNull
  public final ImageView ivOperation;

  @NonNull
  public final ImageView ivRecordingAnimLeft;

  @NonNull
  public final ImageView ivRecordingAnimRight;

  @NonNull
  public final ImageView ivRemove;

  /**
   * Typed as the project's own RecordingProgressView, so the layout must declare that exact class
   * at this id for bind to return it.
   */
  @NonNull
  public final RecordingProgressView recordingProgressView;

  @NonNull
  public final TextView tvComplete;

  @NonNull
  public final TextView tvOperation;

  /**
   * Bound from id tv_record_time.
   */
  @NonNull
  public final TextView tvRecordTime;

  @NonNull
  public final TextView tvRemove;

  /**
   * Parameters follow the same order as the lookups in bind, so adding a view means changing the
   * field, this constructor and the call in bind together.
   */
  private FragmentRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group groupMoreOperation, @NonNull Group groupRecodingAnim,
      @NonNull ImageView ivClose, @NonNull ImageView ivComplete, @NonNull ImageView ivOperation,
      @NonNull ImageView ivRecordingAnimLeft, @NonNull ImageView ivRecordingAnimRight,
      @NonNull ImageView ivRemove, @NonNull RecordingProgressView recordingProgressView,
      @NonNull TextView tvComplete, @NonNull TextView tvOperation, @NonNull TextView tvRecordTime,
      @NonNull TextView tvRemove) {
    this.rootView = rootView;
    this.groupMoreOperation = groupMoreOperation;
    this.groupRecodingAnim = groupRecodingAnim;
    this.ivClose = ivClose;
    this.ivComplete = ivComplete;
    this.ivOperation = ivOperation;
    this.ivRecordingAnimLeft = ivRecordingAnimLeft;
    this.ivRecordingAnimRight = ivRecordingAnimRight;
    this.ivRemove = ivRemove;
    this.recordingProgressView = recordingProgressView;
    this.tvComplete = tvComplete;
    this.tvOperation = tvOperation;
    this.tvRecordTime = tvRecordTime;
    this.tvRemove = tvRemove;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; the root is added to parent below when
    // attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecordBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Thirteen lookups run in the order shown, each storing its id first; for example, if
    // iv_remove is absent, the seven views before it are found, id is left at R.id.iv_remove, and
    // the six views after it are never looked up.
    missingId: {
      id = R.id.group_more_operation;
      Group groupMoreOperation = ViewBindings.findChildViewById(rootView, id);
      if (groupMoreOperation == null) {
        break missingId;
      }

      id = R.id.group_recoding_anim;
      Group groupRecodingAnim = ViewBindings.findChildViewById(rootView, id);
      if (groupRecodingAnim == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_complete;
      ImageView ivComplete = ViewBindings.findChildViewById(rootView, id);
      if (ivComplete == null) {
        break missingId;
      }

      id = R.id.iv_operation;
      ImageView ivOperation = ViewBindings.findChildViewById(rootView, id);
      if (ivOperation == null) {
        break missingId;
      }

      id = R.id.iv_recording_anim_left;
      ImageView ivRecordingAnimLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingAnimLeft == null) {
        break missingId;
      }

      id = R.id.iv_recording_anim_right;
      ImageView ivRecordingAnimRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingAnimRight == null) {
        break missingId;
      }

      id = R.id.iv_remove;
      ImageView ivRemove = ViewBindings.findChildViewById(rootView, id);
      if (ivRemove == null) {
        break missingId;
      }

      id = R.id.recordingProgressView;
      // The found view is returned as a RecordingProgressView, so a view of another class at this
      // id fails with ClassCastException, not with the missing-view exception.
      RecordingProgressView recordingProgressView = ViewBindings.findChildViewById(rootView, id);
      if (recordingProgressView == null) {
        break missingId;
      }

      id = R.id.tv_complete;
      TextView tvComplete = ViewBindings.findChildViewById(rootView, id);
      if (tvComplete == null) {
        break missingId;
      }

      id = R.id.tv_operation;
      TextView tvOperation = ViewBindings.findChildViewById(rootView, id);
      if (tvOperation == null) {
        break missingId;
      }

      id = R.id.tv_record_time;
      TextView tvRecordTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordTime == null) {
        break missingId;
      }

      id = R.id.tv_remove;
      TextView tvRemove = ViewBindings.findChildViewById(rootView, id);
      if (tvRemove == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only after all thirteen children are found, so a wrong
      // root type shows up only once every id is present.
      return new FragmentRecordBinding((ConstraintLayout) rootView, groupMoreOperation,
          groupRecodingAnim, ivClose, ivComplete, ivOperation, ivRecordingAnimLeft,
          ivRecordingAnimRight, ivRemove, recordingProgressView, tvComplete, tvOperation,
          tvRecordTime, tvRemove);
    }
    // Resolves the id left in id to its full resource name, so the exception message ends in id/
    // followed by the layout's snake_case id, such as id/iv_remove.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
