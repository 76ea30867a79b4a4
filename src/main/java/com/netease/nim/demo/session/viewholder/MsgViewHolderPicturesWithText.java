/*
 * Shows a chat message whose attachment holds an optional text body and a list of pictures, with
 * the text in a TextView and the pictures in a vertical grid RecyclerView. inflateContentView
 * reads the attachment, registers this holder as its change observer and sizes the grid.
 * bindContentView must run after it, because it uses the cached attachment and image list to fill
 * the text and build the picture adapter. The attachment later calls onChanged to redraw the grid,
 * and the adapter reports taps through onPicturesClick and onPicturesLongClick.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.netease.nim.demo.session.adapter.PicturesWithTextMessageAdapter;
import com.netease.nim.demo.session.extension.DataChangedObserver;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.zoom.MessageZoomCopyActivity;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import java.util.ArrayList;

public class MsgViewHolderPicturesWithText extends MsgViewHolderBase implements DataChangedObserver,
        PicturesWithTextMessageAdapter.OnPicturesClickListener {

    private PicturesWithTextAttachment picturesWithTextAttachment;

    private PicturesWithTextMessageAdapter adapter;

    private RecyclerView picturesRecyclerView;

    private TextView inputTextTV;

    /**
     * Only a starting value, because inflateContentView recomputes it each time a view is
     * inflated.
     */
    private int spanCount = 3;

    private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> imagesArrayList;
    /**
     * 是否有快捷消息或者是归属于回复消息的消息
     */
    private boolean hasQuickCommonOrIsReplyMsg = false;

    public MsgViewHolderPicturesWithText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public void onItemClick() {
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_pictures_with_text;
    }

    @Override
    public void inflateContentView() {
        inputTextTV = findViewById(R.id.nim_message_item_text_body);
        picturesRecyclerView = findViewById(R.id.nim_message_item_recyclerview);
        // The cast requires the message attachment to be a PicturesWithTextAttachment, and
        // registering lets the attachment call onChanged later.
        picturesWithTextAttachment = (PicturesWithTextAttachment) message.getAttachment();
        picturesWithTextAttachment.regiestCallback(this);
        imagesArrayList = picturesWithTextAttachment.getPicturesMessageBeans();
        // Four pictures are laid out as a 2x2 grid instead of a row of three plus a row of one.
        if (imagesArrayList.size() == 4) {
            spanCount = 2;
        } else {
            spanCount = 3;
        }
        // The column count is clamped to the image count and to at least 1, since
        // GridLayoutManager rejects spans below 1. For example, 2 images give min(2,3)=2 columns,
        // 7 images give 3 and an empty list gives max(1,0)=1.
        int correctSpanCount = Math.max(1, Math.min(imagesArrayList.size(), spanCount));
        GridLayoutManager manager = new GridLayoutManager(context, correctSpanCount);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        picturesRecyclerView.setLayoutManager(manager);
        // True for a message that is not a thread message, or for one that has quick-comment data.
        // The flag picks between the common bubble backgrounds and the text-with-picture
        // backgrounds.
        hasQuickCommonOrIsReplyMsg = !message.isThread() || MessageHelper.isHasQuickCommentData(message);
    }

    @Override
    public void bindContentView() {
        PicturesWithTextMessageBean.TextMessageBean inputTextMessageBean = picturesWithTextAttachment.getInputTextMessageBean();
        // A null text bean or an empty body hides the text view, so only the picture grid shows.
        if (inputTextMessageBean == null || TextUtils.isEmpty(inputTextMessageBean.getBody())) {
            inputTextTV.setVisibility(View.GONE);
        } else {
            inputTextTV.setVisibility(View.VISIBLE);
            // In multi-select mode, auto-linking is turned off so that taps on e-mails or phone
            // numbers do not open links.
            if (getMsgAdapter().getIsMoreSelectPattern()) {
                inputTextTV.setAutoLinkMask(0);
            } else {
                inputTextTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
            }
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), inputTextTV,
                    MessageHelper.getContentWithAitColor(inputTextMessageBean.getBody(), message), 0);
            // Runs after the normal text is set, so in a collection search result it can overwrite
            // that text with the highlighted version.
            setCollectionHighLight();
            inputTextTV.setMovementMethod(LinkMovementMethod.getInstance());
            TextViewUtils.setLinkClick(inputTextTV, TextViewUtils.isSystemNumberText(message));
            // Touches go to the gesture detector so that a double tap can be seen. Returning false
            // leaves the event to the link movement method and the long-click listener.
            inputTextTV.setOnTouchListener((v, event) -> {
                gestureDetector.onTouchEvent(event);
                return false;
            });
        }
        // A new adapter is built on every bind, over the image list captured at inflate time.
        adapter = new PicturesWithTextMessageAdapter(context, message, imagesArrayList, this);
        picturesRecyclerView.setAdapter(adapter);
        refreshStatus();
        inputTextTV.setOnLongClickListener(longClickListener);
    }

    /**
     * A double tap on the text opens a zoom-and-copy screen. The tap is consumed even when there
     * is no text.
     */
    final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            String text = getInputText();
            if (TextUtils.isEmpty(text)) return true;
            MessageZoomCopyActivity.start(context, text, TextViewUtils.isSystemNumberText(message));
            return true;
        }
    });

    /**
     * Returns an empty string when the attachment or its text bean is absent.
     */
    private String getInputText() {
        if (picturesWithTextAttachment == null) return "";
        PicturesWithTextMessageBean.TextMessageBean textBean = picturesWithTextAttachment.getInputTextMessageBean();
        if (textBean == null) return "";
        return textBean.getBody();
    }

    /**
     * The alert shows if either the message or its attachment failed. The progress bar shows while
     * the message is sending or the attachment is transferring. For example, a sent message whose
     * attachment failed shows the alert and hides the progress bar.
     */
    private void refreshStatus() {
        MsgStatusEnum status = message.getStatus();
        AttachStatusEnum attachStatus = message.getAttachStatus();
        if (attachStatus == AttachStatusEnum.fail || status == MsgStatusEnum.fail) {
            alertButton.setVisibility(View.VISIBLE);
        } else {
            alertButton.setVisibility(View.GONE);
        }
        if (status == MsgStatusEnum.sending || attachStatus == AttachStatusEnum.transferring) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected int leftBackground() {
        if (hasQuickCommonOrIsReplyMsg) {
            return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
        } else {
            return NimUIKitImpl.getOptions().getTextWithPicMsgLeftBg();
        }
    }

    @Override
    protected int rightBackground() {
        if (hasQuickCommonOrIsReplyMsg) {
            return NimUIKitImpl.getOptions().getMsgRightCommonBg();
        } else {
            return NimUIKitImpl.getOptions().getTextWithPicMsgRightBg();
        }
    }

    @Override
    public void onChanged(Object o) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // 点击了图片
    @Override
    public void onPicturesClick(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        // Clicks are dropped when the base holder intercepts them or when they come too quickly,
        // which stops the picture viewer from opening twice.
        if (isInterceptClickEvent()) {
            return;
        }
        if (CommonUtilKt.isFastClick()) return;
        WatchMessagePictureActivity.start(context, message, picturesMessageBean);
    }

    @Override
    public void onPicturesLongClick() {
        if (longClickListener != null) {
            // A long press on any picture goes to the same listener as the text, with the grid
            // passed as the view.
            longClickListener.onLongClick(picturesRecyclerView);
        }
    }

    private void setCollectionHighLight() {
        // The body is read from the attachment of the collection's highlighted message, not from
        // the bound message, and shown as search-highlighted HTML.
        if (isNeedHighLightInCollection()) {
            PicturesWithTextAttachment highLightMsgAttachment = (PicturesWithTextAttachment) getHighLightMsgInCollection()
                    .getAttachment();
            String text = highLightMsgAttachment.getInputTextMessageBean().getBody();
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(), inputTextTV,
                    StringUtils.searchResultHtmlShow(text), 0);
        }
    }

}
