/*
 * Abstract base for link-style message view holders. It inflates a shared link layout, looks up
 * the title, summary, icon and source views for subclasses to fill in bindContentView, and sets
 * the content container's margins. The isPadding flag chosen during inflation also decides the
 * left and right bubble backgrounds, so those should be read after inflateContentView.
 */
package com.netease.nim.demo.session.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public abstract class MsgViewHolderLinkBase extends MsgViewHolderBase {
  public MsgViewHolderLinkBase(
      BaseMultiItemFetchLoadAdapter adapter) {
    super(adapter);
  }

  protected TextView titleTv;
  protected TextView summaryTv;
  protected ImageView icon;

  protected ImageView sourceIcon;
  protected TextView sourceDesc;

  /**
   * Computed in inflateContentView from the message's thread state and whether it has quick
   * comments.
   */
  protected boolean isPadding = false;

  @Override
  public int getContentResId() {
    return R.layout.nim_message_item_link;
  }

  @Override
  public void inflateContentView() {
    titleTv = (TextView) view.findViewById(R.id.message_item_link_title);
    summaryTv = (TextView) view.findViewById(R.id.message_item_link_summary);
    icon = (ImageView) view.findViewById(R.id.message_item_link_icon);
    sourceIcon = (ImageView) view.findViewById(R.id.message_item_link_source_icon);
    sourceDesc = (TextView) view.findViewById(R.id.message_item_link_source_desc);

    // thread replies without quick comments are shown without margins and bubble
    isPadding =  !message.isThread() ||  MessageHelper.isHasQuickCommentData(message);

    // The cast requires the container's parent to be a LinearLayout; null layout params skip the
    // margin change entirely.
    LinearLayout.LayoutParams pandding = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
    if (pandding != null) {
      if (isPadding) {
        // Uses a 12dp margin on each side when the bubble is shown, and zero margins otherwise.
        int margin = ScreenUtil.dip2px(12);
        pandding.setMargins(margin, margin, margin, margin);
      } else {
        pandding.setMargins(0, 0, 0, 0);
      }
    }

    // This background is set regardless of isPadding; the bubble backgrounds come separately from
    // leftBackground and rightBackground.
    contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
  }

  /**
   * Subclasses fill the views found in inflateContentView with the link's data.
   */
  @Override
  public abstract void bindContentView();
  @Override
  protected int leftBackground() {
    // Uses the common bubble background only when padded, otherwise 0; rightBackground follows the
    // same rule.
    if (isPadding) {
      return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }
    return 0;
  }

  @Override
  protected int rightBackground() {
    if (isPadding) {
      return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }
    return 0;
  }
}
