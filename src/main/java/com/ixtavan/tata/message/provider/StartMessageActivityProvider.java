/*
 * Implements the IStartMessageActivityProvider contract, registered under an ARouter path, by
 * handing each request to NIM UI kit helpers: SessionHelper opens one-to-one or team chats, and
 * ImagePickerLauncher and VideoRecordHelper pick, shoot or record media. Picker results come back
 * in the caller's result Intent, which getImageInfo reads, compressing each image on the IO
 * scheduler and delivering the list through the callback on the main thread.
 * getVideoInfoForMoments turns a recorded video into a map of metadata, or null when a required
 * value is missing. The class holds no state, and init does nothing.
 */
package com.ixtavan.tata.message.provider;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtavan.tata.common.model.ImageInfo;
import com.ixtavan.tata.common.provider.IStartMessageActivityProvider;
import com.ixtavan.tata.library.base.GenericCallback;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.vision.util.DeepLinkHelper;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.helper.UploadImageHelper;
import com.netease.nim.uikit.business.session.helper.VideoRecordHelper;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.imagepicker.option.DefaultImagePickerOption;
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nim.uikit.common.util.VideoUtils;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/message/feedback")
public class StartMessageActivityProvider implements IStartMessageActivityProvider {
    private static final String TAG = "StartMessageActivityPro";

    @Override
    public void init(Context context) {
    }

    @Override
    public void startP2PActivity(Context context, String account) {
        SessionHelper.startP2PSession(context, account);
    }

    @Override
    public void startTeamActivity(Context context, String account) {
        SessionHelper.startTeamSession(context, account);
    }

    @Override
    public void startP2PActivity(Context context, String account, boolean clearTop, boolean isAutoShowPopEnvelopePage) {
        // This overload passes clearTop and the auto pop-envelope flag on, with null as
        // SessionHelper's fourth argument.
        SessionHelper.startP2PSession(context, account, clearTop, null, isAutoShowPopEnvelopePage);
    }

    @Override
    public void startTeamActivity(Context context, String account, boolean clearTop, boolean isAutoShowPopEnvelopePage) {
        SessionHelper.startTeamSession(context, account, clearTop, null, isAutoShowPopEnvelopePage);
    }

    @Override
    public void startSelectImageOrVideo(Activity activity, List<String> momentsImages, String mediaType, int requestCode
            , boolean isOnlyVideo, String videoPath) {
        // Each already chosen path becomes a GLImage tagged with mime type "image" whatever the
        // file is; a null momentsImages list throws NullPointerException at size().
        ArrayList<GLImage> data = new ArrayList<>();
        for (int i = 0; i < momentsImages.size(); i++) {
            data.add(GLImage.Builder.newBuilder().setPath(momentsImages.get(i))
                    .setMimeType("image").build());
        }
        ImagePickerLauncher.selectMomentsImages(activity, data, mediaType, requestCode, videoPath, isOnlyVideo);
    }

    @Override
    public void startTakePhoto(Activity activity, int requestCode) {
        ImagePickerLauncher.takePhoto(activity, requestCode);
    }

    @Override
    public void selectImage(Activity activity, int requestCode) {
        // Opens the picker for images only, in multi-select mode, capped at 9 selections.
        ImagePickerLauncher.selectImages(activity, requestCode,
                DefaultImagePickerOption.getInstance()
                        .setPickType(ImagePickerOption.PickType.Image)
                        .setMultiMode(true)
                        .setSelectMax(9)
                , true);
    }

    @Override
    public void startRecordVideo(Activity activity, String recordType, int requestCode, int videoDuration) {
        VideoRecordHelper.INSTANCE.startRecordVideo(activity, recordType, requestCode, videoDuration);
    }

    @Override
    public void getImageInfo(Intent data, GenericCallback<List<ImageInfo>> callback) {
        // The picker's selection is read as a serialized list under "extra_result_items"; the cast
        // is unchecked and the value is null when the extra is absent.
        List<GLImage> images = (List<GLImage>) data.getSerializableExtra("extra_result_items");

        // A missing or empty selection, or a null first entry, reports null at once on the calling
        // thread without starting any work.
        if (images == null || images.size() == 0 || images.get(0) == null) {
            callback.onResult(null);
            return;
        }
        
        // concatMapEager subscribes to every compression at once so they run in parallel on the IO
        // pool, yet emits results in selection order: if B finishes before A, the list is still A,
        // B. Maybe.fromCallable completes empty when compression returns null, which doOnComplete
        // logs and the list then lacks, so three picks can yield two entries.
        Observable.fromIterable(images)
                .concatMapEager(image -> 
                    Maybe.fromCallable(() -> compressImage(image))
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Blog.e(TAG, "Image compression returned null for: " + image.getPath()))
                        .map(compressedImage -> {
                            if (compressedImage != null) {
                                return new ImageInfo(compressedImage.getWidth(), 
                                                   compressedImage.getHeight(),
                                                   compressedImage.getSize(), 
                                                   compressedImage.getPath());
                            } else {
                                Blog.e(TAG, "Image compression returned null for: " + image.getPath());
                                return null;
                            }
                        })
                        .toObservable()
                )
                .filter(imageInfo -> imageInfo != null)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    imageInfoList -> callback.onResult(imageInfoList),
                    throwable -> {
                        // Any exception from a compression ends the whole batch, and the callback
                        // receives null rather than a partial list.
                        Blog.e(TAG, "Error processing images: " + throwable);
                        callback.onResult(null);
                    }
                );
    }
    
    private GLImage compressImage(GLImage image) {
        // Compression uses the application context and the image's file path, and its result may
        // be null, which the stream above drops.
        return UploadImageHelper.getInstance().singleImageCompression(AppConfig.getApplication(), false, image.getPath());
    }

    @Override
    public Map<String, Object> getVideoInfoForMoments(String videoPath) {
        // The recorded video's reference is resolved to a local file path, and an empty result
        // makes the method return null.
        String localPath = VideoRecordHelper.INSTANCE.getVideoFilePathFormIntent(videoPath);

        if (TextUtils.isEmpty(localPath)) {
            Blog.d("MOMENTS_PUBLISH", "videoPath:" + localPath);
            return null;
        }

        Map<String, Object> map = new HashMap<>();

        // The getters below read from the same VideoUtils singleton, so generateVideoInfo on this
        // path has to run before them.
        VideoUtils.getInstance().generateVideoInfo(localPath);

        long duration = VideoUtils.getInstance().getVideoDuration();
        int width = VideoUtils.getInstance().getVideoWidth();
        int height = VideoUtils.getInstance().getVideoHeight();
        String firstFramePath = VideoUtils.getInstance().getVideoFirstFrame();
        int videoRotation = VideoUtils.getInstance().getVideoRotation();

        // A missing first frame or a zero duration, width or height returns null rather than a
        // partial map.
        if (TextUtils.isEmpty(firstFramePath) || duration == 0 || width == 0 || height == 0) {
            Blog.d("MOMENTS_PUBLISH", "videoPath:" + localPath + " coverImagePath:" + firstFramePath + " duration:" + duration + " width:" + width + " height:" + height);
            return null;
        }

        // Rotated video: swap width and height
        if (videoRotation == 90 || videoRotation == 270) {
            // Example: a 1920x1080 frame with rotation 90 becomes width 1080 and height 1920,
            // giving the displayed orientation.
            int temp = height;
            height = width;
            width = temp;
        }

        // duration goes in as a boxed Long and width and height as Integers, so readers must cast
        // to those types.
        map.put("videoPath", localPath);
        map.put("coverImagePath", firstFramePath);
        map.put("duration", duration);
        map.put("width", width);
        map.put("height", height);

        return map;
    }

    @Override
    public void startP2PActivityFromJsBridge(Context context, String domain) {
        // The employee's IM id is looked up by domain, and the P2P chat opens only when the lookup
        // calls back, with clearTop and the envelope popup both off; the lambda returns null as
        // its result.
        DeepLinkHelper.INSTANCE.getEmployeeImCodeByDomain(domain, employeeImId -> {
            SessionHelper.startP2PSession(context, employeeImId, false, null, false, false);
            return null;
        });
    }
}
