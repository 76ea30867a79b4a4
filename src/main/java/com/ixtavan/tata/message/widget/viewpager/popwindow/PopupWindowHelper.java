/*
 * Shows a long-press popup beside an anchor view for a chat message, in one of two modes: a
 * default menu with a grid of action items and quick-reaction icons, or a grid of more reaction
 * entries. Callers set the anchor, message, item data and listeners, then call a show method. That
 * method inflates content into the single root view, then initPopupWindow measures it, places it
 * above or below the anchor and shows it. A fresh show first appears invisibly; a posted second
 * pass re-measures, updates the window and places the arrow. While shown, a revoke observer hides
 * the popup if the selected message is revoked.
 */
package com.ixtavan.tata.message.widget.viewpager.popwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.widget.VerticalGridView;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.lihang.ShadowLayout;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentDataManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowHelper {
    private final String TAG = "PopupWindowHelper";
    /**
     * Tracks which content is shown; the more button reads it to choose between opening the more
     * grid and closing, and to pick its icon.
     */
    private enum DIALOG_MODE {
        DEF, MORE
    }

    private final Context mContext;

    private DIALOG_MODE dialog_mode = DIALOG_MODE.DEF;
    private PopupWindow mPopupWindow;
    /**
     * Inflated once in the constructor and reused by both modes; each show replaces its inner
     * content rather than inflating a new root.
     */
    private final View rootView;
    private View mAnchorView;
    private List<GridViewItem> mItemData;
    private AdapterView.OnItemClickListener mItemClickListener;
    private View.OnClickListener emoticonClickListener;
    /**
     * Read only when a new PopupWindow is created, so a change takes effect after hide() has
     * dropped the current window.
     */
    private boolean mModal;
    private IMMessage selectedMessage;
    private boolean isShowArrow = true;

    public PopupWindowHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.message_long_touch_pop, null);
        // Refreshes the shared screen size that the placement math in initPopupWindow relies on.
        ViewUtils.setHeightWidth();
    }

    public void setShowArrow(boolean showArrow) {
        isShowArrow = showArrow;
    }

    public void setEmoticonClickListener(View.OnClickListener clickListener) {
        emoticonClickListener = clickListener;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
    }

    public void setAnchorView(View anchorView) {
        mAnchorView = anchorView;
    }

    public void setIMMessage(IMMessage message) {
        selectedMessage = message;
    }

    public void setItemData(List<GridViewItem> data) {
        mItemData = data;
    }

    public void setModal(boolean modal) {
        mModal = modal;
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public void hide() {
        // Dropping the window makes the next show build a new one. The revoke observer is
        // unregistered even when nothing was showing.
        if (isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        registerObservers(false);
    }

    private final MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
    /**
     * Hides the popup when the revoked message has the same UUID as the selected one; a null
     * notification, message or selection is ignored.
     */
    private final Observer<RevokeMsgNotification> revokeMsgNotificationObserver = notification -> {
        if (notification != null && notification.getMessage() != null && selectedMessage != null) {
            if (TextUtils.equals(notification.getMessage().getUuid(), selectedMessage.getUuid())) {
                hide();
            }
        }
    };

    /**
     * Passing true registers the revoke observer with the NIM message service and false
     * unregisters it; shows register it, while hide and dismissal unregister it.
     */
    private void registerObservers(boolean register) {
        service.observeRevokeMessage(revokeMsgNotificationObserver, register);
    }

    public void showMessageEventPopupWindow(boolean showReply) {
        // Both an anchor and a selected message are required, otherwise this logs and returns
        // without showing; showReply decides whether the reply row stays.
        if (mAnchorView == null) {
            Blog.i(TAG, "error,PopupWindow show location view can  not be null");
            return;
        }
        if (selectedMessage == null) {
            Blog.i(TAG, "error,selectedMessage == null");
            return;
        }
        // Set before the content is built because initListener picks the more button's icon from
        // it.
        dialog_mode = DIALOG_MODE.DEF;
        //定位资源和内容
        initMessageView(showReply);

        //定位资源和内容
        initPopupWindow();

        registerObservers(true);
    }

    public void showMoreEventPopupWindow() {
        // Only an anchor is required. When reached from the more button while the default popup is
        // up, the existing window is reused and updated in place.
        if (mAnchorView == null) {
            Blog.i(TAG, "error,PopupWindow show location view can  not be null");
            return;
        }
        dialog_mode = DIALOG_MODE.MORE;
        //定位资源和内容
        initMoreView();
        //定位资源和内容
        initPopupWindow();

        registerObservers(true);
    }

    private void initPopupWindow() {

        //测量 弹出窗体大小
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popWindowWidth = rootView.getMeasuredWidth();
        int popWindowHeight = rootView.getMeasuredHeight();

        //初始化 PopupWindow
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(rootView, popWindowWidth, popWindowHeight);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(mModal);
            // An empty BitmapDrawable gives the window a background without drawing anything.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
            // A dismissal, such as one from an outside touch, also unregisters the revoke
            // observer.
            mPopupWindow.setOnDismissListener(() -> registerObservers(false));
        }

        //定位
        Rect rect = ViewUtils.locateView(mAnchorView);
        // Default is centered on screen, e.g. screen 1080 and popup 600 give 240.
        int left = (ViewUtils.mDeviceWidth - popWindowWidth) / 2;
        // For an anchor narrower than half the screen the popup is pulled toward it. Anchor
        // 100..400 on the left half gives min(100, 240) = 100, aligning left edges. Anchor
        // 700..1000 on the right gives max(1000, 840) - 600 = 400, aligning right edges. A
        // zero-width anchor divides to infinity and also takes this branch.
        if (ViewUtils.mDeviceWidth * 1.0 / rect.width() > 2) {
            if (isLocationOnScreenLeft(rect)) {
                left = Math.min(rect.left, left);
            } else {
                left = Math.max(rect.right, left + popWindowWidth) - popWindowWidth;
            }
        }

        // The popup goes above the anchor when more room is left above than below. With screen
        // height 2000, popup 300 and anchor 1500..1700, the comparison is 1200 against 0, so top =
        // 1200. isBottom then means the arrow sits on the popup's bottom edge.
        boolean isBottom = rect.top - popWindowHeight > ViewUtils.mDeviceHeight - (rect.bottom + popWindowHeight);
        int top = isBottom ? rect.top - popWindowHeight : rect.bottom;
        Blog.i(TAG, "isBottom:" + isBottom + ",left:" + left + ",top:" + top + ",width:" + popWindowWidth + ",height:" + popWindowHeight);

        // A fresh show runs this method twice. The first pass shows the window invisibly; the
        // posted second pass finds it showing, updates size and position from the laid-out content
        // and reveals it.
        if (mPopupWindow.isShowing()) {
            Blog.i(TAG, "update");
            mPopupWindow.update(left, top, popWindowWidth, popWindowHeight);
            //位置变了
            rootView.post(() -> {
                rootView.setVisibility(View.VISIBLE);
                if (isShowArrow) {
                    autoAdjustArrowPos(rootView, mAnchorView, isBottom);
                }
            });
        } else {
            Blog.i(TAG, "showAtLocation");
            // Kept invisible until the posted second pass has repositioned it, so the first
            // placement is never seen.
            rootView.setVisibility(View.INVISIBLE);
            mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, left, top);
            final int showLeft = left;
            //回调: 位置变了，大小也变了
            rootView.post(() -> {
                Blog.i(TAG,
                        "onGlobalLayout,left:" + showLeft + ",top:" + top + ",width:" + rootView.getMeasuredWidth() + ",height:" + rootView.getMeasuredHeight());
                // The window is showing by now, so this call takes the update branch.
                initPopupWindow();
            });
        }

    }

    private boolean isLocationOnScreenLeft(Rect rect) {
        // An anchor centered exactly on the screen's middle counts as right.
        int xCenter = (rect.right + rect.left) / 2;
        return xCenter < ViewUtils.mDeviceWidth / 2;
    }

    /**
     * Replaces the shadow container's content with the more-entries grid. A tapped entry's ID goes
     * into the view tag before the emoticon listener runs, then the popup hides. Without an
     * emoticon listener a tap is only tracked.
     */
    private void initMoreView() {
        ViewGroup messageForeground = (ViewGroup) rootView.findViewById(R.id.popRelativeLayout);
        messageForeground.removeAllViews();
        LayoutInflater.from(mContext).inflate(R.layout.message_long_touch_pop_merge_more, messageForeground);
        VerticalGridView gridView = (VerticalGridView) rootView.findViewById(R.id.gridMoreView);
        List<EntryLoader.Entry> entryList = QuickCommentDataManager.getInstance().getDefaultEntries();
        gridView.setAdapter(new PopMoreGridViewAdapter(mContext, entryList));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Tracker.onItemClick(parent, view, position, id);
            Blog.i(TAG, "initMoreView->setOnItemClickListener:" + position);

            if (emoticonClickListener != null) {
                view.setTag(entryList.get(position).ID);
                emoticonClickListener.onClick(view);
                hide();
            }
        });

        initListener();
    }

    private void initMessageView(boolean showReply) {
        // Builds the default menu into the frame layout, with shadow and background colors chosen
        // by dark mode.
        final ViewGroup messageForeground = (ViewGroup) rootView.findViewById(R.id.popFrameLayout);
        final ShadowLayout mShadowLayout = (ShadowLayout) rootView.findViewById(R.id.popRelativeLayout);
        messageForeground.removeAllViews();
        LayoutInflater.from(mContext).inflate(R.layout.message_long_touch_pop_merge, messageForeground);
        if (SkinManager.getInstance().isDarkMode()) {
            mShadowLayout.setmShadowColor(ContextCompat.getColor(mContext, R.color.color_31302F));
            messageForeground.setBackgroundResource(R.drawable.common_input_dialog_bg_dark);
        } else {
            mShadowLayout.setmShadowColor(ContextCompat.getColor(mContext, R.color.color_8E919A_12));
            messageForeground.setBackgroundResource(R.drawable.common_input_dialog_bg);
        }
        LinearLayout replayMsgGroup = (LinearLayout) rootView.findViewById(R.id.replyLinearLayout);
        View middleLineView = rootView.findViewById(R.id.middleLineView);
        VerticalGridView gridView = (VerticalGridView) rootView.findViewById(R.id.gridView);

        // Without a reply row, the row's children are trimmed to the item count and the row
        // collapses to zero height and margins. The grid gets its own margins and the divider is
        // hidden.
        if (!showReply) {
            this.ceilPopupWindowRealWidth(replayMsgGroup);
            RelativeLayout.LayoutParams replayGroupLayoutParams = (RelativeLayout.LayoutParams) replayMsgGroup.getLayoutParams();
            replayGroupLayoutParams.height = 0;
            replayGroupLayoutParams.topMargin = 0;
            replayGroupLayoutParams.bottomMargin = 0;
            replayMsgGroup.setLayoutParams(replayGroupLayoutParams);
            RelativeLayout.LayoutParams gridViewLayoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
            gridViewLayoutParams.topMargin = CommonUtilKt.dp2px(16);
            gridViewLayoutParams.bottomMargin = CommonUtilKt.dp2px(8);
            gridView.setLayoutParams(gridViewLayoutParams);
            middleLineView.setVisibility(View.GONE);
        }
        // mItemData must be set before showing, since copying a null list throws. The column count
        // follows the reply row's child count, so 5 children trimmed for 3 items give 3 columns.
        ArrayList<GridViewItem> gridData = new ArrayList<>(mItemData);
        gridView.setNumColumns(replayMsgGroup.getChildCount());
        PopGridViewAdapter adapter = new PopGridViewAdapter(mContext, gridData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(mItemClickListener);

        //绑定表情点击
        if (showReply) {
            initListener();
        }
    }

    /**
     * 移除多于数据项数量的子 View
     *
     * @param replayChildGroup
     */
    private void ceilPopupWindowRealWidth(LinearLayout replayChildGroup) {
        // Removes from the end so lower indices stay valid; 5 children and 3 items remove index 4,
        // then 3. With at least as many items as children, nothing is removed.
        int count = replayChildGroup.getChildCount();
        int realCount = Math.min(count, mItemData.size());
        for (int n = count - 1; n >= realCount; n--) {
            replayChildGroup.removeViewAt(n);
        }
    }

    private void initListener() {
        // Shared by the five reaction views; only a view carrying a tag is forwarded to the
        // emoticon listener, after which the popup hides.
        final View.OnClickListener listener = view -> {
            Tracker.onClick(view);
            if (view.getTag() != null) {
                Blog.i(TAG, "onClick->tag:" + view.getTag());

                if (emoticonClickListener != null) {
                    emoticonClickListener.onClick(view);
                    hide();
                }
            }
        };

        rootView.findViewById(R.id.fightingImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.roseImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.goodImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.applauseImageView).setOnClickListener(listener);
        rootView.findViewById(R.id.agreeImageView).setOnClickListener(listener);

        View moreView = rootView.findViewById(R.id.moreImageView);
        // From the default popup this switches to the more grid; in more mode it closes the popup.
        moreView.setOnClickListener((View view) -> {
            Tracker.onClick(view);
            if (dialog_mode == DIALOG_MODE.DEF) {
                showMoreEventPopupWindow();
            } else {
                hide();
            }
        });
        ImageView moreIcon = moreView.findViewById(R.id.iv_more_icon);
        moreIcon.setImageResource(
                dialog_mode == DIALOG_MODE.DEF ? R.drawable.message_icon_emoji_more : R.drawable.message_icon_close);
        if (SkinManager.getInstance().isDarkMode()) {
            moreIcon.setColorFilter(ContextCompat.getColor(moreIcon.getContext(), R.color.color_AAAAAB));
        }
    }

    //根据锚点 View 的位置调整箭头的水平位置和显示方向
    private void autoAdjustArrowPos(View rootView, View anchorView, boolean isBottom) {
        // bottom_bar is the arrow under the popup and is shown when the popup sits above the
        // anchor; top_bar is shown otherwise.
        View viewUpArrow = rootView.findViewById(R.id.bottom_bar);
        View viewDownArrow = rootView.findViewById(R.id.top_bar);
        if (SkinManager.getInstance().isDarkMode()) {
            viewDownArrow.setBackgroundResource(R.drawable.message_long_touch_popupwindow_top_bar_dark);
            viewUpArrow.setBackgroundResource(R.drawable.message_long_touch_popupwindow_bottom_bar_dark);
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);

        int rootViewLocationX = location[0];
        anchorView.getLocationOnScreen(location);
        // Centers the arrow on the anchor, relative to the popup. With popup x 100, anchor x 300
        // and width 200, and arrow width 40, this gives 300 - 100 + 100 - 20 = 280. Both arrows
        // use the up arrow's width.
        int arrow_left = location[0] - rootViewLocationX + anchorView.getMeasuredWidth() / 2 - viewUpArrow.getMeasuredWidth() / 2;
        viewDownArrow.setVisibility(isBottom ? View.INVISIBLE : View.VISIBLE);
        viewUpArrow.setVisibility(isBottom ? View.VISIBLE : View.INVISIBLE);
        ((RelativeLayout.LayoutParams) viewUpArrow.getLayoutParams()).leftMargin = arrow_left;
        ((RelativeLayout.LayoutParams) viewDownArrow.getLayoutParams()).leftMargin = arrow_left;
        //调整的话，还需要进行一次 测量
        rootView.requestLayout();
    }
}
