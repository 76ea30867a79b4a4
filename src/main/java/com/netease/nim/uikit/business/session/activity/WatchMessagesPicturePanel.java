/*
 * Shows a swipeable full-screen gallery of the pictures in a chat session's image,
 * picture-with-text and collected-emoticon messages, opening on the picture the user touched. The
 * constructor reads the touched message and picture from the activity's intent, and init must be
 * called once the layout exists: it binds the overlay and buttons, then either uses the touched
 * message alone or queries the session history. Every picture is flattened into parallel per-page
 * lists of message, bean and download status. Each page the adapter creates finds its picture from
 * a recorded local path, a cached original or thumbnail, or a download through the NOS service or
 * Glide, then shows it in a PhotoView for GIFs or a SubsamplingScaleImageView otherwise.
 * currentImageIndex decides which page's asynchronous results may change the shared loading
 * overlay, original-size button and download icon, and saved instance state reopens the gallery on
 * the page last viewed.
 */
package com.netease.nim.uikit.business.session.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtavan.tata.common.share.ShareDialogFragment;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.library.utils.ImageUtils;
import com.ixtavan.tata.library.utils.MD5;
import com.ixtavan.tata.library.utils.MediaType;
import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils;
import com.netease.nim.uikit.common.util.share.SharePictureSave;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.nos.NosService;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WatchMessagesPicturePanel {

    private static final String TAG = "WatchMessagesPicturePanel";

    /**
     * Download state of one page. A failed thumbnail or original download goes back to INITIAL,
     * and onPageSelected picks which controls to show from this value.
     */
    enum ImageStatus {
        INITIAL, THUMB_DOWNLOADING, THUMB_DOWNLOADED, ORIGIN_DOWNLOADING, ORIGIN_DOWNLOADED,
    }

    /**
     * One entry per pager page, kept the same size and in the same order as
     * picturesWithTextMsgList and imageStatusList, so a page position indexes all three. A
     * picture-with-text message appears once for each of its pictures.
     */
    private final ArrayList<IMMessage> imageMsgList = new ArrayList<>();
    /**
     * Holds the PicturesMessageBean for picture-with-text pages and the message UUID string for
     * image and emoticon pages, only to keep indices aligned. Callers check the message type
     * before casting an entry to a bean.
     */
    private final ArrayList<Object> picturesWithTextMsgList = new ArrayList<>();
    private ViewPager imageViewPager;
    private View loadingLayout;
    private Button btnOriginal;
    private ImageView imgDownload;
    /**
     * Per-page status, indexed by pager position. It is written from download callbacks that may
     * finish after the user has swiped to another page.
     */
    private final ArrayList<ImageStatus> imageStatusList = new ArrayList<>();
    /**
     * Message the gallery opens on, taken from the intent or from restored state. When it is null
     * the activity is closed instead of querying.
     */
    private IMMessage touchedIMMessage;
    /**
     * Picture inside a picture-with-text message that was touched; it is compared by index only
     * when the touched message's UUID matches a picture-with-text message.
     */
    private PicturesWithTextMessageBean.PicturesMessageBean touchedPicturesMessageBean;
    /**
     * Page position of the touched picture, found while flattening messages. When several pages
     * match, the last one added wins because each match overwrites it.
     */
    private int touchedImageIndex = 0;
    /**
     * Page the user is looking at. Async callbacks compare their own position against it so that
     * only the visible page changes the shared overlay and buttons.
     */
    private int currentImageIndex = 0;
    /**
     * Message and, for picture-with-text pages, the bean of the current page; the bean is null for
     * other types. Both are written to saved state so a restore reopens on this picture.
     */
    private IMMessage currentImMessage;
    private PicturesWithTextMessageBean.PicturesMessageBean currentImMessageBean;
    private final BaseActivity activity;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Incremented by each history query; a query's callback keeps its own value and drops its
     * result when a later query has started, for example after a state restore.
     */
    private int queryGeneration = 0;

    /**
     * Only reads the extras here; views are not looked up until init, because the activity may not
     * have set its layout yet.
     */
    WatchMessagesPicturePanel(BaseActivity activity) {
        this.activity = activity;
        Intent intent = activity.getIntent();
        touchedIMMessage = (IMMessage) intent.getSerializableExtra("INTENT_EXTRA_IMAGE");
        touchedPicturesMessageBean =
                (PicturesWithTextMessageBean.PicturesMessageBean) intent.getSerializableExtra("INTENT_EXTRA_PICTURES");
    }

    /**
     * findViews must run first, because the query can call setViewPagerAdapter synchronously, and
     * that uses the overlay and buttons.
     */
    public void init(ViewPager viewPager) {
        imageViewPager = viewPager;
        findViews();
        queryImageMessages();
    }

    protected void onDestroy() {
        compositeDisposable.dispose();
    }

    /**
     * Looks up the shared controls and starts with the download icon and original button hidden;
     * their visibility is then driven by the current page's status.
     */
    private void findViews() {
        loadingLayout = activity.findViewById(R.id.loading_layout);
        btnOriginal = activity.findViewById(R.id.message_watch_picture_original);
        imgDownload = activity.findViewById(R.id.message_watch_picture_download);

        imgDownload.setVisibility(View.GONE);
        btnOriginal.setVisibility(View.GONE);
        // Saves whichever page the pager shows at the moment of the click, which goes through the
        // storage permission request first.
        imgDownload.setOnClickListener(v -> {
            Tracker.onClick(v);
            //保存图片
            savePictureButtonClickEvent(imageViewPager.getCurrentItem());
        });

        // Downloads the full-size picture for the current page. The page view is found through the
        // position tag set in instantiateItem, so nothing happens if that page has no view.
        btnOriginal.setOnClickListener(v -> {
            Tracker.onClick(v);
            Blog.d(TAG,"btnOriginal click");

            IMMessage message = imageMsgList.get(imageViewPager.getCurrentItem());
            View view = imageViewPager.findViewWithTag(imageViewPager.getCurrentItem());
            if (view == null){
                return;
            }
            PhotoView watchImageView = view.findViewById(R.id.watch_image_view);
            SubsamplingScaleImageView watchSubsamplingScaleIv = view.findViewById(R.id.watch_subsampling_scale_iv);

            // An image message with no URL goes straight to the failure path, which shows the
            // failed drawable and, for this current page, a toast. Otherwise the overlay is shown
            // until the download callback hides it.
            if (isMsgImage(message)) {
                ImageAttachment attachment = (ImageAttachment) message.getAttachment();
                if (TextUtils.isEmpty(attachment.getUrl())) {
                    Blog.e(TAG, "attachment url is empty");
                    onDownloadFailed(watchImageView, true);
                    return;
                }

                loadingLayout.setVisibility(View.VISIBLE);
                downloadOrgImage(watchImageView,watchSubsamplingScaleIv, message, attachment.getExtension(), attachment.getUrl(), imageViewPager.getCurrentItem());
            }else{
                // Picture-with-text pages use the URL of their own picture bean. Emoticon pages
                // match neither branch, so the click does nothing for them.
                if (MessageHelper.isPictureWithTextMessage(message)) {
                    PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
                    if (TextUtils.isEmpty(picturesMessageBean.getBody().getFileUrl())) {
                        Blog.e(TAG, "picturesMessageBean url is empty");
                        onDownloadFailed(watchImageView, true);
                        return;
                    }

                    loadingLayout.setVisibility(View.VISIBLE);

                    downloadOrgImage(watchImageView,watchSubsamplingScaleIv, message, picturesMessageBean.getBody().getExtension(), picturesMessageBean.getBody().getFileUrl(), imageViewPager.getCurrentItem());
                }
            }
        });

        // Registers a save action with the share utilities so the share dialog can trigger a save.
        // It reaches this panel later through the activity's watchMessagesPicturePanel field.
        if(activity instanceof WatchMessagePictureActivity){
            ShareInterfaceUtils.getInstance().setPictureSave(new PictureSaveCallback((WatchMessagePictureActivity)activity));
        }
    }

    private boolean isMsgImage(IMMessage message) {
        return message.getMsgType() == MsgTypeEnum.image;
    }


    /**
     * Builds the original-size button label from the picture's byte size, formatted by FileUtil.
     * It returns an empty string for emoticon pages, which have no size here.
     */
    private String updateOriginalText(int position) {
        IMMessage message = imageMsgList.get(position);
        if (isMsgImage(message)) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            return btnOriginal.getContext().getString(R.string.look_up_original_photo_format, FileUtil.formatFileSize(attachment.getSize()));
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
            return btnOriginal.getContext().getString(R.string.look_up_original_photo_format, FileUtil.formatFileSize(picturesMessageBean.body.getFileSize()));
        }
        return "";
    }

    /**
     * Downloads the thumbnail URL into the thumbnail cache path and then displays it. The status
     * moves THUMB_DOWNLOADING to THUMB_DOWNLOADED, or back to INITIAL on failure.
     */
    private void downloadImage(
            PhotoView image,
            SubsamplingScaleImageView ssIv,
            String extension,
            String url,
            int position) {
        imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADING);
        final String thumbLocalPath = MessageHelper.getThumbPicWritePath(url);
        // No cache path can be derived from this URL, so no download is started.
        if (TextUtils.isEmpty(thumbLocalPath)) {
            Blog.e(TAG, "downloadImage failed url=" + url);
            return;
        }
        // isCurrentByPosition is evaluated when the result arrives, not when the request was made,
        // so the shared controls change only if the user is still on this page.
        NIMClient.getService(NosService.class).download(url, null, thumbLocalPath).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                // The activity's views are gone, so the result is ignored.
                if (activity.isDestroyedCompatible()) {
                    return;
                }
                if (code == 200) {
                    imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
                    onDownloadSuccess(image,ssIv, extension, thumbLocalPath, isCurrentByPosition(position));
                } else {
                    imageStatusList.set(position, ImageStatus.INITIAL);
                    onDownloadFailed(image, isCurrentByPosition(position));
                }
            }
        });
    }

    /**
     * Downloads the full-size picture into the original cache path. On success it records that
     * path on the message, per picture index for picture-with-text messages, so later loads of the
     * page find it through getLocalPathFromExtension without downloading again.
     */
    private void downloadOrgImage(
            PhotoView image,
            SubsamplingScaleImageView ssIv,
            IMMessage message,
            String extension,
            String url,
            int position) {
        // Set before the request so that onPageSelected shows the overlay if the user swipes away
        // and back while the download runs.
        imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADING);
        final String oriPicLocalPath = MessageHelper.getOriPicWritePath(url);

        NIMClient.getService(NosService.class).download(url, null, oriPicLocalPath).setCallback(new RequestCallbackWrapper<Void>() {

            @Override
            public void onResult(int code, Void result, Throwable exception) {
                if (activity.isDestroyedCompatible()) {
                    return;
                }
                if (code == 200) {
                    if (isMsgImage(message)) {
                        MessageHelper.saveLocalPathToExtension(message, oriPicLocalPath);
                    } else if (MessageHelper.isPictureWithTextMessage(message)) {
                        PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
                        MessageHelper.saveLocalPathToExtension(message, picturesMessageBean.getIndex(), oriPicLocalPath);
                    }else if (MessageHelper.isCollectEmoticonMessage(message)){
                        MessageHelper.saveLocalPathToExtension(message, oriPicLocalPath);
                    }
                    imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                    onDownloadSuccess(image,ssIv, extension, oriPicLocalPath, isCurrentByPosition(position));
                } else {
                    imageStatusList.set(position, ImageStatus.INITIAL);
                    onDownloadFailed(image, isCurrentByPosition(position));
                }
            }
        });
    }

    /**
     * Reports whether the original picture is on disk. It checks the path recorded on the message
     * first, and then the original cache path derived from the URL, which returns true at once
     * when that file exists.
     */
    private boolean isOriImageDownloaded(int position) {
        IMMessage message = imageMsgList.get(position);
        boolean result = false;
        if (isMsgImage(message)) {
            String localPath = MessageHelper.getLocalPathFromExtension(message);
            ImageAttachment msgAttachment = (ImageAttachment) message.getAttachment();

            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                result = file.exists();
            }

            String oriPicLocalPath = MessageHelper.getOriPicWritePath(msgAttachment.getUrl());
            if (!TextUtils.isEmpty(oriPicLocalPath)) {
                File file = new File(oriPicLocalPath);
                if (file.exists()) {
                    return true;
                }
            }
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
            String localPath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());

            if (!TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                result = file.exists();
            }

            String oriPicLocalPath = MessageHelper.getOriPicWritePath(picturesMessageBean.getBody().getFileUrl());
            if (!TextUtils.isEmpty(oriPicLocalPath)) {
                File file = new File(oriPicLocalPath);
                if (file.exists()) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Builds the page lists either from the touched message alone or from the session history,
     * then attaches the adapter. With no touched message the activity is closed.
     */
    private void queryImageMessages() {
        if (touchedIMMessage == null) {
            activity.finish();
            Blog.e(TAG, "touchedIMMessage is null");
            return;
        } else {
            // For a message shown on its own, the adapter is attached synchronously, with no
            // query.
            if (MessageHelper.isOnlyShowThisPic(touchedIMMessage)) {
                Blog.d(TAG, "forwardMessage");
                parseAttachment(touchedIMMessage);
                setViewPagerAdapter();
            } else {
                Blog.d(TAG, "not forwardMessage");
                // An empty message stamped with the current time serves as the anchor, so
                // QUERY_OLD with no practical limit returns the session's messages older than now.
                IMMessage anchorMessage = MessageBuilder.createEmptyMessage(touchedIMMessage.getSessionId(), touchedIMMessage.getSessionType(), TimeUtil.currentTimeMillis());
                final int generation = ++queryGeneration;
                NIMClient.getService(MsgService.class)
                        .queryMessageListEx(
                                anchorMessage, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, true)
                        .setCallback(new RequestCallback<List<IMMessage>>() {

                            @Override
                            public void onSuccess(List<IMMessage> param) {
                                if (activity.isDestroyedCompatible()) {
                                    return;
                                }
                                // A newer query has been started; only its result is used.
                                if (generation != queryGeneration) {
                                    return;
                                }
                                // The touched message is compared against every result while
                                // flattening, so without it there is no start page to open on.
                                if (touchedIMMessage == null) {
                                    activity.finish();
                                    return;
                                }
                                // Messages of other types add no pages, so the page count can be
                                // smaller than the number of messages returned.
                                for (IMMessage message : param) {
                                    parseAttachment(message);
                                }

                                setViewPagerAdapter();
                            }

                            @Override
                            public void onFailed(int code) {
                                // On failure or exception no adapter is attached, and the pager
                                // stays empty.
                                Blog.i(TAG, "query msg by type failed, code:" + code);
                            }

                            @Override
                            public void onException(Throwable exception) {
                                exception.printStackTrace();
                            }
                        });
            }
        }
    }

    /**
     * Routes a message to the parser for its type. Each parser appends to all three page lists
     * together to keep their indices aligned.
     */
    private void parseAttachment(IMMessage message) {
        if (isMsgImage(message)) {
            parseImageAttachment(message);
        }
        if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextAttachment picturesWithTextAttachment = (PicturesWithTextAttachment) message.getAttachment();
            parsePicturesWithTextAttachment(message, picturesWithTextAttachment);
        }
        if (MessageHelper.isCollectEmoticonMessage(message)){
            parseEmoticonAttachment(message);
        }
    }

    /**
     * One page per emoticon message; the UUID placeholder keeps picturesWithTextMsgList aligned.
     * If it is the touched message, the start page becomes the index just appended.
     */
    private void parseEmoticonAttachment(IMMessage message) {
        imageMsgList.add(message);
        picturesWithTextMsgList.add(message.getUuid());
        imageStatusList.add(ImageStatus.INITIAL);

        if (compareObjects(message)) {
            touchedImageIndex = picturesWithTextMsgList.size() - 1;
        }
    }

    /**
     * One page per image message, added the same way as an emoticon page.
     */
    private void parseImageAttachment(IMMessage message) {
        imageMsgList.add(message);
        picturesWithTextMsgList.add(message.getUuid());
        imageStatusList.add(ImageStatus.INITIAL);

        if (compareObjects(message)) {
            touchedImageIndex = picturesWithTextMsgList.size() - 1;
        }
    }

    /**
     * Adds one page per picture bean, so a message with three pictures takes three consecutive
     * positions. A null or empty bean list adds no pages.
     */
    private void parsePicturesWithTextAttachment(IMMessage message, PicturesWithTextAttachment picturesWithTextAttachment) {

        ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> picturesMessageBeans = picturesWithTextAttachment.getPicturesMessageBeans();
        if (picturesMessageBeans != null && picturesMessageBeans.size() > 0) {
            for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
                imageMsgList.add(message);
                picturesWithTextMsgList.add(picturesMessageBean);
                imageStatusList.add(ImageStatus.INITIAL);

                if (compareObjectsForPictures(message, picturesMessageBean)) {
                    touchedImageIndex = picturesWithTextMsgList.size() - 1;
                }
            }
        }

    }

    /**
     * A page is the touched one only when both the message UUID and the picture index match.
     * touchedPicturesMessageBean must be non-null once the UUID matches a picture-with-text
     * message.
     */
    private boolean compareObjectsForPictures(IMMessage message, PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        if (compareObjects(message)) {
            return picturesMessageBean.getIndex() == touchedPicturesMessageBean.getIndex();
        }
        return false;
    }

    /**
     * Messages are matched by UUID, so a message object loaded again from history still matches
     * the touched one.
     */
    private boolean compareObjects(IMMessage message) {
        return touchedIMMessage.getUuid().equals(message.getUuid());
    }

     /**
      * True when both the message UUID and the picture index equal those of the current page. It
      * needs currentImMessage and currentImMessageBean to be set.
      */
     private boolean isCurrentMessageBean(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean,IMMessage message){
        return currentImMessage.getUuid().equals(message.getUuid()) && picturesMessageBean.getIndex() == currentImMessageBean.getIndex();

    }


    /**
     * Attaches the pager adapter and page listener, then moves to the touched page.
     */
    private void setViewPagerAdapter() {

        // Set before the adapter is attached, so isCurrentByPosition is centred on the touched
        // page from the first layout.
        currentImageIndex = touchedImageIndex;
        // Page views are returned directly as the page keys, which is why isViewFromObject
        // compares by identity. POSITION_NONE makes the pager rebuild every page whenever the data
        // set changes.
        final PagerAdapter adapter =
                new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return imageMsgList.size();
                    }

                    @Override
                    public void notifyDataSetChanged() {
                        super.notifyDataSetChanged();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }

                    // Inflates a page holding both image views, tags it with its position and
                    // starts loading it right away.
                    @Override
                    @Nullable
                    public Object instantiateItem(final ViewGroup container, final int position) {
                        // only pages within the offscreen page limit of the current page get a view
                        int offscreenPageLimit = imageViewPager.getOffscreenPageLimit();
                        int pagerCurrentItem = imageViewPager.getCurrentItem();
                        // Returns null for a page outside the offscreen limit around the current
                        // item. For example, with limit 1 and current item 5, position 7 gives 5 <
                        // 6, so it gets no view.
                        if ((pagerCurrentItem > position + offscreenPageLimit) || (pagerCurrentItem < position - offscreenPageLimit)) {
                            return null;
                        }
                        // The same zoom limit of 5 is set on both views, because GIFs are shown in
                        // the PhotoView and other formats in the subsampling view.
                        View convertView = LayoutInflater.from(activity).inflate(R.layout.nim_image_layout_multi_touch, null);
                        final PhotoView image = convertView.findViewById(R.id.watch_image_view);
                        final SubsamplingScaleImageView ssIv = convertView.findViewById(R.id.watch_subsampling_scale_iv);
                        image.setMaximumScale(5);
                        ssIv.setMaxScale(5);

                        container.addView(convertView);
                        // The Integer tag lets the original button find this page with
                        // findViewWithTag(getCurrentItem()).
                        convertView.setTag(position);
                        onViewPagerSelected(image,ssIv, position);
                        return convertView;
                    }

                    @Override
                    public int getItemPosition(Object object) {
                        return PagerAdapter.POSITION_NONE;
                    }
                };
        imageViewPager.setAdapter(adapter);

        // Each selection updates the current-page fields and sets the overlay, original button and
        // download icon from the page's stored status, because the page's view may already be
        // loaded or still downloading.
        imageViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentImageIndex = position;

                        Blog.d(TAG, "切换页面 currentImageIndex: " + currentImageIndex);

                        // At this point the pager's current item equals position, so both index
                        // the same page.
                        currentImMessage = imageMsgList.get(currentImageIndex);
                        if (MessageHelper.isPictureWithTextMessage(currentImMessage)) {
                            currentImMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());

                        } else {
                            currentImMessageBean = null;
                        }

                        btnOriginal.setVisibility(View.GONE);

                        // Read once here; while the original has not been fetched it decides
                        // whether the original-size button is offered.
                        final boolean isOrigRemote = isCurrentOrigRemote(currentImMessage);
                        switch (imageStatusList.get(currentImageIndex)) {
                            case INITIAL:
                            case THUMB_DOWNLOADED:
                                loadingLayout.setVisibility(View.GONE);
                                imgDownload.setVisibility(View.GONE);
                                if (isOrigRemote) {
                                    btnOriginal.setVisibility(View.VISIBLE);
                                    btnOriginal.setText(updateOriginalText(currentImageIndex));
                                }
                                break;
                            // GIFs and emoticons load their original directly, so no original-size
                            // button is offered while they download.
                            case ORIGIN_DOWNLOADING:
                                loadingLayout.setVisibility(View.VISIBLE);
                                imgDownload.setVisibility(View.GONE);
                                if (isCurrentImageAGif()|| MessageHelper.isCollectEmoticonMessage(currentImMessage)) {
                                    btnOriginal.setVisibility(View.GONE);
                                } else if (isOrigRemote) {
                                    btnOriginal.setVisibility(View.VISIBLE);
                                    btnOriginal.setText(updateOriginalText(currentImageIndex));
                                }
                                break;
                            case THUMB_DOWNLOADING:
                                loadingLayout.setVisibility(View.VISIBLE);
                                imgDownload.setVisibility(View.GONE);
                                if (isOrigRemote) {
                                    btnOriginal.setVisibility(View.VISIBLE);
                                    btnOriginal.setText(updateOriginalText(currentImageIndex));
                                }
                                break;
                            // The original is on disk, so saving is offered in place of the
                            // original-size button.
                            case ORIGIN_DOWNLOADED:
                                loadingLayout.setVisibility(View.GONE);
                                imgDownload.setVisibility(View.VISIBLE);
                                btnOriginal.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                });
        // Placed after the listener is added so that moving to the touched page reaches
        // onPageSelected. When the touched page is 0 the item does not change, so only
        // onViewPagerSelected sets up the controls.
        imageViewPager.setCurrentItem(touchedImageIndex);
    }

    /**
     * Runs for every page the adapter instantiates, including neighbours of the visible page, so
     * the current-message fields are taken from the pager's current item and not from position.
     */
    private void onViewPagerSelected(PhotoView image, SubsamplingScaleImageView ssIv, int position) {
        Blog.i(TAG, "onViewPagerSelected 预加载页面:" + position + ", 展示页面:" + imageViewPager.getCurrentItem() + ", currentImageIndex:" + currentImageIndex);

        currentImMessage = imageMsgList.get(imageViewPager.getCurrentItem());
        if (MessageHelper.isPictureWithTextMessage(currentImMessage)) {
            currentImMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
        } else {
            currentImMessageBean = null;
        }
        // A tap on either view closes the gallery, and a long press opens the share dialog for the
        // current page.
        image.setOnPhotoTapListener((view, x, y) -> {
            activity.finish();
        });
        image.setOnLongClickListener(v -> onLongClickEvent());
        ssIv.setOnClickListener((view) -> {
            Tracker.onClick(view);
            activity.finish();
        });
        ssIv.setOnLongClickListener(v -> onLongClickEvent());

        // The subsampling view reports load progress asynchronously. Only the current page hides
        // the shared overlay, and any load error replaces the picture with the failed drawable.
        ssIv.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                if(position == currentImageIndex){
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onImageLoaded() {
                if(position == currentImageIndex){
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                if(position == currentImageIndex){
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onImageLoadError(Exception e) {
                if(position == currentImageIndex){
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onTileLoadError(Exception e) {
                if(position == currentImageIndex){
                    loadingLayout.setVisibility(View.GONE);
                }
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onPreviewReleased() {

            }
        });

        // Only the visible page resets the shared controls: overlay shown, download icon hidden,
        // and the original-size button shown with its size label when isCurrentOrigRemote allows
        // it.
        boolean isCurrent = currentImageIndex == position;
        Blog.d(TAG, "onViewPagerSelected: isCurrent=" + isCurrent);

        if (isCurrent) {
            loadingLayout.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.GONE);
            btnOriginal.setVisibility(View.GONE);

            boolean isOrigRemote = isCurrentOrigRemote(currentImMessage);
            if (isOrigRemote) {
                btnOriginal.setVisibility(View.VISIBLE);
                btnOriginal.setText(updateOriginalText(imageViewPager.getCurrentItem()));
            }
        }
        loadItemData(image, ssIv, position);
    }

    /**
     * Picks the loader for the page's message type. Other types are never added as pages, so no
     * branch is missed.
     */
    private void loadItemData(PhotoView image, SubsamplingScaleImageView ssIv, int position) {

        IMMessage message = imageMsgList.get(position);
        if (isMsgImage(message)) {
            requestOriImage(image,ssIv,  message, position);
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            requestOriPictures(image,ssIv,message, (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position), position);
        } else if (MessageHelper.isCollectEmoticonMessage(message)) {
            requestOriEmoticon(image,ssIv,message,position);
        }
    }

    /**
     * Opens the share dialog for the current page's picture unless the touched message is marked
     * to show in the forward dialog. Every path returns false, so the long press is not consumed.
     */
    private boolean onLongClickEvent() {
        Blog.d(TAG, "onLongClickEvent");
        IMMessage message = imageMsgList.get(imageViewPager.getCurrentItem());
        if (MessageHelper.isShowInForwardDialog(touchedIMMessage)) {
            return false;
        }

        if (isMsgImage(message)) {
            ImageAttachment msgAttachment = (ImageAttachment) message.getAttachment();
            String localPath = MessageHelper.getLocalPathFromExtension(message);
            // Falls back to the thumbnail cache path when no recorded original exists on disk;
            // this path's existence is not checked before the dialog opens.
            if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                localPath = MessageHelper.getThumbPicWritePath(msgAttachment.getThumbUrl());
            }
            showDialogWithQrcode(message, localPath, "");
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(imageViewPager.getCurrentItem());
            String url = null;
            String localPath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
            if (localPath != null) {
                File file = new File(localPath);
                if (file.exists()) {
                    url = localPath;
                }
            }
            if (url == null) {
                url = MessageHelper.getThumbPicWritePath(picturesMessageBean.getBody().getThumbFileUrl());
            }

            // Picture-with-text pages open the dialog only when the chosen file exists, so a long
            // press before any download does nothing.
            if (url != null && new File(url).exists()) {
                showDialogWithQrcode(message, url, "");
            }

            return false;
        }else if (MessageHelper.isCollectEmoticonMessage(message)){
            showDialogWithQrcode(message,MessageHelper.getLocalPathFromExtension(message),"");
            return  false;
       }

        return false;
    }

    /**
     * Returns content when isQRCode is true and an empty string otherwise.
     */
    private String getQRCodeResult(boolean isQRCode,String content){
        String str = "";
        if (isQRCode){
            str = content;
        }
        return str;
    }

    /**
     * Shows the share dialog on the activity's fragment manager with the message, the picture's
     * path and the extra string.
     */
    private void showDialogWithQrcode(IMMessage message, String url, String str) {
        ShareDialogFragment.newInstance(message, url, str).show(activity.getSupportFragmentManager(), ShareDialogFragment.TAG);
    }

    /**
     * Tries sources in order, cheapest first: the path recorded for this picture index, the
     * original cache path (recorded once found), then Glide for GIFs or a missing extension, then
     * the cached thumbnail, and finally a download.
     */
    private void requestOriPictures(PhotoView image,SubsamplingScaleImageView ssIv, IMMessage message, PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean, int position) {
        final String localPath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(image,ssIv, picturesMessageBean.getBody().getExtension(), localPath, isCurrentByPosition(position));
            return;
        }

        String oriPicLocalPath = MessageHelper.getOriPicWritePath(picturesMessageBean.getBody().getFileUrl());
        if (!TextUtils.isEmpty(oriPicLocalPath) && new File(oriPicLocalPath).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            MessageHelper.saveLocalPathToExtension(message, picturesMessageBean.getIndex(), oriPicLocalPath);
            onDownloadSuccess(image,ssIv, picturesMessageBean.getBody().getExtension(), oriPicLocalPath, isCurrentByPosition(position));
            return;
        }

        // An empty extension is routed to the GIF path too, which fetches the original file
        // through Glide instead of a thumbnail.
        if (TextUtils.isEmpty(picturesMessageBean.getBody().getExtension()) || ImageUtil.isGif(picturesMessageBean.getBody().getExtension())) {
            requestGif(image,ssIv, message, picturesMessageBean.getBody().getThumbFileUrl(), picturesMessageBean.getBody().getFileUrl(), position,picturesMessageBean.getBody().getExtension());
            return;
        }

        String thumPicSaveFullPath = MessageHelper.getThumbPicWritePath(picturesMessageBean.getBody().getThumbFileUrl());
        if (!TextUtils.isEmpty(thumPicSaveFullPath) && new File(thumPicSaveFullPath).exists()) {
            imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
            onDownloadSuccess(image,ssIv, picturesMessageBean.getBody().getExtension(), thumPicSaveFullPath, isCurrentByPosition(position));
            return;
        }

        // When isCurrentOrigRemote is true only the thumbnail is fetched and the original-size
        // button stays on offer; otherwise the original is downloaded straight away.
        if (isCurrentOrigRemote(message)) {
            downloadImage(image, ssIv,picturesMessageBean.getBody().getExtension(), picturesMessageBean.getBody().getThumbFileUrl(), position);
        } else {
            downloadOrgImage(image, ssIv,message, picturesMessageBean.getBody().getExtension(), picturesMessageBean.getBody().getFileUrl(), position);
        }
    }


    /**
     * Emoticons have no thumbnail step: a recorded local path is shown directly, and otherwise the
     * original URL is downloaded, which then records its path.
     */
    private void requestOriEmoticon(PhotoView image,SubsamplingScaleImageView ssIv, IMMessage message, int position) {
        final String localPath = MessageHelper.getLocalPathFromExtension(message);
        EmoticonAttachment emoticonAttachment = (EmoticonAttachment) message.getAttachment();
        CollectionEmoticonItem info = emoticonAttachment.getCollectionEmoticonInfo();
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(image,ssIv, info.getExtension(), localPath, isCurrentByPosition(position));
            return;
        }
        downloadOrgImage(image, ssIv,message, emoticonAttachment.getCollectionEmoticonInfo().getExtension(), emoticonAttachment.getCollectionEmoticonInfo().getOriginalUrl(), position);
    }

    /**
     * Follows the same source order as requestOriPictures, using the image attachment's URLs and
     * recording paths on the message as a whole instead of per picture index.
     */
    private void requestOriImage(PhotoView image,SubsamplingScaleImageView ssIv, IMMessage message, int position) {
        final String localPath = MessageHelper.getLocalPathFromExtension(message);
        ImageAttachment msgAttachment = (ImageAttachment) message.getAttachment();
        Blog.d(TAG, "requestOriImage: url=" + msgAttachment.getUrl());
        Blog.d(TAG, "requestOriImage: thumb=" + msgAttachment.getThumbUrl());

        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(image,ssIv, msgAttachment.getExtension(), localPath, isCurrentByPosition(position));
            return;
        }

        String oriPicLocalPath = MessageHelper.getOriPicWritePath(msgAttachment.getUrl());
        if (!TextUtils.isEmpty(oriPicLocalPath) && new File(oriPicLocalPath).exists()) {
            MessageHelper.saveLocalPathToExtension(message, oriPicLocalPath);
            imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
            onDownloadSuccess(image,ssIv, msgAttachment.getExtension(), oriPicLocalPath, isCurrentByPosition(position));

            return;
        }

        if (TextUtils.isEmpty(msgAttachment.getExtension()) || ImageUtil.isGif(msgAttachment.getExtension())) {
            requestGif(image,ssIv, message, msgAttachment.getThumbUrl(), msgAttachment.getUrl(), position,msgAttachment.getExtension());
            return;
        }

        String thumPicSaveFullPath = MessageHelper.getThumbPicWritePath(msgAttachment.getThumbUrl());
        if (!TextUtils.isEmpty(thumPicSaveFullPath) && new File(thumPicSaveFullPath).exists()) {
            imageStatusList.set(position, ImageStatus.THUMB_DOWNLOADED);
            onDownloadSuccess(image,ssIv, msgAttachment.getExtension(), thumPicSaveFullPath, isCurrentByPosition(position));
            return;
        }

        if (isCurrentOrigRemote(message)) {
            downloadImage(image, ssIv,msgAttachment.getExtension(), msgAttachment.getThumbUrl(), position);
        } else {
            downloadOrgImage(image, ssIv,message, msgAttachment.getExtension(), msgAttachment.getUrl(), position);
        }
    }

    /**
     * Shows the thumbnail as a still preview in the PhotoView while Glide fetches the original
     * file, and marks the page ORIGIN_DOWNLOADING for that whole time.
     */
    private void requestGif(PhotoView image, SubsamplingScaleImageView ssIv, IMMessage message, String thumbUrl, String url, final int position,String extension) {
        imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADING);
        Glide.with(activity).asBitmap().load(thumbUrl).apply(new RequestOptions().error(getImageResOnFailed())).into(image);

        if (isCurrentByPosition(position)) {
            loadingLayout.setVisibility(View.VISIBLE);
            btnOriginal.setVisibility(View.GONE);
        }

        // Glide downloads the original into its own cache. Its absolute path is recorded on the
        // message so the next load finds it, and it is displayed with the caller's extension.
        Glide.with(activity).asFile().load(url).into(new SimpleTarget<File>() {
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure resets the page so that selecting it again shows the original-size
                // button.
                imageStatusList.set(position, ImageStatus.INITIAL);
                onDownloadFailed(image, isCurrentByPosition(position));
            }

            @Override
            public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                imageStatusList.set(position, ImageStatus.ORIGIN_DOWNLOADED);
                if (isMsgImage(message)) {
                    MessageHelper.saveLocalPathToExtension(message, resource.getAbsolutePath());
                } else if (MessageHelper.isPictureWithTextMessage(message)) {
                    PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);
                    MessageHelper.saveLocalPathToExtension(message, picturesMessageBean.getIndex(), resource.getAbsolutePath());
                }
                onDownloadSuccess(image,ssIv, extension, resource.getAbsolutePath(), isCurrentByPosition(position));
            }
        });
    }

    /**
     * Displays a local file in the view for its format. GIFs are animated in the PhotoView through
     * Glide; other formats hide the PhotoView and go to the subsampling view, whose image events
     * hide the overlay.
     */
    private void loadFromGlide(PhotoView image, SubsamplingScaleImageView ssIv,String extension, String path,boolean isCurrent){
        if(image !=null && ssIv !=null){
            Blog.d(TAG, "loadFromGlide url:" + path + ", isCurrent: " + isCurrent);
            if(ImageUtil.isGif(extension)) {
                Glide.with(activity)
                        .asGif()
                        .load(path)
                        .apply(new RequestOptions().error(getImageResOnFailed()))
                        .into(image);
            }else{
                image.setVisibility(View.GONE);
                ssIv.setVisibility(View.VISIBLE);
                if (isCurrent) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }

                // The start scale comes from ImageUtils for this file and is applied through
                // ImageViewState together with the centre point and the orientation.
                float rotateScale = ImageUtils.getImageScale(activity, path);
                if(ImageUtil.isPNG(extension)){
                    // PNGs are first drawn onto a background bitmap; when that returns null, the
                    // file is loaded directly.
                    Bitmap bitmap = ImageUtils.drawBgForPNG(activity,path);
                    if(bitmap == null){
                        ssIv.setImage(ImageSource.uri(path), new ImageViewState(rotateScale, new PointF(0, 0), 0));
                    }else{
                        ssIv.setImage(ImageSource.bitmap(bitmap), new ImageViewState(rotateScale, new PointF(0, 0), 0));
                    }
                }else{
                    int rotation = (int) (ImageUtil.getImageRotateByPath(path) / 90f * 90f);
                    // ImageSource.uri accepts a plain file path by treating it as a file URI.
                    ssIv.setImage(ImageSource.uri(path), new ImageViewState(rotateScale, new PointF(0, 0), rotation));
                }
            }
        }else{
            Blog.d(TAG,"view destroyed");
        }
    }

    /**
     * Asks for write-storage permission before saving the given page; a denial only shows a toast.
     * Closed activities are skipped.
     */
    private void savePictureButtonClickEvent(int position) {
        if (activity.isDestroyedCompatible()) {
            return;
        }
        PermissionsHelper.getInstance().requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, aBoolean -> {
            if (aBoolean != null && aBoolean) {
                savePicture(position);
            } else {
                ToastUtils.showToast("权限被禁止，无法保存图片");
            }
            return null;
        },null,null,null);
    }

    /**
     * Hides the overlay for the current page and, only when that page now has its original, swaps
     * the original-size button for the download icon. It always displays the file, even on pages
     * that are not current.
     */
    private void onDownloadSuccess(PhotoView image,SubsamplingScaleImageView ssIv,String extension, String path, boolean isCurrent) {
        Blog.d(TAG, "onDownloadSuccess extension: " + extension + ", path: " + path + ", isCurrent: " + isCurrent);
        if (isCurrent) {
            loadingLayout.setVisibility(View.GONE);

            if (imageStatusList.get(currentImageIndex) == ImageStatus.ORIGIN_DOWNLOADED) {
                btnOriginal.setVisibility(View.GONE);
                imgDownload.setVisibility(View.VISIBLE);
            }
        }
        loadFromGlide(image, ssIv,extension, path, isCurrent);
    }

    /**
     * For the current page it offers the original-size button again as a retry, hides the other
     * controls and shows a toast. On every page the PhotoView gets the failed drawable.
     */
    private void onDownloadFailed(PhotoView image, boolean isCurrent) {
        Blog.d(TAG, "onDownloadFailed isCurrent: " + isCurrent);
        if (isCurrent) {
            btnOriginal.setVisibility(View.VISIBLE);
            imgDownload.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            ToastUtils.showToastLong(activity,R.string.download_picture_fail);
        }
        image.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
    }


    /**
     * Copies the page's picture into the gallery under a name built from the MD5 of the source
     * path, the current time and the extension. For example, extension "JFIF" becomes "jfif" and
     * then "jpg", giving "<md5>_<millis>.jpg".
     */
    private void savePicture(int position) {
        IMMessage message = imageMsgList.get(position);
        StringBuilder filePath = new StringBuilder();
        String fileName, path = null, extension = null;
        if (isMsgImage(message)) {
            ImageAttachment msgAttachment = (ImageAttachment) message.getAttachment();
            String localPath = MessageHelper.getLocalPathFromExtension(message);
            // Image and picture-with-text pages fall back to the thumbnail cache path when no
            // recorded original exists; emoticon pages use only the recorded path.
            if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                String thumPicSaveFullPath = MessageHelper.getThumbPicWritePath(msgAttachment.getThumbUrl());
                localPath = thumPicSaveFullPath;
            }
            path = localPath;
            // A missing extension defaults to "jpg" so the file name always has an extension.
            extension = TextUtils.isEmpty(msgAttachment.getExtension()) ? "jpg" : msgAttachment.getExtension();
        } else if (MessageHelper.isPictureWithTextMessage(message)) {
            PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = (PicturesWithTextMessageBean.PicturesMessageBean) picturesWithTextMsgList.get(position);

            path = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                String thumPicSaveFullPath = MessageHelper.getThumbPicWritePath(picturesMessageBean.getBody().getThumbFileUrl());
                path = thumPicSaveFullPath;
            }

            extension = TextUtils.isEmpty(picturesMessageBean.getBody().getExtension()) ? "jpg" : picturesMessageBean.getBody().getExtension();
        }else {
            // Other message types have nothing to save.
            if (!MessageHelper.isCollectEmoticonMessage(message)) {
                return;
            }

            EmoticonAttachment emoticonAttachment = (EmoticonAttachment) message.getAttachment();
            CollectionEmoticonItem info = emoticonAttachment.getCollectionEmoticonInfo();
            extension = TextUtils.isEmpty(info.getExtension()) ? "jpg" : info.getExtension();
            path = MessageHelper.getLocalPathFromExtension(message);


        }

        filePath.append(MD5.getStringMD5(path)).append("_").append(TimeUtil.currentTimeMillis());
        extension = extension.toLowerCase();
        if(TextUtils.equals(extension,"jfif")){
            extension = "jpg";
        }
        filePath.append(".").append(extension);

        // When no source path was found, nothing is saved.
        if (TextUtils.isEmpty(path)) return;

        fileName = filePath.toString();
        SaveMediaUtils.saveMediaToGallery(activity, path, fileName, MediaType.IMAGE);
    }

    private int getImageResOnFailed() {
        return R.drawable.nim_image_download_failed;
    }

    /**
     * True when position is the visible page; async callbacks use it to decide whether they may
     * touch the shared controls.
     */
    private boolean isCurrentByPosition(int position) {
        return position == currentImageIndex;
    }

    /**
     * Uses the current message and bean that onPageSelected and onViewPagerSelected keep in step;
     * a picture-with-text page needs currentImMessageBean to be set. Emoticons give false here.
     */
    private boolean isCurrentImageAGif() {
        if (isMsgImage(currentImMessage)) {
            return ImageUtil.isGif(((ImageAttachment) currentImMessage.getAttachment()).getExtension());

        } else if (MessageHelper.isPictureWithTextMessage(currentImMessage)) {
            return ImageUtil.isGif(currentImMessageBean.body.getExtension());
        }
        return false;
    }

    /**
     * Reads the "isOrigin" flag from the message's remote extension and defaults to true when
     * there is no extension or no key. A value that is not a boolean, or a null value, throws, is
     * logged, and also leaves true; for example, "false" as a string gives true.
     */
    private boolean isCurrentOrigRemote(IMMessage message) {

        Map<String, Object> msgRemote = message.getRemoteExtension();
        boolean isOrig = true;
        if (msgRemote != null && msgRemote.containsKey("isOrigin")) {
            try {
                isOrig = (boolean) msgRemote.get("isOrigin");
            } catch (Exception e) {
                Blog.e(TAG, "remote extension isOrigin parse exception msgID=" + message.getServerId());
                e.printStackTrace();
            }
        }
        return isOrig;
    }

    /**
     * Uses the same keys the intent uses, so onRestoreInstanceState can treat the last viewed page
     * as the touched one. The bean is null for image and emoticon pages.
     */
    public void onSaveInstanceState(Bundle outState) {
        Blog.i(TAG, "onSaveInstanceState");
        outState.putSerializable("INTENT_EXTRA_IMAGE", currentImMessage);
        outState.putSerializable("INTENT_EXTRA_PICTURES", currentImMessageBean);
    }

    /**
     * Rebuilds all pages from scratch around the restored message. The clear must come before the
     * query, or the new pages would be appended after the old ones and misalign every index.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        Blog.i(TAG, "onRestoreInstanceState");
        touchedIMMessage = (IMMessage) savedInstanceState.getSerializable("INTENT_EXTRA_IMAGE");
        touchedPicturesMessageBean =
                (PicturesWithTextMessageBean.PicturesMessageBean) savedInstanceState.getSerializable("INTENT_EXTRA_PICTURES");
        clearData();
        queryImageMessages();
    }

    /**
     * Empties the three parallel lists together and resets both indices. queryGeneration is left
     * as is; the next query increments it, so a result from an earlier query is dropped.
     */
    private void clearData() {
        imageMsgList.clear();
        picturesWithTextMsgList.clear();
        imageStatusList.clear();

        touchedImageIndex = 0;
        currentImageIndex = 0;
    }

    /**
     * A static nested class with no hidden reference to a panel; it reaches the panel through the
     * activity returned by getRef, which may be null.
     */
    private static final class PictureSaveCallback extends SharePictureSave<WatchMessagePictureActivity> {

        public PictureSaveCallback(WatchMessagePictureActivity ref) {
            super(ref);
        }

        @Override
        public void onSavePicture() {
            WatchMessagePictureActivity activity = getRef();
            if(activity == null){
                Blog.e(TAG,"PictureSaveCallback activity == null");
                return;
            }

            WatchMessagesPicturePanel watchMessagesPicturePanel = activity.watchMessagesPicturePanel;
            if(watchMessagesPicturePanel == null){
                Blog.e(TAG,"PictureSaveCallback watchMessagesPicturePanel == null");
                return;
            }

            // Runs the same permission-then-save flow as the download icon, for the page the pager
            // currently shows.
            watchMessagesPicturePanel.savePictureButtonClickEvent(watchMessagesPicturePanel.imageViewPager.getCurrentItem());
        }
    }
}
