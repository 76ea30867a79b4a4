/*
 * Manages the strip of images staged for sending in the message input area, and sends them. Images
 * arrive from the picker result in onActivityResult or from re-editing a revoked or
 * picture-with-text message. They are kept in glImages in display order, and changes refresh the
 * adapter, toggle the strip's parent view and, except in clearGLImages, notify the registered
 * listener. On send, a single image with no text becomes an image message through ImageAction.
 * Text plus images becomes one picture-with-text message for the first image and separate image
 * messages for the rest. Remote images are first downloaded on an IO thread behind a loading
 * dialog that can be cancelled.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.event.ReEditMsgData;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.PromptDialog;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.widget.ScrollSpeedLinearLayoutManger;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.business.session.actions.ImageAction;
import com.netease.nim.uikit.business.session.actions.PicturesWithTextAction;
import com.netease.nim.uikit.business.session.adapter.InputPicturesAdapter;
import com.netease.nim.uikit.business.session.helper.RevokeImageHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.media.imagepicker.ImagePicker;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.media.model.RevokeImageInfo;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.nos.NosService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已选图片view
 */

public class InputPicturesPanel implements InputPicturesAdapter.HolderEventListener {
    private static final String TAG = "InputPicturesPanel";
    /**
     * Index given to both actions in initAction.
     */
    public static final int ACTION_CODE = 100;
    /**
     * Caps the staged images: openSelectPictures subtracts the remote images from it, and both
     * re-edit methods stop adding once the list reaches it.
     */
    private static final int PICK_IMAGE_COUNT = 1; // 目前只支持选取一张
    /**
     * Original-quality flag from the last picker result; passed along with locally sent images and
     * reset by clearGLImages.
     */
    private boolean isOrigin = false;
    /**
     * Each entry is local (non-empty path) or remote (non-empty url); a re-edited revoked image
     * may have both. Handed to the adapter in init.
     */
    private ArrayList<GLImage> glImages = new ArrayList<>(); // 已选图片
    private Container container;
    private OnPicturesCountChanged onPicturesCountChanged;

    private LinearLayoutManager linearLayoutManager;
    private InputPicturesAdapter inputPicturesAdapter;

    /**
     * Both actions receive the container and ACTION_CODE in initAction before any send or picker
     * call uses them.
     */
    private ImageAction imageAction = new ImageAction();
    private PicturesWithTextAction picturesWithTextAction = new PicturesWithTextAction();

    /**
     * Assigned each time a remote download starts; dismissed by that download's success or error
     * handler.
     */
    private PromptDialog mLoadingDialog;

    private RecyclerView recyclerView;

    /**
     * The same request code that openSelectPictures passes to the picker, so a caller can match
     * the returned result to this panel.
     */
    public int getSelectedPicturesRequestCode() {
        return imageAction.makeRequestCode(4);
    }

    /**
     * 初始化adapter,信息设置
     * @param container
     * @param view
     */
    public InputPicturesPanel(Container container, RecyclerView view) {
        this.container=container;
        this.recyclerView = view;
        init();
    }

    /**
     * Sets up a horizontal list with a drawable divider between items; the adapter reports clicks
     * and deletions back to this panel as its event listener.
     */
    private void init() {
        linearLayoutManager = new ScrollSpeedLinearLayoutManger(container.activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        inputPicturesAdapter = new InputPicturesAdapter(container.activity, glImages);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(container.activity, DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(container.activity.getDrawable(R.drawable.nim_message_input_pictures_listview_divider));
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(inputPicturesAdapter);
        inputPicturesAdapter.setEventListener(this);

        initAction();
    }

    private void initAction() {
        imageAction.setContainer(container);
        picturesWithTextAction.setContainer(container);
        imageAction.setIndex(ACTION_CODE);
        picturesWithTextAction.setIndex(ACTION_CODE);
    }

    /**
     * 处理返回的图片数据集合
     * @param data
     */
    public void onActivityResult(Intent data) {
        // A null result is treated as a picker failure and shown as a toast.
        if (data == null) {
            ToastUtils.showToastLong(container.activity, R.string.picker_image_error);
            return;
        }
        // Reads the same keys that sendPicturesWithText and setImageMsgDirect write, so picker
        // results and built intents share one format.
        List<GLImage> imgs = (List<GLImage>) data.getSerializableExtra("extra_result_items");
        isOrigin = data.getBooleanExtra("is_original", false);
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        // Only the first item is checked: a video result is sent at once and never staged.
        if (imgs.get(0).isVideo()) {
            // 发送视频
            imageAction.onGetLocalVideoResult(imgs.get(0), isOrigin);
            return;
        }

        // 网络图保持原来的位置
        ArrayList<GLImage> remoteImages = new ArrayList<>();
        ArrayList<Integer> remoteIndexs = new ArrayList<>();
        // Remote images are not part of the picker result, so they are saved with their indexes
        // and put back after the list is replaced. Example: staged [local A, remote R] with result
        // [X, Y] gives remoteIndexs [1] and a final list [X, R, Y].
        for (int i = 0; i < glImages.size(); i++) {
            if (!TextUtils.isEmpty(glImages.get(i).getUrl())) {
                remoteImages.add(glImages.get(i));
                remoteIndexs.add(i);
            }
        }
        glImages.clear();
        glImages.addAll(imgs);
        for (int i = 0; i < remoteImages.size(); i++) {
            // Reinserting in ascending index order lets each insertion shift later items just as
            // in the old layout.
            glImages.add(remoteIndexs.get(i), remoteImages.get(i));
        }
        inputPicturesAdapter.notifyDataSetChanged();
        updateRecyclerViewVisibility();
        // The listener is skipped when the result leaves no images.
        if (onPicturesCountChanged != null && glImages.size() > 0) {
            onPicturesCountChanged.onSelectedPicturesChanged(inputPicturesAdapter.getPictures());
        }

        // Shows the last item so newly picked images are visible.
        scrollToBottom();
    }

    private void scrollToBottom(){
        recyclerView.scrollToPosition(glImages.size()-1);
    }

    /**
     * Hides the parent container when nothing is staged. Otherwise it shows the container and
     * reveals the cover view only above four images: 4 images keep it invisible, 5 make it
     * visible.
     */
    private void updateRecyclerViewVisibility() {
        ViewGroup parent = (ViewGroup) recyclerView.getParent();
        if (glImages.size() == 0) {
            parent.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            parent.findViewById(R.id.message_input_panel_images_cover_view).
                    setVisibility(glImages.size() <= 4 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onImageViewClick(int currPosition) {
        ImagePickerLauncher.previewImage(container.activity, glImages, currPosition);
    }

    /**
     * Unlike refreshImages, this notifies the listener even when the deletion empties the list.
     */
    @Override
    public void onImageViewDelClick(GLImage glImage, int index) {
        inputPicturesAdapter.removeGLImage(glImage, index);
        if (onPicturesCountChanged != null) {
            onPicturesCountChanged.onSelectedPicturesChanged(inputPicturesAdapter.getPictures());
        }
        updateRecyclerViewVisibility();
    }

    /**
     * 是否有已选图片数据
     * @return
     */
    public boolean hasPictures() {
        return glImages.size() > 0;
    }

    public void regiestOnPicturesCountChanged(OnPicturesCountChanged onPicturesCountChanged){
        this.onPicturesCountChanged = onPicturesCountChanged;
    }

    /**
     * Does not call the count listener, unlike the other methods that change the list.
     */
    public void clearGLImages(){
        isOrigin = false;
        glImages.clear();
        inputPicturesAdapter.notifyDataSetChanged();
        updateRecyclerViewVisibility();
    }

    /**
     * Returns with only a log when the picker's file check on the staged local images fails. One
     * image with empty text becomes a single image message, and resetInput waits for sendOne.
     * Otherwise the first image goes with the text as one picture-with-text message, the rest go
     * out one by one with no-op callbacks, and the input resets at once without waiting for remote
     * downloads. Example: three images plus text give one combined message and two image messages.
     */
    public void sendImageMsgOrPicturesWithTextMsg(String inputText, Map<String, Object> map, SendCallBack sendCallBack) {
        ArrayList<GLImage> glImageLocal = getGLImageLocal(glImages);
        if (!glImageLocal.isEmpty() &&
                !ImagePicker.getInstance().checkFileExists(glImageLocal)) {
            Log.d(TAG, "sendImageMsgOrPicturesWithTextMsg glImageLocal checkFileExists result is false");
            return;
        }
        if (glImages.size() == 1 && TextUtils.isEmpty(inputText)) {
            sendOne(glImages.get(0), sendCallBack);
        } else {
            ArrayList<GLImage> textGLImage = new ArrayList<>();
            textGLImage.add(glImages.get(0));
            sendPicturesWithText(inputText, map, textGLImage);
            for (int i = 1; i < glImages.size(); i++) {
                sendOne(glImages.get(i), () -> {

                });
            }
            sendCallBack.resetInput();
        }
    }

    /**
     * Lets the sender clear the input once a single image has been handed off.
     */
    interface SendCallBack {
        void resetInput();
    }

    /**
     * A local path wins over a url. A local image is sent at once and resets the input right away;
     * a remote one resets it only after a successful download. With neither, only an error is
     * logged and the callback is not invoked.
     */
    void sendOne(GLImage glImage, SendCallBack sendCallBack) {
        if (!TextUtils.isEmpty(glImage.getPath())) {
            // 发送本地图片
            setImageMsgDirect(glImage);
            sendCallBack.resetInput();
        } else {
            if (!TextUtils.isEmpty(glImage.getUrl())) {
                // 加载图片后走本地
                sendImageMsgAfterDownloadRemote(glImage, sendCallBack);
            } else {
                Blog.e(TAG, "imageMsg localPath and url both empty");
            }
        }
    }

    /**
     * Packs the images under the same keys as a picker result, adds the text key, and lets
     * PicturesWithTextAction build the message together with the given map.
     */
    private void sendPicturesWithText(String inputText, Map<String, Object> map, ArrayList<GLImage> glImages) {
        Blog.d(TAG, "sendPicturesWithText() called with: inputText = [" + inputText + "], aitRemoteExtension = [" + map + "], glImages = [" + glImages + "]");
        Intent data = new Intent();
        data.putExtra("extra_result_items", glImages);
        data.putExtra("is_original", isOrigin);
        data.putExtra("extra_result_text", inputText);
        picturesWithTextAction.sendTextWithPictures(data, map);
    }

    /**
     * 发送远程图片，下载后按本地图片发送
     * @param glImage
     */
    private void sendImageMsgAfterDownloadRemote(GLImage glImage, SendCallBack sendCallBack) {
        Blog.d(TAG, "sendImageMsgAfterDownloadRemote() called with: glImage = [" + glImage + "]");
        // Without a connection it shows a toast and returns without calling the callback, leaving
        // the input as it was.
        if (!NetUtil.INSTANCE.isConnected()) {
            ToastUtils.showToast(AppConfig.getApplication().getString(R.string.common_connect_fail));
            return;
        }
        // The download runs on an IO scheduler, and its result is handled on the main thread,
        // where the dialog and action calls below run.
        Disposable d = Observable.create((ObservableOnSubscribe<String>) emitter ->
                downloadImage(emitter, glImage.getUrl(), glImage.getExtension()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    Blog.d(TAG, "sendImageMsgAfterDownloadRemote success->" + path);
                    // Copies the remote image with the downloaded file path so ImageAction sends
                    // it as a local file.
                    GLImage image = GLImage.Builder.newBuilder(glImage)
                            .setPath(path)
                            .build();
                    ArrayList<GLImage> glImages = new ArrayList<>();
                    glImages.add(image);
                    Intent data = new Intent();
                    data.putExtra("extra_result_items", glImages);
                    // Downloaded images are always sent as original, unlike setImageMsgDirect,
                    // which passes the picker's flag.
                    data.putExtra("is_original", true);
                    imageAction.onActivityResult(4, Activity.RESULT_OK, data);
                    mLoadingDialog.dismiss();

                    sendCallBack.resetInput();
                }, throwable -> {
                    mLoadingDialog.dismiss();
                    ToastUtils.showToast(AppConfig.getApplication().getString(R.string.common_connect_fail));
                    Blog.e(TAG, "sendImageMsgAfterDownloadRemote downloadImage error" + throwable.toString());
                });
        // Built after subscribing because the cancel action needs the Disposable; cancelling
        // disposes the stream, so neither handler runs for that download.
        mLoadingDialog = DialogUtils.
                createPromptDialog(container.activity, "", true, R.drawable.library_toast_loading, () -> {
                    d.dispose();
                    Blog.d(TAG, "loadingDialog onCancel");
                });
        mLoadingDialog.show();
    }

    /**
     * 直接发送GLImage，不经过imagePickerLauncher
     * @param glImage
     */
    private void setImageMsgDirect(GLImage glImage) {
        Blog.d(TAG, "setImageMsgDirect() called with: glImage = [" + glImage + "]");
        ArrayList<GLImage> glImages = new ArrayList<>();
        glImages.add(glImage);
        Intent data = new Intent();
        data.putExtra("extra_result_items", glImages);
        data.putExtra("is_original", isOrigin);
        // Request code 4 and RESULT_OK make ImageAction handle this built intent as it would a
        // picker result.
        imageAction.onActivityResult(4, Activity.RESULT_OK, data);
    }

    /**
     * 获取本地图片
     * @param sourceImages
     * @return
     */
    private ArrayList<GLImage> getGLImageLocal(ArrayList<GLImage> sourceImages) {
        // Keeps any image with a path, including re-edited ones that also carry a url.
        ArrayList<GLImage> resultImages = new ArrayList<>();
        for (GLImage image : sourceImages) {
            if (!TextUtils.isEmpty(image.getPath())) {
                resultImages.add(image);
            }
        }
        return resultImages;
    }

    /**
     * 获取相册图片
     * @param sourceImages
     * @return
     */
    private ArrayList<GLImage> getGLImageFromGallery(ArrayList<GLImage> sourceImages) {
        // Path set and url empty; these are passed to the picker as already selected.
        ArrayList<GLImage> resultImages = new ArrayList<>();
        for (GLImage image : sourceImages) {
            if (!TextUtils.isEmpty(image.getPath()) && TextUtils.isEmpty(image.getUrl())) {
                resultImages.add(image);
            }
        }
        return resultImages;
    }

    /**
     * 获取远程图片
     * @param sourceImages
     * @return
     */
    private ArrayList<GLImage> getGLImageRemote(ArrayList<GLImage> sourceImages) {
        // Keeps any image with a url, whether or not it also has a path.
        ArrayList<GLImage> resultImages = new ArrayList<>();
        for (GLImage image : sourceImages) {
            if (!TextUtils.isEmpty(image.getUrl())) {
                resultImages.add(image);
            }
        }
        return resultImages;
    }

    public void openSelectPictures(ActivityResultLauncher<Intent> intentActivityResultLauncher) {
        if (intentActivityResultLauncher == null) {
            Blog.e(TAG, "openSelectPictures launcher is null");
            return;
        }
        ArrayList<GLImage> selectedImages = getGLImageFromGallery(glImages);

        // Remote images count against the cap: with PICK_IMAGE_COUNT 1 and one remote image
        // staged, the picker gets a maximum of 0 new picks.
        int selectMax = PICK_IMAGE_COUNT - getGLImageRemote(glImages).size();
        //设置数据集
        ImagePickerOption picker = DefaultImagePickerOption.getInstance()
                .setShowCamera(true)
                .setPickType(ImagePickerOption.PickType.Image)
                .setMultiMode(true)
                .setSelectMax(selectMax)
                .setSelectedList(selectedImages);

        // Uses the same request code as getSelectedPicturesRequestCode; the result comes back
        // through the given launcher.
        ImagePickerLauncher.selectImagesForResultApi(container.activity,
                imageAction.makeRequestCode(4),
                picker, true, intentActivityResultLauncher);
    }

    /**
     * 重新编辑消息
     * @param pictureBeans
     */
    public void reEditImageWithTextMsg(ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> pictureBeans) {
        if (pictureBeans == null) {
            return;
        }
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : pictureBeans) {
            // Checked before each addition, so the loop adds images only until the list holds
            // PICK_IMAGE_COUNT in total, counting images already staged. With the cap at 1 and
            // nothing staged, only the first bean is used.
            if (glImages.size() >= PICK_IMAGE_COUNT) {
                break;
            }
            PicturesWithTextMessageBean.PicturesMessageBean.Body body = picturesMessageBean.getBody();

            // Rebuilt as a remote image with a url and no path, so sending downloads it first.
            GLImage glImage = GLImage.Builder.newBuilder()
                    .setName(body.getFileName())
                    .setUrl(body.getFileUrl())
                    .setWidth(body.getWidth())
                    .setHeight(body.getHeight())
                    .setSize(body.getFileSize())
                    .setMimeType("image")
                    .setUrlExtension(body.getExtension())
                    .build();
            glImages.add(glImage);
        }
        refreshImages();
    }

    /**
     * 重新编辑图片消息
     * @param reEditMsgData
     */
    public void reEditImageMsg(ReEditMsgData reEditMsgData) {
        if (glImages.size() >= PICK_IMAGE_COUNT) {
            return;
        }
        // A revoke record that cannot be converted leaves the panel unchanged.
        RevokeImageInfo revokeImageInfo = RevokeImageHelper.getInstance().covertRevokeImageInfo(reEditMsgData.getInfo());
        if (revokeImageInfo == null) {
            return;
        }
        // May carry both a path and a url; sendOne then prefers the path and sends without
        // downloading.
        GLImage glImage = GLImage.Builder.newBuilder()
                .setPath(revokeImageInfo.getPath())
                .setUrl(revokeImageInfo.getUrl())
                .setName(revokeImageInfo.getName())
                .setMimeType("image")
                .setWidth(revokeImageInfo.getWidth())
                .setHeight(revokeImageInfo.getHeight())
                .setSize(revokeImageInfo.getSize())
                .setUrlExtension(revokeImageInfo.getExtension())
                .build();

        glImages.add(glImage);
        refreshImages();
    }

    private void downloadImage(ObservableEmitter<String> emitter, String url, String extension) {

        // The file name is the current time in milliseconds plus the given extension, placed in
        // the image storage directory.
        final String path = StorageUtil.getWritePath(
                System.currentTimeMillis() + "." + extension, StorageType.TYPE_IMAGE);

        //调用Nim方法下载远程图片
        NIMClient.getService(NosService.class)
                .download(url, null, path)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Once the activity is destroyed, the emitter gets no signal, so neither
                        // the success handler nor the error handler runs.
                        if (container.activity.isDestroyed()) {
                            return;
                        }
                        // Only code 200 counts as success; any other code becomes an error that
                        // carries the code.
                        if (code == 200) {
                            emitter.onNext(path);
                            emitter.onComplete();
                            Blog.d(TAG + "downloadImage success path = " + path);
                        } else {
                            emitter.onError(new Throwable(TAG + "downloadImage error code = " + code));
                        }
                    }
                });
    }

    /**
     * Refreshes the view after the list is changed directly, as the re-edit methods do; like
     * onActivityResult, it skips the listener when the list is empty and scrolls to the last item.
     */
    public void refreshImages() {
        inputPicturesAdapter.notifyDataSetChanged();
        updateRecyclerViewVisibility();
        if (onPicturesCountChanged != null && glImages.size() > 0) {
            onPicturesCountChanged.onSelectedPicturesChanged(inputPicturesAdapter.getPictures());
        }
        scrollToBottom();
    }


    /**
     * Receives the adapter's current picture list after images are added or deleted.
     */
    public interface OnPicturesCountChanged {
        void onSelectedPicturesChanged(List<GLImage> probePictureBeans);
    }
}
