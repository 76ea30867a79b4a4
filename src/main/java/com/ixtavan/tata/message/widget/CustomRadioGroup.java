/*
 * A RelativeLayout whose RadioButton children behave as one radio group, so buttons can be placed
 * freely instead of in a line. Each direct RadioButton child gets an id and the shared
 * CheckedStateTracker when it is added. When a button becomes checked, the tracker unchecks the
 * recorded one, and setCheckedId stores the new id and tells the listener.
 * mProtectFromCheckedChange is raised around the group's own unchecking so the tracker ignores
 * those events. Buttons nested inside other layouts are not tracked, because the hierarchy
 * listener requires this group as their direct parent.
 */
package com.ixtavan.tata.message.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.bytedance.applog.tracker.Tracker;

public class CustomRadioGroup extends RelativeLayout {
    // holds the checked id; the selection is empty by default
    private int mCheckedId = -1;

    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
    // when true, CheckedStateTracker discards events
    private boolean mProtectFromCheckedChange = false;
    private CustomRadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Installed as the real hierarchy listener in init. The public setter only stores an outside
     * listener inside it, so both run.
     */
    private CustomRadioGroup.PassThroughHierarchyChangeListener mPassThroughListener;

    public CustomRadioGroup(Context context) {
        super(context);
        this.init();
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        this.mChildOnCheckedChangeListener = new CustomRadioGroup.CheckedStateTracker();
        this.mPassThroughListener = new CustomRadioGroup.PassThroughHierarchyChangeListener();
        // Must call super here: this class's own setOnHierarchyChangeListener only stores a
        // delegate and would never install the pass-through listener.
        super.setOnHierarchyChangeListener(this.mPassThroughListener);
    }

    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        this.mPassThroughListener.mOnHierarchyChangeListener = listener;
    }

    /**
     * A button found checked while being added during inflation is checked again with the tracker
     * muted, and then the listener is told the id.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(this.mCheckedId != -1) {
            this.mProtectFromCheckedChange = true;
            this.setCheckedStateForView(this.mCheckedId, true);
            this.mProtectFromCheckedChange = false;
            this.setCheckedId(this.mCheckedId);
        }

    }

    /**
     * A child that is already checked when added takes over the selection. The old button is
     * unchecked with the tracker muted, then the new id is recorded before the child is attached.
     */
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if(child instanceof RadioButton) {
            RadioButton button = (RadioButton)child;
            if(button.isChecked()) {
                this.mProtectFromCheckedChange = true;
                if(this.mCheckedId != -1) {
                    this.setCheckedStateForView(this.mCheckedId, false);
                }

                this.mProtectFromCheckedChange = false;
                this.setCheckedId(button.getId());
            }
        }

        super.addView(child, index, params);
    }

    /**
     * Passing -1 clears the selection, and passing the id already checked does nothing. Otherwise
     * the old button is unchecked, the new one is checked and its id is recorded.
     */
    public void check(int id) {
        if(id == -1 || id != this.mCheckedId) {
            if(this.mCheckedId != -1) {
                this.setCheckedStateForView(this.mCheckedId, false);
            }

            if(id != -1) {
                this.setCheckedStateForView(id, true);
            }

            this.setCheckedId(id);
        }

    }

    /**
     * The single place where mCheckedId changes and the listener is told. Muting the tracker is
     * left to callers.
     */
    private void setCheckedId(int id) {
        this.mCheckedId = id;
        if(this.mOnCheckedChangeListener != null) {
            this.mOnCheckedChangeListener.onCheckedChanged(this, this.mCheckedId);
        }

    }

    /**
     * Searches the whole subtree for the id. An id that is missing or not a RadioButton is
     * ignored.
     */
    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = this.findViewById(viewId);
        if(checkedView != null && checkedView instanceof RadioButton) {
            ((RadioButton)checkedView).setChecked(checked);
        }

    }

    public int getCheckedRadioButtonId() {
        return this.mCheckedId;
    }

    public void clearCheck() {
        this.check(-1);
    }

    public void setOnCheckedChangeListener(CustomRadioGroup.OnCheckedChangeListener listener) {
        this.mOnCheckedChangeListener = listener;
    }

    public RelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new CustomRadioGroup.LayoutParams(this.getContext(), attrs);
    }

    /**
     * Params of any other class fail this check, so ViewGroup converts them through
     * generateLayoutParams when a child is added.
     */
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof CustomRadioGroup.LayoutParams;
    }

    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new LinearLayout.LayoutParams(-2, -2);
    }

    public CharSequence getAccessibilityClassName() {
        return CustomRadioGroup.class.getName();
    }

    /**
     * Set on each direct RadioButton child. A change made while the group's flag is up goes only
     * to Tracker. Otherwise the previous button is unchecked under the flag, and the changed
     * button's id becomes the checked id.
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        private CheckedStateTracker() {
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs before the flag test, so Tracker sees every change, including the group's own.
            Tracker.onCheckedChanged(buttonView, isChecked);
            if(CustomRadioGroup.this.mProtectFromCheckedChange) {
                return;
            }

            CustomRadioGroup.this.mProtectFromCheckedChange = true;
            if(CustomRadioGroup.this.mCheckedId != -1) {
                CustomRadioGroup.this.setCheckedStateForView(CustomRadioGroup.this.mCheckedId, false);
            }

            CustomRadioGroup.this.mProtectFromCheckedChange = false;
            int id = buttonView.getId();
            CustomRadioGroup.this.setCheckedId(id);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomRadioGroup group, int checkedId);
    }

    /**
     * Wraps any listener given through setOnHierarchyChangeListener. It attaches the tracker to
     * RadioButton children when they are added and detaches it when they are removed, then
     * forwards each event.
     */
    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        private PassThroughHierarchyChangeListener() {
        }

        public void onChildViewAdded(View parent, View child) {
            if(parent == CustomRadioGroup.this && child instanceof RadioButton) {
                // The selection is stored and looked up by id, so a button without one gets a
                // generated id.
                if(child.getId() == -1) {
                    child.setId(View.generateViewId());
                }

                ((RadioButton)child).setOnCheckedChangeListener(CustomRadioGroup.this.mChildOnCheckedChangeListener);
            }

            if(this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }

        }

        public void onChildViewRemoved(View parent, View child) {
            if(parent == CustomRadioGroup.this && child instanceof RadioButton) {
                ((RadioButton)child).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)null);
            }

            if(this.mOnHierarchyChangeListener != null) {
                this.mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }

        }
    }

    /**
     * RelativeLayout params that fall back to wrap content (-2) when layout_width or layout_height
     * is missing from XML.
     */
    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(int w, int h, float initWeight) {
            super(w, h);
        }

        public LayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if(a.hasValue(widthAttr)) {
                this.width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                this.width = -2;
            }

            if(a.hasValue(heightAttr)) {
                this.height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                this.height = -2;
            }

        }
    }
}
