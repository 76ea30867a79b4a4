/*
 * Chat list view holder that shows a collected emoticon image from an EmoticonAttachment.
 * inflateContentView decides whether the bubble gets padding and a background and stores that
 * choice in ispadding. leftBackground and rightBackground later read that flag, so inflation must
 * run first. bindContentView sizes the image from its stored width and height, then loads it
 * through Glide while a progress bar is shown. A click opens the picture viewer unless the item is
 * marked as not openable.
 */
package com.netease.nim.demo.session.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem;
import com.ixtavan.tata.message.widget.imageView.GlideImageView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.ui.imageview.MsgThumbImageView;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderEmoticon extends MsgViewHolderBase {

  private static final String TAG = "MsgViewHolderEmoticon";

  private GlideImageView thumbnail;

  private ProgressBar progressBars;


  /**
   * Set in inflateContentView; false means no padding and no bubble background.
   */
  private boolean ispadding = false;


  public MsgViewHolderEmoticon(BaseMultiItemFetchLoadAdapter adapter) {
    super(adapter);
  }

  @Override
  public int getContentResId() {
    return R.layout.nim_message_item_collect_emoticon;
  }

  @Override
  public void inflateContentView() {
    thumbnail = (GlideImageView) findViewById(R.id.thumbnail);
    progressBars = (ProgressBar) findViewById(R.id.message_item_thumb_progress_bar);
    // thread replies without quick comments are shown without padding and bubble
  ispadding = !message.isThread() ||  MessageHelper.isHasQuickCommentData(message);
    // When padded, the container gets 12dp on every side; otherwise padding is cleared to zero.
    if (ispadding) {
      int pandding = ScreenUtil.dip2px(12);
      contentContainer.setPadding(pandding, pandding, pandding, pandding);
    } else {
      contentContainer.setPadding(0, 0, 0, 0);
    }


  }

  @Override
  public void bindContentView() {
    final EmoticonAttachment attachment = (EmoticonAttachment) message.getAttachment();
    // A message without an attachment or emoticon info returns without resizing or loading the
    // image view.
    if (attachment == null) {
      return;
    }
    CollectionEmoticonItem info = attachment.getCollectionEmoticonInfo();
    if (info == null) {
      return;
    }
    int originWidth = info.getWidth();
    int originHeight = info.getHeight();

    ViewGroup.LayoutParams params = thumbnail.getLayoutParams();
    // Fits the original size into display bounds using 150 and 30 as the limits passed to
    // ImageUtil.
    ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(originWidth, originHeight, 150, 30);
    // Small square images are forced to 100x100. For example, a 64x64 emoticon shows at 100dp
    // square instead of its computed size.
    if (originHeight == originWidth && originHeight < 100) {
      imageSize.width = 100;
      imageSize.height = 100;
    }
    // The computed sizes are treated as dp and converted to pixels before they are applied.
    params.width = ScreenUtil.dip2px(imageSize.width);
    params.height = ScreenUtil.dip2px(imageSize.height);

    thumbnail.setLayoutParams(params);

    // GIFs load from the original URL and other formats from getUrl(). The progress bar shows
    // before the request and hides on both success and failure. Returning false leaves Glide's
    // normal target handling in place.
    thumbnail.loadImage(ImageUtil.isGif(info.getExtension()) ? info.getOriginalUrl() : info.getUrl(), info.getExtension(), GlideUtils.COMMON_FAILED, R.drawable.nim_message_item_round_bg, new MsgThumbImageView.GlideRequestListener() {
      @Override
      public void onBeforeLoad() {
        progressBars.setVisibility(View.VISIBLE);
      }

      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        progressBars.setVisibility(View.GONE);
        return false;
      }

      @Override
      public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        progressBars.setVisibility(View.GONE);
        return false;
      }

    });
  }

  @Override
  public void onItemClick() {
    // Opening is gated by canOpen, so a missing piece or a "false" flag makes a click do nothing.
    if (canOpen()) {
      WatchMessagePictureActivity.start(context, message);
    }
  }

  /**
   * Checks, in order, the message, its attachment, the emoticon info and then the canOpen flag.
   * Each failed check logs and returns false.
   */
  private boolean canOpen() {
    if (message == null) {
      Blog.d(TAG, "onItemClick:message == null");
      return false;
    }
    EmoticonAttachment attachment = (EmoticonAttachment) message.getAttachment();
    if (attachment == null) {
      Blog.d(TAG, "onItemClick:attachment == null");
      return false;
    }
    if (attachment.getCollectionEmoticonInfo() == null) {
      Blog.d(TAG, "onItemClick:getCollectionEmoticonInfo == null");
      return false;
    }
    // Only the exact string "false" blocks opening; null or any other value allows it.
    if ("false".equals(attachment.getCollectionEmoticonInfo().getCanOpen())) {
      Blog.d(TAG, "getCanOpen:false");
      return false;
    }
    return true;
  }


  @Override
  protected int leftBackground() {
    // Returns the common bubble background from the UIKit options only when padding is on,
    // otherwise 0.
    if (ispadding) {
      return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }
    return 0;

  }

  @Override
  protected int rightBackground() {
    // Same rule as leftBackground, using the right-side common background.
    if (ispadding) {
      return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }
    return 0;
  }
}
