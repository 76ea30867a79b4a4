/*
 * Binds the views of the workbench_dialog_fragment_meeting_calendar layout to typed fields.
 * inflate builds the view tree and hands it to bind, which looks up each required child by ID. A
 * binding is built only when every lookup succeeds. The root itself must be a RelativeLayout, and
 * it is exposed both through getRoot and as meetingCalendarLayout. The first lookup that fails
 * stops binding and throws with the resource name of the missing ID.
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
import com.haibin.calendarview.CalendarView;

public final class WorkbenchDialogFragmentMeetingCalendarBinding implements ViewBinding {
  /**
   * Same object as meetingCalendarLayout, because bind passes the root view for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CalendarView meetingCalendarCalendarView;

  @NonNull
  public final TextView meetingCalendarConfirmBtn;

  @NonNull
  public final RelativeLayout meetingCalendarContainer;

  @NonNull
  public final View meetingCalendarDivider;

  @NonNull
  public final RelativeLayout meetingCalendarLayout;

  @NonNull
  public final TextView meetingCalendarResetBtn;

  @NonNull
  public final TextView meetingCalendarYearTv;

  /**
   * Private, so bind is the only way to get an instance, and every field it receives has already
   * been checked as non-null.
   */
  private WorkbenchDialogFragmentMeetingCalendarBinding(@NonNull RelativeLayout rootView,
      @NonNull CalendarView meetingCalendarCalendarView,
      @NonNull TextView meetingCalendarConfirmBtn,
      @NonNull RelativeLayout meetingCalendarContainer, @NonNull View meetingCalendarDivider,
      @NonNull RelativeLayout meetingCalendarLayout, @NonNull TextView meetingCalendarResetBtn,
      @NonNull TextView meetingCalendarYearTv) {
    this.rootView = rootView;
    this.meetingCalendarCalendarView = meetingCalendarCalendarView;
    this.meetingCalendarConfirmBtn = meetingCalendarConfirmBtn;
    this.meetingCalendarContainer = meetingCalendarContainer;
    this.meetingCalendarDivider = meetingCalendarDivider;
    this.meetingCalendarLayout = meetingCalendarLayout;
    this.meetingCalendarResetBtn = meetingCalendarResetBtn;
    this.meetingCalendarYearTv = meetingCalendarYearTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkbenchDialogFragmentMeetingCalendarBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent and attaches nothing, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkbenchDialogFragmentMeetingCalendarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached and added afterward, so root is the layout's own root
    // rather than the parent. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.workbench_dialog_fragment_meeting_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkbenchDialogFragmentMeetingCalendarBinding bind(@NonNull View rootView) {
    // id always holds the last ID looked up, so after a break it names the view that was missing.
    int id;
    // Any null lookup breaks out to the throw below. Reaching the return means all six children
    // were found.
    missingId: {
      id = R.id.meeting_calendar_calendarView;
      CalendarView meetingCalendarCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarCalendarView == null) {
        break missingId;
      }

      id = R.id.meeting_calendar_confirm_btn;
      TextView meetingCalendarConfirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarConfirmBtn == null) {
        break missingId;
      }

      id = R.id.meeting_calendar_container;
      RelativeLayout meetingCalendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarContainer == null) {
        break missingId;
      }

      id = R.id.meeting_calendar_divider;
      View meetingCalendarDivider = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarDivider == null) {
        break missingId;
      }

      // The root view itself serves as meeting_calendar_layout, so it is cast rather than looked
      // up. A root of another type throws ClassCastException here.
      RelativeLayout meetingCalendarLayout = (RelativeLayout) rootView;

      id = R.id.meeting_calendar_reset_btn;
      TextView meetingCalendarResetBtn = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarResetBtn == null) {
        break missingId;
      }

      id = R.id.meeting_calendar_year_tv;
      TextView meetingCalendarYearTv = ViewBindings.findChildViewById(rootView, id);
      if (meetingCalendarYearTv == null) {
        break missingId;
      }

      return new WorkbenchDialogFragmentMeetingCalendarBinding((RelativeLayout) rootView,
          meetingCalendarCalendarView, meetingCalendarConfirmBtn, meetingCalendarContainer,
          meetingCalendarDivider, meetingCalendarLayout, meetingCalendarResetBtn,
          meetingCalendarYearTv);
    }
    // getResourceName turns the numeric ID into its readable package:type/name form for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
