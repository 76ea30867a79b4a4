/*
 * Shows the chat pictures passed in the launching intent as a swipeable pager that starts on the
 * touched picture, and lets the user save them, open the full original or reach a share sheet.
 * Each built page shows the original if it is already on disk. Otherwise it downloads a file
 * through the NOS service, then shows GIFs through Glide in a PhotoView and other images in a
 * SubsamplingScaleImageView. currentImageIndex follows the selected page and drives the shared
 * loading overlay, the original button, saving and long press. Asynchronous results check
 * isCurrent before touching that shared UI, so results for neighbouring pages leave it alone. init
 * must be called after construction and before any other use.
 */
package com.netease.nim.uikit.business.search.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixtavan.tata.common.share.ShareDialogFragment;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.library.utils.ImageUtils;
import com.ixtavan.tata.library.utils.MediaType;
import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.search.data.WatchPictureData;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils;
import com.netease.nim.uikit.common.util.share.SharePictureSave;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;

import java.util.ArrayList;

public class WatchSearchInSessionPicturePanel {
    private static final String TAG = "WatchSearchInSessionPicturePanel";

    /**
     * A NOS download result code equal to this counts as success; any other code goes to the
     * failure path.
     */
    private static final int RESULT_SUCCESS = 200;
    private final BaseActivity activity;
    private ViewPager imageViewPager;
    private View loadingLayout;
    private Button btnOriginal;
    /**
     * The constructor replaces this with the intent's "chattingImages" extra, which can be null;
     * getCount then reports zero pages.
     */
    private ArrayList<WatchPictureData> dataList = new ArrayList<>();
    /**
     * The start page, read from the "index" extra; it defaults to 0.
     */
    private int touchedImageIndex = 0;
    /**
     * Set by onPageSelected; resetLoading, resetOriginalBtn, savePicture, showBottomDialog and
     * onLongClickEvent all read the picture at this index.
     */
    private int currentImageIndex = 0;

    public WatchSearchInSessionPicturePanel(BaseActivity activity) {
        this.activity = activity;
        this.dataList = (ArrayList<WatchPictureData>) activity.getIntent().getSerializableExtra("chattingImages");
        this.touchedImageIndex = activity.getIntent().getIntExtra("index", 0);
    }

    /**
     * The activity's layout must already contain the loading, original and download views, because
     * findViews looks them up before the adapter is attached.
     */
    public void init(ViewPager imageViewPager) {
        this.imageViewPager = imageViewPager;
        findViews();
        setViewPagerAdapter();
    }

    private void findViews() {
        loadingLayout = activity.findViewById(R.id.loading_layout);
        btnOriginal = activity.findViewById(R.id.message_watch_picture_original);
        ImageView download = activity.findViewById(R.id.message_watch_picture_download);

        // 初始隐藏查看原图按钮，图片加载完成后根据情况显示
        btnOriginal.setVisibility(View.GONE);

        download.setOnClickListener(v -> {
            Tracker.onClick(v);
            savePictureButtonClickEvent();
        });

        // The button starts hidden; resetOriginalBtn decides later whether the current page needs
        // it.
        btnOriginal.setOnClickListener(new downLoadOriginPicEvent());

        // Registering this callback makes the share dialog's save action call
        // savePictureButtonClickEvent on this panel; other activity types get no callback.
        if (activity instanceof WatchSearchInSessionPictureActivity) {
            ShareInterfaceUtils.getInstance().setPictureSave(new PictureSaveCallback((WatchSearchInSessionPictureActivity) activity));
        }
    }

    /**
     * Reaches the panel through the activity held by SharePictureSave rather than holding the
     * panel itself. Each lookup that returns null is logged, and nothing is saved.
     */
    private static final class PictureSaveCallback extends SharePictureSave<WatchSearchInSessionPictureActivity> {
        public PictureSaveCallback(WatchSearchInSessionPictureActivity activity) {
            super(activity);
        }

        @Override
        public void onSavePicture() {
            WatchSearchInSessionPictureActivity activity = getRef();

            if (activity == null) {
                Blog.e(TAG, "PictureSaveCallback activity == null");
                return;
            }

            // The activity's panel field is read on each save, so a panel that is not yet assigned
            // is caught here.
            WatchSearchInSessionPicturePanel panel = activity.watchSearchInSessionPicturePanel;

            if (panel == null) {
                Blog.e(TAG, "PictureSaveCallback watchSearchInSessionPicturePanel == null");
                return;
            }

            panel.savePictureButtonClickEvent();
        }
    }

    private void setViewPagerAdapter() {
        // This is set before the adapter is attached so the current-page lookups start on the
        // touched image rather than on index 0.
        this.currentImageIndex = touchedImageIndex;
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList == null ? 0 : dataList.size();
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

            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // changed.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // Only pages within the offscreen limit of the pager's current item get a view; for
                // example, with limit 1 and current item 5, only positions 4 to 6 are built and
                // the others return null.
                int pagerCurrentItem = imageViewPager.getCurrentItem();
                if (pagerCurrentItem > (position + imageViewPager.getOffscreenPageLimit())
                        || pagerCurrentItem < (position - imageViewPager.getOffscreenPageLimit())) {
                    return null;
                }

                Blog.d(TAG, "instantiateItem:" + position);

                // Each page carries both a PhotoView and a SubsamplingScaleImageView;
                // loadFromGlide decides which one is visible.
                ViewGroup view = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.search_in_session_image_layout_multi_touch, null);
                final PhotoView imageView = (PhotoView) view.findViewById(R.id.watch_image_view);
                final SubsamplingScaleImageView ssIv = view.findViewById(R.id.watch_subsampling_scale_iv);
                imageView.setMaximumScale(5f);
                ssIv.setMaxScale(5f);
                container.addView(view);
                // The position is stored as the tag so the original button can find this page
                // later with findViewWithTag on the current item.
                view.setTag(position);
                setViewListener(imageView, ssIv);
                // Listeners are attached before the request starts, so an image that loads
                // immediately still clears the overlay.
                requestRes(imageView, ssIv, position);
                return view;

            }
        };
        imageViewPager.setAdapter(adapter);
        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // The overlay is shown first, then resetLoading hides it again if the new page's
            // original or thumbnail is already on disk. resetLoading also refreshes the original
            // button, so the following call repeats that refresh.
            @Override
            public void onPageSelected(int position) {
                currentImageIndex = position;
                loadingLayout.setVisibility(View.VISIBLE);
                resetLoading();
                resetOriginalBtn();
                Blog.d(TAG, "currentImageIndex: " + currentImageIndex);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Moves the pager to the touched picture once the adapter and listener are in place.
        imageViewPager.setCurrentItem(currentImageIndex);
        // Run directly so the overlay and button match the start page even if the pager fires no
        // selection event.
        resetLoading();
    }

    /**
     * The overlay stays visible only while neither file of the current picture is on disk; a load
     * callback hides it later.
     */
    private void resetLoading() {
        resetOriginalBtn();
        loadingLayout.setVisibility(View.VISIBLE);
        WatchPictureData data = dataList.get(currentImageIndex);
        if (MessageHelper.isOriPicDownLoaded(data.getOriginUrl())
                || MessageHelper.isThumbPicDownLoaded(data.getThumbUrl())) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void resetOriginalBtn() {
        WatchPictureData data = dataList.get(currentImageIndex);
        // The button appears only for a non-GIF picture that has a thumbnail and whose original is
        // not yet downloaded. For example, a JPG shown from its thumbnail gets a button labelled
        // with its size, while a GIF never gets one.
        if (data.hasThumbUrl() && !ImageUtil.isGif(data.getExtension()) && !MessageHelper.isOriPicDownLoaded(data.getOriginUrl())) {
            btnOriginal.setVisibility(View.VISIBLE);
            // The label is built from the pager's current item, which matches currentImageIndex
            // once onPageSelected has run.
            btnOriginal.setText(updateOriginalText(imageViewPager.getCurrentItem()));
        } else {
            btnOriginal.setVisibility(View.GONE);
        }
    }

    private void setViewListener(final PhotoView imageView, final SubsamplingScaleImageView ssIv) {
        // A tap on either view closes the viewer, and a long press on either view opens the share
        // flow.
        imageView.setOnPhotoTapListener((view, x, y) -> activity.finish());
        imageView.setOnLongClickListener(v -> onLongClickEvent());
        ssIv.setOnClickListener(v -> {
            Tracker.onClick(v);
            activity.finish();
        });
        ssIv.setOnLongClickListener(v -> onLongClickEvent());
        // Every outcome hides the overlay; each of the three error callbacks swaps in the failure
        // drawable.
        ssIv.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            @Override
            public void onReady() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onImageLoaded() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onPreviewLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onImageLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onTileLoadError(Exception e) {
                loadingLayout.setVisibility(View.GONE);
                ssIv.setImage(ImageSource.resource(getImageResOnFailed()));
            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    /**
     * Sources are tried in order: an original already on disk is shown; a GIF downloads its
     * original and never its thumbnail; a thumbnail already on disk is shown; otherwise the
     * thumbnail is downloaded. For example, a PNG with neither file on disk downloads its
     * thumbnail and is then shown through loadFromGlide.
     */
    private void requestRes(final PhotoView imageView, final SubsamplingScaleImageView ssIv, final int position) {
        WatchPictureData data = dataList.get(position);
        if (MessageHelper.isOriPicDownLoaded(data.getOriginUrl())) {
            final String path = MessageHelper.getOriPicReadPath(data.getOriginUrl());
            loadFromGlide(imageView, ssIv, data.getExtension(), path, position);
            Blog.d(TAG, position + "加载原图 path" + path + " url:" + data.getOriginUrl());
        } else {
            if (ImageUtil.isGif(data.getExtension())) {
                //如果是 gif ，则下载原图，不下载缩略图了
                final String path = MessageHelper.getOriPicWritePath(data.getOriginUrl());
                downloadRes(data.getOriginUrl(), path, imageView, ssIv, data.getExtension(), position);
                Blog.d(TAG, position + "下载gif原图 path:" + path + " url:" + data.getOriginUrl());
            } else if (MessageHelper.isThumbPicDownLoaded(data.getThumbUrl())) {
                final String path = MessageHelper.getThumbPicReadPath(data.getThumbUrl());
                loadFromGlide(imageView, ssIv, data.getExtension(), path, position);
                Blog.d(TAG, position + "加载缩略图 path:" + path + " url:" + data.getThumbUrl());
            } else {
                final String path = MessageHelper.getThumbPicWritePath(data.getThumbUrl());
                downloadRes(data.getThumbUrl(), path, imageView, ssIv, data.getExtension(), position);
                Blog.d(TAG, position + "下载缩略图 path:" + path + " url:" + data.getThumbUrl());
            }
        }
    }

    private void downloadRes(final String url, final String path, final PhotoView imageView, final SubsamplingScaleImageView ssIv, final String extension, final int position) {
        // An empty write path fails at once, without a network request.
        if (TextUtils.isEmpty(path)) {
            showFailed(imageView, position);
            return;
        }
        NIMClient.getService(NosService.class).download(url, null, path)
                .setCallback(new RequestCallbackWrapper() {
                    @Override
                    public void onResult(int code, Object result, Throwable exception) {
                        // The result can arrive after the screen is gone; returning here keeps it
                        // from touching views of a destroyed activity.
                        if (activity.isDestroyedCompatible()) {
                            return;
                        }

                        if (code == RESULT_SUCCESS) {
                            loadFromGlide(imageView, ssIv, extension, path, position);
                        } else {
                            showFailed(imageView, position);
                        }
                    }
                });
    }

    /**
     * The shared overlay and button are updated only when this page is the current one, because
     * results for neighbouring pages arrive here too. GIFs animate in the PhotoView. Other images
     * hide the PhotoView and open in the subsampling view at the scale from
     * ImageUtils.getImageScale, with centre point (0,0) and orientation 0.
     */
    private void loadFromGlide(PhotoView imageView, SubsamplingScaleImageView ssIv, String extension, String path, final int position) {
        Blog.d(TAG, "loadFromGlide path:" + path);
        if (isCurrent(position)) {
            loadingLayout.setVisibility(View.GONE);
            resetOriginalBtn();
        }
        if (ImageUtil.isGif(extension)) {
            Glide.with(activity).asGif().load(path).apply(new RequestOptions().error(getImageResOnFailed())).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            ssIv.setVisibility(View.VISIBLE);
            float scale = ImageUtils.getImageScale(activity, path);
            // A PNG is first drawn onto a background bitmap; if that returns null, the file is
            // loaded from its path instead.
            if (ImageUtil.isPNG(extension)) {
                Bitmap bitmap = ImageUtils.drawBgForPNG(activity, path);
                if (bitmap == null) {
                    ssIv.setImage(ImageSource.uri(path), new ImageViewState(scale, new PointF(0, 0), 0));
                } else {
                    ssIv.setImage(ImageSource.bitmap(bitmap), new ImageViewState(scale, new PointF(0, 0), 0));
                }
            } else {
                ssIv.setImage(ImageSource.uri(path), new ImageViewState(scale, new PointF(0, 0), 0));
            }
        }
    }

    /**
     * The toast and the UI reset happen only for the current page. The failure bitmap is set on
     * the page's PhotoView in every case.
     */
    private void showFailed(final PhotoView imageView, int position) {
        if (isCurrent(position)) {
            resetOriginalBtn();
            loadingLayout.setVisibility(View.GONE);
            ToastUtils.showToastLong(activity, R.string.download_picture_fail);
        }
        imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getImageResOnFailed()));
    }

    /**
     * Handles the original button by downloading the current picture's original and reloading that
     * page with it.
     */
    private class downLoadOriginPicEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);

            // The index is captured at click time so the result goes to the clicked picture even
            // if the user swipes away before the download ends.
            final int clickIndex = currentImageIndex;
            WatchPictureData item = dataList.get(clickIndex);
            // Finds the page by the position tag set in instantiateItem; nothing happens if the
            // page has not been built.
            final View parent = imageViewPager.findViewWithTag(imageViewPager.getCurrentItem());
            if (parent == null) {
                return;
            }
            final PhotoView image = parent.findViewById(R.id.watch_image_view);
            final SubsamplingScaleImageView ssIv = parent.findViewById(R.id.watch_subsampling_scale_iv);

            if (TextUtils.isEmpty(item.getOriginUrl())) {
                Blog.e(TAG, "attachment url is empty");
                showFailed(image, clickIndex);
                return;
            }

            // The overlay is shown before the path check; showFailed hides it again if the path is
            // empty.
            loadingLayout.setVisibility(View.VISIBLE);
            final String path = MessageHelper.getOriPicWritePath(item.getOriginUrl());
            if (TextUtils.isEmpty(path)) {
                showFailed(image, clickIndex);
                return;
            }

            NIMClient.getService(NosService.class).download(item.getOriginUrl(), null, path)
                    .setCallback(new RequestCallbackWrapper() {
                        @Override
                        public void onResult(int code, Object result, Throwable exception) {
                            if (activity.isDestroyedCompatible()) {
                                Blog.d(TAG, "currentImage is not preview");
                                return;
                            }
                            if (code == RESULT_SUCCESS) {
                                if (isCurrent(clickIndex)) {
                                    loadingLayout.setVisibility(View.GONE);
                                }
                                Blog.d(TAG, "原图下载成功 path" + path + " url:" + item.getOriginUrl());
                                // loadFromGlide repeats the current-page check and also refreshes
                                // the button, which hides it now that the original is on disk.
                                loadFromGlide(image, ssIv, item.getExtension(), path, clickIndex);
                            } else {
                                showFailed(image, clickIndex);
                            }
                        }
                    });
        }
    }

    /**
     * Compares against the pager's own current item, not currentImageIndex.
     */
    private boolean isCurrent(int position) {
        return imageViewPager.getCurrentItem() == position;
    }

    private void savePictureButtonClickEvent() {
        // Saving runs only when the storage permission is granted; a null result counts as denied
        // and shows a message instead.
        PermissionsHelper.getInstance().requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, granted -> {
            if (granted != null && granted) {
                savePicture();
            } else {
                ToastUtils.showToast("权限被禁止，无法保存图片");
            }
            return null;
        }, null, null, null);
    }

    /**
     * Saves the current picture's file to the gallery; it can also be reached through the share
     * dialog's save callback.
     */
    public void savePicture() {
        WatchPictureData data = this.dataList.get(currentImageIndex);

        // If neither path exists, nothing is saved and no message is shown.
        String filePath = getReadPath(data);
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        String fileName = getSaveFileName(data.getExtension());

        SaveMediaUtils.saveMediaToGallery(activity, filePath, fileName, MediaType.IMAGE);
    }

    /**
     * Builds "lx" + current millis + a lowercase suffix. For example, "PNG" gives lx<millis>.png,
     * "JFIF" gives lx<millis>.jpg, and an empty extension gives .jpg.
     */
    private String getSaveFileName(String fileSuffix) {
        StringBuilder builder = new StringBuilder();
        builder.append("lx");
        builder.append(System.currentTimeMillis());

        if (TextUtils.isEmpty(fileSuffix)) {
            builder.append(".jpg");
        } else {
            String suffix = fileSuffix.toLowerCase();
            if (TextUtils.equals(suffix, "jfif")) {
                // jfif 按 jpg 后缀保存
                suffix = "jpg";
            }
            builder.append(".").append(suffix);
        }

        return builder.toString();
    }

    /**
     * The original is preferred and the thumbnail is the fallback; empty when neither is on disk.
     */
    private String getReadPath(WatchPictureData data) {
        // Reads only files already on disk; nothing is downloaded here.
        String filePath = MessageHelper.getOriPicReadPath(data.getOriginUrl());
        if (TextUtils.isEmpty(filePath)) {
            filePath = MessageHelper.getThumbPicReadPath(data.getThumbUrl());
        }
        return filePath;
    }

    /**
     * The share sheet of the picture on show; its "save" reaches the PictureSaveCallback registered
     * in findViews, its "view context" the message in its session.
     */
    public void showBottomDialog(final IMMessage message, final String filePath, final String fileName) {
        // The session id, type, message id and time of the current picture go to the dialog along
        // with the message and file path; the third argument is passed empty.
        final WatchPictureData data = dataList.get(currentImageIndex);
        ShareDialogFragment.newInstance(message, filePath, "", data.getSessionId(), data.getSessionType(), data.getMessageId(), data.getSessionTime())
                .show(activity.getSupportFragmentManager(), ShareDialogFragment.TAG);
    }

    /**
     * 提取footer中需要更新UI信息：原图
     */
    private String updateOriginalText(int position) {
        WatchPictureData item = dataList.get(position);
        // A size of 0 gives the plain label; otherwise the label includes the size formatted by
        // FileUtil.formatFileSize.
        if (item.getFileSize() == 0) {
            return btnOriginal.getContext().getString(R.string.look_up_original_photo);
        } else {
            return btnOriginal.getContext().getString(R.string.look_up_original_photo_format, FileUtil.formatFileSize(item.getFileSize()));
        }
    }

    /**
     * Only for a picture already on disk: looks its message up locally and on the server, and a null
     * result means it was revoked. Returning false leaves the long press unconsumed.
     */
    private boolean onLongClickEvent() {
        final WatchPictureData data = dataList.get(currentImageIndex);
        final String filePath = getReadPath(data);
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // The query is asynchronous, so the long press is reported as handled before its result
        // arrives.
        MessageHelper.queryOneMessageFromLocalAndServer(data.getMessageId(), data.getSessionId(), SessionTypeEnum.typeOfValue(data.getSessionType()), data.getSessionTime(), message -> {
            if (message == null) {
                ToastUtils.showToast(NimUIKit.getContext().getString(R.string.this_message_has_been_revoke));
            } else {
                showBottomDialog(message, filePath, data.getFileName());
            }
        });
        return true;
    }

    public void onDestroy() {
    }

    /**
     * 图片加载异常的提示图
     */
    private int getImageResOnFailed() {
        // The single drawable used by the Glide error option, the subsampling error callbacks and
        // showFailed.
        return R.drawable.nim_image_download_failed;
    }
}
