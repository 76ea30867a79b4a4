/*
 * Builds a confirmation dialog for forwarding chat messages. It shows the chosen recipients, a
 * preview of what will be sent and a field for an extra note, then reports the user's choice to an
 * OnClickButtonListener. The constructors only store the message and recipient lists. onCreate
 * sizes the window and binds the views, and show() then runs refreshView. refreshView picks a
 * single-recipient header or an avatar grid from the recipient count. For a single forward it
 * inflates a per-type preview of the first message into content_layout, and otherwise it shows a
 * summary line with the message count.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.data.RecentPersonBean;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.HtmlUtil;
import com.ixtavan.tata.library.utils.KeyBoardUtil;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.StringUtil;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.imageView.GlideImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.file.FileIcons;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.demo.session.extension.StickerAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity;
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.emoji.StickerManager;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ClickUtilKt;
import com.netease.nim.uikit.common.media.picker.util.PickerUtil;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.List;

public class MsgForwardDialog extends Dialog {
    private EditText messageBoardEt;
    private List<IMMessage> forwardMessages;
    private List<RecentPersonBean> forwardContactInfos;
    private Button negtiveBn;
    private Button positiveBn;
    private TextView nameTv;
    private ImageView avatarIv;
    private GridView avatarsGv;
    private LinearLayout single_forward_layout;
    private LinearLayout multiply_forward_layout;
    private CustomMessageConfig config = new CustomMessageConfig();
    private RelativeLayout content_layout;
    private Context          mContext;
    /**
     * Set only by the three-argument constructor; when false, refreshView shows a count summary
     * instead of a preview of the first message.
     */
    private boolean isSingleForward;
    /**
     * Only read when isSingleForward is false, to choose between the merge summary and the
     * one-by-one summary.
     */
    private boolean isMergeForward;
    public OnClickButtonListener onClickButtonListener;
    protected Container container;

    /**
     * Marks the dialog as a single forward, so refreshView previews forwardMessages.get(0) and the
     * list must hold at least one message.
     */
    public MsgForwardDialog(Context context, List<IMMessage> messages, List<RecentPersonBean> infos) {
        super(context, R.style.MsgForwardDialog);
        isSingleForward = true;
        forwardMessages = messages;
        forwardContactInfos = infos;
        this.mContext = context;
    }

    /**
     * Leaves isSingleForward false, so this dialog shows a count summary; isMergeForward picks
     * which summary string is used.
     */
    public MsgForwardDialog(Context context, List<IMMessage> messages, List<RecentPersonBean> infos, boolean isMergeForward) {
        super(context, R.style.MsgForwardDialog);
        this.isMergeForward = isMergeForward;
        forwardMessages = messages;
        forwardContactInfos = infos;
        this.mContext = context;
    }


    /**
     * Returns this so the call can be chained between construction and show().
     */
    public MsgForwardDialog setOnClickButtonListener(OnClickButtonListener onClickButtonListener) {
        this.onClickButtonListener = onClickButtonListener;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();

        setKeyBoard(dialogWindow);

        // Width is fixed at 288 dp converted to pixels, and height wraps the content.
        dialogWindow.setLayout(CommonUtilKt.dp2px(288), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(R.layout.message_forward_dialog_layout);
        // Outside taps do not cancel the dialog; with the flags set in setKeyBoard they only close
        // the keyboard.
        this.setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because initEvent attaches listeners to the buttons
        // that initView looks up.
        initView();
        initEvent();
        initConfig();
    }

    /**
     * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to the windows behind it,
     * and FLAG_WATCH_OUTSIDE_TOUCH still delivers an ACTION_OUTSIDE event for them to the listener
     * below.
     */
    private void setKeyBoard(Window window) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        window.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    //触摸外部时收起键盘
                    KeyBoardUtil.INSTANCE.closeKeyBord(messageBoardEt, getContext());
                }
                // Returning true consumes each event the decor view's listener receives, so the
                // decor view's own onTouchEvent does not run for it.
                return true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs onCreate on the first show, so the views found in initView are set
        // before refreshView uses them.
        refreshView();
    }

    /**
     * Turns off history, roaming and self-sync in the config object held by the dialog.
     */
    private void initConfig() {
        config.enableHistory = false;
        config.enableRoaming = false;
        config.enableSelfSync = false;
    }

    private void initView() {
        negtiveBn = findViewById(R.id.navigate);
        positiveBn = findViewById(R.id.positive);

        nameTv = findViewById(R.id.name);
        avatarIv = findViewById(R.id.iv_avatar);
        avatarsGv = findViewById(R.id.gv_avatars);
        single_forward_layout = findViewById(R.id.single_forward_layout);
        multiply_forward_layout = findViewById(R.id.multiply_forward_layout);
        messageBoardEt = findViewById(R.id.message_board);

        content_layout = findViewById(R.id.content_layout);
    }

    private void initEvent() {
        // Hides the keyboard, passes the typed note (an empty string if nothing was typed) to the
        // listener, and then dismisses whether or not a listener is set.
        positiveBn.setOnClickListener(view -> {
            Tracker.onClick(view);
            KeyBoardUtil.INSTANCE.hideKeyBoard(getContext(), messageBoardEt);
            if (onClickButtonListener != null) {
                String data = messageBoardEt.getText().toString();
                onClickButtonListener.onPositiveClick(data);
            }
            MsgForwardDialog.this.dismiss();

        });

        // Same order as the positive button, but the listener gets no text.
        negtiveBn.setOnClickListener(view -> {
            Tracker.onClick(view);
            KeyBoardUtil.INSTANCE.hideKeyBoard(getContext(), messageBoardEt);
            if (onClickButtonListener != null) {
                onClickButtonListener.onNegativeClick();
            }
            MsgForwardDialog.this.dismiss();
        });
    }

    private void refreshView() {
        // Exactly one recipient shows its name with HTML tags removed and its avatar; zero or
        // several recipients use the avatar grid instead.
        if (forwardContactInfos.size() == 1) {
            RecentPersonBean infoBean = forwardContactInfos.get(0);
            nameTv.setText(HtmlUtil.delHTMLTag(infoBean.getName()));
            Glide.with(getContext()).load(infoBean.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(avatarIv);
            single_forward_layout.setVisibility(View.VISIBLE);

        } else {
            avatarsGv.setAdapter(new AvatarAdapter());
            multiply_forward_layout.setVisibility(View.VISIBLE);
        }

        // Only the first message gets a preview; any further messages in the list are not shown.
        if (isSingleForward) {
            IMMessage forwardMessage = forwardMessages.get(0);
            switch (forwardMessage.getMsgType()) {
                case text:
                    // inflate with a root attaches the layout to content_layout and returns that
                    // root, so findViewById searches the whole container.
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
                    TextView textView = view.findViewById(R.id.text_forward_message);
                    setTextViewTextWithEmoji(textView, forwardMessage.getContent());
                    break;
                case image:
                    View imageView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
                    GlideImageView iv_picture = imageView.findViewById(R.id.image_message_forward);
                    setThumbnailImage(forwardMessage, iv_picture);
                    // Tapping tags the message with two local extensions and then opens the
                    // picture viewer for it.
                    imageView.setOnClickListener(v -> {
                        Tracker.onClick(v);
                        MessageHelper.setOnlyShowThisPicLocalExtension(forwardMessage);
                        MessageHelper.setMessageShowForwardDialogLocalExtension(forwardMessage);
                        WatchMessagePictureActivity.start(getContext(), forwardMessage);
                    });
                    break;
                case video:
                    View videoView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_video, content_layout);
                    GlideImageView iv_picture_video = videoView.findViewById(R.id.image_message_forward);
                    // A video whose URL is on one fixed host gets a snapshot requested from the
                    // server at thumbnail size; any other video falls back to the stored thumbnail
                    // or to a frame taken from the local file.
                    if (!setThumbnailImageForOssVideo(forwardMessage, iv_picture_video)) {
                        setThumbnailImage(forwardMessage, iv_picture_video);
                    }
                    videoView.setOnClickListener(v -> {
                        Tracker.onClick(v);
                        // The video screen starts only when isNotFastClick accepts the tap.
                        if (ClickUtilKt.isNotFastClick(v)) {
                            MessageHelper.setMessageShowForwardDialogLocalExtension(forwardMessage);
                            WatchVideoActivity.start(getContext(), forwardMessage);
                        }
                    });
                    break;
                case file:
                    // The cast relies on a file-type message carrying a FileAttachment; its
                    // display name picks both the icon and the label.
                    FileAttachment attachment = (FileAttachment) forwardMessage.getAttachment();
                    View fileView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_file, content_layout);
                    ImageView file_type_icon = fileView.findViewById(R.id.file_type_icon);
                    TextView file_name = fileView.findViewById(R.id.file_name);
                    TextView file_size = fileView.findViewById(R.id.file_size);
                    file_type_icon.setImageResource(FileIcons.smallIcon(attachment.getDisplayName()));
                    file_name.setText(attachment.getDisplayName());
                    file_size.setText(PickerUtil.getFileSizeString(attachment.getSize()));
                    fileView.setOnClickListener(v -> {
                        Tracker.onClick(v);
                        MessageHelper.setMessageShowForwardDialogLocalExtension(forwardMessage);
                        NimUIKit.startWpsPreview((FileAttachment) forwardMessage.getAttachment(), forwardMessage);
                    });
                    break;
                // Custom attachments are tested in a fixed order: picture-with-text, then sticker,
                // then emoticon. Anything else is cast to CustomAttachment and shown as its digest
                // text.
                case custom:
                    MsgAttachment msgAttachment = forwardMessage.getAttachment();
                    if (msgAttachment instanceof PicturesWithTextAttachment) {
                        initPicturesWithTextView((PicturesWithTextAttachment) msgAttachment, forwardMessage);
                    } else if (msgAttachment instanceof StickerAttachment) {
                        initStickerView((StickerAttachment) msgAttachment);
                    } else if (msgAttachment instanceof EmoticonAttachment) {
                        initEmoticonAttachment((EmoticonAttachment) msgAttachment);
                    } else {
                        initCustomMsgDefaultView((CustomAttachment) msgAttachment);
                    }
                    break;
            }
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
            TextView textView = view.findViewById(R.id.text_forward_message);
            String content;
            if (isMergeForward) {
                // The merge summary fills merge_send_tip with the message count; for example,
                // three selected messages put 3 into its placeholder.
                content = String.format(getContext().getString(R.string.merge_send_tip), forwardMessages.size());
            } else {
                // For a system-share request the leading invite phrase becomes an empty string;
                // the count then fills the second placeholder of one_by_one_send_tip.
                String inviteSend = !isFromSystemShare ? getContext().getString(R.string.one_by_one_send_head_tip) : "";
                content = String.format(getContext().getString(R.string.one_by_one_send_tip), inviteSend, forwardMessages.size());
            }
            textView.setText(content);
        }

    }

    /**
     * Returns true only for a non-null URL whose host equals the fixed host, after starting the
     * snapshot load. False tells the caller to use setThumbnailImage instead.
     */
    private boolean setThumbnailImageForOssVideo(IMMessage message, GlideImageView landscape_IV) {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        String url = attachment.getUrl();
        if (url != null && TextUtils.equals(Uri.parse(url).getHost(), "p.gsxcdn.com")) {
            loadThumbnailImageByOssVideoUrl(message, landscape_IV);
            return true;
        }

        return false;
    }

    /**
     * Fallback preview for custom messages: the attachment's digest is shown as plain text.
     */
    private void initCustomMsgDefaultView(CustomAttachment attachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_text, content_layout);
        TextView textView = view.findViewById(R.id.text_forward_message);
        textView.setText(attachment.getDigest());
    }

    private void initPicturesWithTextView(PicturesWithTextAttachment attachment, IMMessage msg) {
        // Only the first picture bean is previewed, while the count label reports how many
        // pictures the attachment holds.
        PicturesWithTextMessageBean.PicturesMessageBean bean = attachment.getPicturesMessageBeans().get(0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_pictures, content_layout);
        GlideImageView picture_IV = view.findViewById(R.id.image_message_forward);
        TextView text_TV = view.findViewById(R.id.text_forward_message);
        TextView imageCount_TV = view.findViewById(R.id.forward_image_count);

        PicturesWithTextMessageBean.TextMessageBean textBean = attachment.getInputTextMessageBean();
        // The text line is hidden when there is no text bean or when its body is empty.
        if (textBean != null && !StringUtil.isEmpty(textBean.getBody())) {
            setTextViewTextWithEmoji(text_TV, textBean.getBody());
        } else {
            text_TV.setVisibility(View.GONE);
        }

        imageCount_TV.setText(String.format("共%s张图", attachment.getPicturesMessageBeans().size()));

        // Display size comes from the width and height stored in the picture bean, not from
        // decoding a file.
        int[] bounds = {bean.getBody().getWidth(), bean.getBody().getHeight()};
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
        setLayoutParams(imageSize.width, imageSize.height, picture_IV);
        String path;
        // A local file is used only for an outgoing message whose extension records a path for
        // this picture index and that file still exists; in every other case path stays empty and
        // the remote file URL is loaded.
        if (forwardMessages.get(0).getDirect() == MsgDirectionEnum.Out) {
            String localPath = MessageHelper.getLocalPathFromExtension(msg, bean.getIndex());
            if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                path = "";
            } else {
                path = localPath;
            }
        } else {
            path = "";
        }
        if (!StringUtil.isEmpty(path)) {
            picture_IV.loadAsPath(path, maskBg(), bean.body.getExtension(), GlideUtils.COMMON_FAILED);
        } else {
            picture_IV.loadAsUrl(bean.body.getFileUrl(), maskBg(), bean.body.getExtension(), GlideUtils.COMMON_FAILED);
        }
        // Opens the viewer on the same first picture bean that the preview shows, after tagging
        // the message with the same two local extensions used for plain images.
        picture_IV.setOnClickListener(view12 -> {
            Tracker.onClick(view12);
            MessageHelper.setOnlyShowThisPicLocalExtension(msg);
            MessageHelper.setMessageShowForwardDialogLocalExtension(msg);
            WatchMessagePictureActivity.start(getContext(), msg, attachment.getPicturesMessageBeans().get(0));
        });
    }

    /**
     * Emoticons and stickers drop the bubble background and use a square whose side is the
     * mask_sticker_bubble_width dimension.
     */
    private void initEmoticonAttachment(EmoticonAttachment attachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
        GlideImageView bubbleImageView = view.findViewById(R.id.image_message_forward);
        LinearLayout bubbleBg = view.findViewById(R.id.pictureLinearLayout);
        bubbleBg.setBackground(null);

        ViewGroup.LayoutParams layoutParams = bubbleImageView.getLayoutParams();
        // The cast relies on the image view in dialog_forward_item_picture having a LinearLayout
        // parent.
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
        int bubbleLayoutWidth = (int) mContext.getResources().getDimension(R.dimen.mask_sticker_bubble_width);
        linearLayoutParams.width = bubbleLayoutWidth;
        linearLayoutParams.height = bubbleLayoutWidth;
        bubbleImageView.setLayoutParams(linearLayoutParams);
        // Loads the emoticon's original URL, and the common failure drawable is shown if the load
        // fails.
        Glide.with(mContext).load(attachment.getCollectionEmoticonInfo().getOriginalUrl()).apply(new RequestOptions().error(GlideUtils.COMMON_FAILED)).into(bubbleImageView);
    }

    private void initStickerView(StickerAttachment attachment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_forward_item_picture, content_layout);
        GlideImageView bubbleImageView = view.findViewById(R.id.image_message_forward);
        LinearLayout bubbleBg = view.findViewById(R.id.pictureLinearLayout);
        bubbleBg.setBackground(null);

        ViewGroup.LayoutParams layoutParams = bubbleImageView.getLayoutParams();
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
        int bubbleLayoutWidth = (int) mContext.getResources().getDimension(R.dimen.mask_sticker_bubble_width);
        linearLayoutParams.width = bubbleLayoutWidth;
        linearLayoutParams.height = bubbleLayoutWidth;
        bubbleImageView.setLayoutParams(linearLayoutParams);
        // The sticker URI is built from the attachment's catalog and chartlet with a GIF mime
        // type.
        Glide.with(mContext).load(StickerManager.getInstance().getStickerUri(attachment.getCatalog(), attachment.getChartlet(), "image/gif")).apply(new RequestOptions().error(GlideUtils.COMMON_FAILED)).into(bubbleImageView);
    }


    /**
     * Prefers the attachment's thumbnail path and otherwise derives one from the source path. When
     * both are empty nothing is loaded and the view keeps its layout size.
     */
    private void setThumbnailImage(IMMessage message, GlideImageView image) {
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        String thumbPath = attachment.getThumbPath();
        if (!TextUtils.isEmpty(thumbPath)) {
            loadThumbnailImage(thumbPath, attachment.getExtension(), image);
        } else if (!TextUtils.isEmpty(path)) {
            String thumbnail = thumbFromSourceFile(path);
            loadThumbnailImage(thumbnail, attachment.getExtension(), image);
        }
    }

    private void loadThumbnailImageByOssVideoUrl(IMMessage message, GlideImageView landscape_IV) {
        VideoAttachment attachment = (VideoAttachment) message.getAttachment();
        // This array is ordered width first, like the other callers of getThumbnailDisplaySize.
        int[] sizeArray = {attachment.getWidth(), attachment.getHeight()};
        ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(sizeArray[0], sizeArray[1], getImageMaxEdge(), getImageMinEdge());
        setLayoutParams(imageSize.width, imageSize.height, landscape_IV);
        // Appends a snapshot processing query to the video URL, passing the computed display width
        // and height, so the loaded image is a video frame.
        String url = String.format("%s?x-oss-process=video/snapshot,t_1000,f_jpg,m_fast,w_%s,h_%s", attachment.getUrl(), imageSize.width, imageSize.height);
        Glide.with(mContext).load(url).apply(new RequestOptions().error(GlideUtils.COMMON_FAILED)).into(landscape_IV);
    }

    /**
     * For video, extracts a frame from the local file into the attachment's save path and returns
     * that path, or null when extraction fails. For an image, the source file is its own
     * thumbnail. Any other type gets an empty string.
     */
    protected String thumbFromSourceFile(String path) {
        IMMessage message = forwardMessages.get(0);
        String thumb = "";
        if (message.getMsgType() == MsgTypeEnum.video) {
            VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
            VideoAttachment attachment = videoAttachment;
            thumb = attachment.getThumbPathForSave();
            if (!BitmapDecoder.extractThumbnail(path, thumb)) {
                return null;
            }
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            thumb = path;
        }

        return thumb;
    }

    private void loadThumbnailImage(String path, String extension, GlideImageView image) {
        // Sizing happens before the load starts, so the image view already has its display bounds
        // when the image arrives.
        setImageSize(path, image);
        image.loadImage(path, extension, GlideUtils.COMMON_FAILED, maskBg());
    }

    private int maskBg() {
        return R.drawable.message_forward_dialog_image_bg;
    }

    /**
     * Measures the thumbnail file first; a null path or undecodable file leaves bounds null for
     * the fallback below.
     */
    private void setImageSize(String thumbPath, GlideImageView image) {
        int[] bounds = null;

        if (thumbPath != null) {
            bounds = BitmapDecoder.decodeBound(new File(thumbPath));
        }

        // fall back to the size stored in the message attachment
        if (bounds == null) {
            IMMessage message = forwardMessages.get(0);
            if (message.getMsgType() == MsgTypeEnum.image) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            } else if (message.getMsgType() == MsgTypeEnum.video) {
                VideoAttachment attachment = (VideoAttachment) message.getAttachment();
                bounds = new int[]{attachment.getWidth(), attachment.getHeight()};
            }
        }

        // When no bounds are found (a type other than image or video with no readable file), the
        // view's existing layout size is kept.
        if (bounds != null) {
            ImageUtil.ImageSize imageSize = ImageUtil.getThumbnailDisplaySize(bounds[0], bounds[1], getImageMaxEdge(), getImageMinEdge());
            setLayoutParams(imageSize.width, imageSize.height, image);
        }
    }

    /**
     * Upper edge limit, 120 dp in pixels, passed to getThumbnailDisplaySize by each preview that
     * sizes an image.
     */
    public int getImageMaxEdge() {
        return ScreenUtil.dip2px(120);
    }

    /**
     * Lower edge limit, 80 dp in pixels, used alongside getImageMaxEdge.
     */
    public int getImageMinEdge() {
        return ScreenUtil.dip2px(80);
    }

    /**
     * Applies the same pixel width and height to each view given. Each view must already have
     * layout params, since they are changed in place and set back.
     */
    protected void setLayoutParams(int width, int height, View... views) {
        ViewGroup.LayoutParams params;
        for (View view : views) {
            params = view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the text through MoonUtil rather than setText, so emoji in the message are handled by
     * that helper.
     */
    private void setTextViewTextWithEmoji(TextView view, String text) {
        MoonUtil.identifyFaceExpression(getContext(), view, text, 0);
    }

    /**
     * Feeds recipient avatars to the grid with one cell per RecentPersonBean, reusing a cell's
     * ViewHolder through its view tag.
     */
    private class AvatarAdapter extends BaseAdapter {
        class ViewHolder {
            ImageView itemImg;
        }

        @Override
        public int getCount() {
            return forwardContactInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_forward_dialog_avatar_item, parent, false);
                holder = new AvatarAdapter.ViewHolder();
                holder.itemImg = (ImageView) convertView.findViewById(R.id.iv_avatar);
                convertView.setTag(holder);
            } else {
                holder = (AvatarAdapter.ViewHolder) convertView.getTag();
            }
            // The cast requires the dialog's context to be an Activity; the avatar load is skipped
            // while that activity is finishing or destroyed.
            if (mContext != null) {
                Activity activity = ((Activity) mContext);
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return convertView;
                }
                Glide.with(mContext).load(forwardContactInfos.get(position).getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(holder.itemImg);
            }
            return convertView;
        }
    }

    /**
     * Callback for the two buttons; onPositiveClick receives the note typed into the message board
     * field.
     */
    public interface OnClickButtonListener {
        void onPositiveClick(String message);

        void onNegativeClick();
    }

    /**
     * Only read when building the one-by-one summary in refreshView.
     */
    private boolean isFromSystemShare;

    /**
     * Must be called before show(), because refreshView reads the flag while building the summary.
     */
    public void setRequestFromSystemShare() {
        this.isFromSystemShare = true;
    }
}
