/*
 * Answers the page's "gtcamera" calls: choosing or shooting photos and videos, uploading the
 * results, saving a remote image to the gallery, previewing images and reporting permissions.
 * Capture requests store the page's CallbackContext in a field and start a provider activity with
 * request code 1 (photo), 2 (video) or 3 (gallery). onActivityResult then routes the returned
 * Intent by that code. Picked items are parsed into GLImageNoah records: a single MP4 is
 * compressed and uploaded once, and anything else is uploaded file by file through a TaskQueue,
 * with each success sent to the stored callback. Because each new capture request overwrites that
 * field, results reach only the most recent requester.
 */
package com.ixtavan.tata.common.webbrowser.hybrid.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.data.VideoCompressCallBack;
import com.ixtavan.tata.common.provider.INoahMediaProvider;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.FileUploadUtil;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.common.webbrowser.hybrid.DialogManager;
import com.ixtavan.tata.common.webbrowser.hybrid.INoahContainer;
import com.ixtavan.tata.common.webbrowser.hybrid.NoahWebViewActivity;
import com.ixtavan.tata.common.webbrowser.hybrid.utils.NoahImageHelper;
import com.ixtavan.tata.library.base.GenericCallback;
import com.ixtavan.tata.library.task.queue.Task;
import com.ixtavan.tata.library.task.queue.TaskQueue;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.FileUtil;
import com.ixtavan.tata.library.utils.MediaType;
import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.callaria.noah.plugin.CallbackContext;
import com.callaria.noah.plugin.NoahArgs;
import com.callaria.noah.plugin.PluginResult;
import com.callaria.noah.plugins.camera.NoahCameraPlugin;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GTCameraPlugin extends NoahCameraPlugin {

    private static final String TAG = "GTCameraPlugin";
    /**
     * Supplies the context, activity cast and UI handler used by every entry point in this class.
     */
    private INoahContainer noahContainer;
    /**
     * Media provider that launches pickers and cameras, decodes their result Intents and
     * compresses video.
     */
    private INoahMediaProvider mediaProvider;
    /**
     * Recreated for each multi-item result; upload tasks read it when deciding whether to keep the
     * page callback open.
     */
    private TaskQueue<Task> uploadImagesQueue;
    /**
     * Written by takePhoto, captureVideo and showSelector before a provider screen opens, and read
     * later by upload and compression callbacks once the result returns in onActivityResult.
     */
    private CallbackContext callbackContext;

    public GTCameraPlugin(INoahContainer container) {
        noahContainer = container;
        // Resolved once, at construction, from the "/message/media" route; the cast assumes that
        // route yields an INoahMediaProvider.
        mediaProvider = (INoahMediaProvider) ARouter.getInstance().build("/message/media")
                .navigation(noahContainer.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @NotNull
    @Override
    public String getServiceName() {
        return "gtcamera";
    }

    @Override
    public void showUpLoadImage(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // With no handler the call does nothing and the callback is never answered.
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            handler.post(() -> {
                // LinkedHashMap keeps insertion order, so the gallery choice is listed above the
                // take-photo choice in the bottom dialog.
                LinkedHashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
                map.put("从图库选择", v -> {
                    Tracker.onClick(v);
                    showSelector(callbackContext);
                });
                map.put("拍照片", v -> {
                    Tracker.onClick(v);
                    takePhoto(callbackContext);
                });
                // The cast assumes the container's context is a NoahWebViewActivity, as do the
                // later capture helpers.
                DialogUtils.showCommonBottomDialog((NoahWebViewActivity) noahContainer.getContext(), map);
            });
        }
    }

    @Override
    public void saveImageToAlbum(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // A missing argument object gives an empty URL rather than a null one.
        JSONObject json = noahArgs.optJSONObject(0);
        String url = json == null ? "" : json.optString("imageURL");
        Context context = noahContainer.getContext();
        // As the browser saves an image: Glide downloads it off the main thread, then SaveMediaUtils copies the
        // file into the album and tells the user.
        Observable.fromCallable(() -> Glide.with(context.getApplicationContext()).downloadOnly().load(url).submit().get().getAbsolutePath())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    // The gallery copy always gets a generated name with a .JPEG extension,
                    // whatever format was downloaded.
                    SaveMediaUtils.saveMediaToGallery(context, path, FileUtil.generateFileName() + ".JPEG", MediaType.IMAGE);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                }, e -> {
                    // The error path answers NO_RESULT with false, so the page can tell a failed
                    // save from the OK/true result.
                    ToastUtils.showFailImageToast("图片保存失败");
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, false));
                });
    }

    @Override
    public void checkIndicatePrivilege(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // The argument parsing and permission checks run inside the posted runnable, on the
        // handler's thread.
        noahContainer.getHandler().post(() -> {
            JSONObject json = noahArgs.optJSONObject(0);
            String type = "";
            if (json != null) {
                type = json.optString("type");
            }
            String[] pmList;
            // default shares the "" branch, so an unknown type yields an empty permission list.
            switch (type) {
                default:
                case "":
                    pmList = new String[]{};
                    break;
                case "microphone":
                    // "microphone" checks three permissions, camera, storage and audio, not only
                    // the audio one.
                    pmList = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
                    break;
                case "camera":
                    pmList = new String[]{Manifest.permission.CAMERA};
                    break;
                case "audio":
                    pmList = new String[]{Manifest.permission.RECORD_AUDIO};
                    break;
                case "album":
                    pmList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    break;
            }
            // status is only set inside the loop and the loop stops at the first refusal, so it
            // ends as the first non-granted result or PERMISSION_GRANTED (0) when all pass. An
            // empty list leaves it at -1, so nothing is sent. Example: "camera" with the camera
            // granted gives 0, and the page is told.
            int status = -1;
            for (String s : pmList) {
                status = ActivityCompat.checkSelfPermission(noahContainer.getContext(), s);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
            if (status == PackageManager.PERMISSION_GRANTED) {
                // Success goes to a global JavaScript function rather than to callbackContext; a
                // refusal sends nothing at all.
                noahManager.sendJavascript("javascript:getNativeAuthorityCallback({\"privilege\":true})");
            }
        });
    }

    @Override
    public void openCameraFromNative(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        JSONObject json = noahArgs.optJSONObject(0);
        // A missing argument object or key gives 0, which means a photo; 1 means a video and any
        // other value is ignored.
        int type = json == null ? 0 : json.optInt("resourceType");
        // The maximum duration is passed unchanged to the provider and is 0 when absent.
        int duration = json == null ? 0 : json.optInt("maxRecordDuration");
        Handler handler = noahContainer.getHandler();
        if (handler != null) {
            handler.post(() -> {
                if (type == 0) {
                    takePhoto(callbackContext);
                } else if (type == 1) {
                    captureVideo(callbackContext, duration);
                }
            });
        }
    }

    /**
     * Request code 1 has to match the case in onActivityResult that passes the result to
     * processIntentResult.
     */
    private void takePhoto(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        mediaProvider.takePhoto((NoahWebViewActivity) noahContainer.getContext(), 1);
    }

    /**
     * Asks for the camera permission first, and only if it is granted starts capture with request
     * code 2 and the shared compress-and-upload callback.
     */
    private void captureVideo(CallbackContext callbackContext, int duration) {
        this.callbackContext = callbackContext;
        PermissionsHelper.getInstance().requestPermission((NoahWebViewActivity) noahContainer.getContext(), new String[]{Manifest.permission.CAMERA}, allowed -> {
            // allowed is a nullable Boolean, so null counts as refused.
            if (allowed != null && allowed) {
                VideoCompressCallBack videoCompressCallBack = getVideoCompressCallBack();

                mediaProvider.captureVideoAndCompress((NoahWebViewActivity) noahContainer.getContext(), 2,
                        "noah", duration, videoCompressCallBack);
            } else {
                // A refusal shows a toast and leaves the stored callback unanswered.
                CommonUtilKt.showToast("需要相机权限");
            }
            // The permission callback must return a value, so the lambda returns null after
            // acting.
            return null;
        }, null, null, null);
    }

    /**
     * Gallery choice uses request code 3, which onActivityResult parses exactly like a photo
     * result.
     */
    private void showSelector(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
        mediaProvider.selectImages((NoahWebViewActivity) noahContainer.getContext(), 3);
    }

    @Override
    public void previewImage(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        // The callback is never answered on any path here: a missing object, an empty URL, an svg
        // URL or a shown preview.
        JSONObject json = noahArgs.optJSONObject(0);
        if (json != null) {
            String url = json.optString("imageURL");
            if (TextUtils.isEmpty(url)) {
                CommonUtilKt.showTextToastLxCenter("url为空", false);
                return;
            }
            // A case-insensitive suffix test, so "A.SVG" is rejected as well.
            if (url.toLowerCase().endsWith("svg")) {
                Blog.w(TAG, "previewImage: 不支持svg图片预览");
                return;
            }
            NoahImageHelper.showImage(noahContainer.getContext(), url);
        }
    }

    @Override
    public void showImageGallery(@NotNull NoahArgs noahArgs, @NotNull CallbackContext callbackContext) {
        JSONObject json = noahArgs.optJSONObject(0);
        if (json == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, false));
            return;
        }
        JSONArray urlArray = json.optJSONArray("imageList");
        int position = json.optInt("position");
        // Empty and svg entries are dropped before the position is applied, so the position
        // indexes the filtered list. Example: [a.svg, b.png, c.png] with position 1 gives [b.png,
        // c.png] and shows c.png.
        ArrayList<String> urlList = new ArrayList();
        if (urlArray != null && urlArray.length() > 0) {
            for (int i = 0; i < urlArray.length(); i++) {
                String url = urlArray.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    if (url.toLowerCase().endsWith("svg")) {
                        Blog.w(TAG, "不支持svg图片预览");
                        continue;
                    }
                    urlList.add(url);
                }
            }
        }
        if (urlList.size() == 0) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, false));
            return;
        }

        // The position is clamped into [0, size-1]; a missing value reads as 0, and position 5
        // with two usable URLs becomes 1.
        if (position < 0) {
            position = 0;
        }

        if (position >= urlList.size()) {
            position = urlList.size() - 1;
        }
        NoahImageHelper.showImageList(noahContainer.getContext(), urlList, position);
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
    }

    /**
     * Builds the callback shared by camera capture and picked-video compression. Progress rewrites
     * the dialog text, success uploads the compressed file and answers with its URL and
     * resourceType 1, and failure dismisses the dialog and answers NO_RESULT. It answers through
     * the callbackContext field at the time each event fires, not the one present at creation.
     */
    private VideoCompressCallBack getVideoCompressCallBack() {
        return new VideoCompressCallBack() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // updateProcessDialog posts to the UI thread, since this callback makes no promise
                // about which thread it runs on.
                updateProcessDialog((NoahWebViewActivity) noahContainer.getContext(), "上传中...");
                // The compressed file's path is read from the "resultFilePath" entry of the result
                // map.
                String path = (String) map.get("resultFilePath");
                if (path == null)
                    return;
                FileUploadUtil.INSTANCE.uploadFile("noah", new File(path), new GenericCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        DialogManager.getInstance(noahContainer.getContext()).dismissDialog();
                        Blog.d(TAG, "uploadFile onResult = " + result);
                        JSONObject uploadResult = new JSONObject();
                        try {
                            uploadResult.put("url", result);
                            uploadResult.put("resourceType", 1);
                            // resourceType 1 marks a video URL; image uploads send 0.
                            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, uploadResult));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        DialogManager.getInstance(noahContainer.getContext()).dismissDialog();
                        Blog.d(TAG, "uploadFile onError" + e.toString());
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, false));
                    }
                });
            }

            @Override
            public void onFailed() {
                DialogManager.getInstance(noahContainer.getContext()).dismissDialog();
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.NO_RESULT, false));
            }

            @Override
            public void onProgress(int progress) {
                // Locale.US keeps the number in ASCII digits; %d%% prints a progress of 42 as
                // "42%".
                updateProcessDialog((NoahWebViewActivity) noahContainer.getContext(), String.format(Locale.US, "视频压缩 %d%%", progress));
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent shows an error toast and returns before any request code is checked, so
        // the stored callback is not answered.
        if (data == null) {
            CommonUtilKt.showToast("获取数据出错");
            return;
        }
        switch (requestCode) {
            case 1:
            case 3:
                processIntentResult(data);
                break;
            case 2:
                //视频回调
                mediaProvider.getCaptureVideoResult(data);
                break;
            default:
                break;
        }
    }

    private void processIntentResult(Intent intent) {
        // The provider returns a JSON array of {path, mimeType} objects that Gson maps onto
        // GLImageNoah.
        String result = mediaProvider.getIntentResult(intent);
        List<GLImageNoah> dataList = null;
        try {
            dataList = new Gson().fromJson(result, new TypeToken<List<GLImageNoah>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            Blog.e(TAG, "onActivityResult parse error " + e.getMessage());
        }
        // A parse error or a null result returns before the upload dialog opens, and the page gets
        // no answer.
        if (dataList == null)
            return;
        DialogManager.getInstance(noahContainer.getContext()).showDialog(true, "上传中...");
        // Only exactly one item of type "video/mp4" is compressed; several items, even videos, are
        // uploaded as images with resourceType 0.
        if (dataList.size() == 1 && "video/mp4".equals(dataList.get(0).mimeType)) {
            VideoCompressCallBack videoCompressCallBack = getVideoCompressCallBack();
            String inputPath = dataList.get(0).path;
            // The name is "noah" followed by the full input path, for example "noah/sdcard/a.mp4".
            String fileRealName = "noah" + inputPath;
            mediaProvider.videoCompressGeneric(noahContainer.getContext(), fileRealName, inputPath, videoCompressCallBack);
        } else {
            uploadImagesQueue = TaskQueue.createQueue();
            for (GLImageNoah item : dataList) {
                // One upload task per item, queued in result order.
                uploadImagesQueue.offer(createUpLoadImageTask(item));
            }
            uploadImagesQueue.execute(new TaskQueue.Callback() {
                @Override
                public void onQueueFinish() {
                    // Closes the upload dialog opened above once the queue reports that it has
                    // finished.
                    DialogManager.getInstance(noahContainer.getContext()).dismissDialog();
                    Blog.i(TAG, "图片全部上传成功");
                }

                @Override
                public void onTaskFinish(Task task) {
                    // A failed upload is only logged; the page gets no message for it.
                    if (task.taskState == TaskQueue.TaskState.FAIL) {
                        Blog.i(TAG, task.id + " 图片上传失败");
                    }
                }
            });
        }
    }

    private Task createUpLoadImageTask(GLImageNoah imageItem) {
        // The task id is "noah" plus the file path, the same scheme used for the compressed
        // video's name.
        return new Task("noah" + imageItem.path) {
            @Override
            public void run(TaskCallback taskCallback) {
                FileUploadUtil.INSTANCE.uploadFile("noah", new File(imageItem.path), new GenericCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        Blog.d(TAG, "uploadFile onResult = " + result);
                        // The queue is told the task finished before the page is answered; a
                        // failure path below finishes the task and sends nothing.
                        taskCallback.onTaskFinish(true);
                        JSONObject uploadResult = new JSONObject();
                        try {
                            uploadResult.put("url", result);
                            uploadResult.put("resourceType", 0);
                            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, uploadResult);
                            // keepCallback stays set while the queue still holds tasks, and
                            // is false when no queue exists.
                            pluginResult.setKeepCallback(uploadImagesQueue != null ? !uploadImagesQueue.isEmpty() : false);
                            callbackContext.sendPluginResult(pluginResult);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        taskCallback.onTaskFinish(false);
                        Blog.d(TAG, "uploadFile onError" + e.toString());
                    }
                });
            }
        };
    }

    /**
     * A null activity is ignored; otherwise the dialog text changes on the UI thread, whichever
     * thread called.
     */
    private void updateProcessDialog(Activity context, String msg) {
        if (context == null)
            return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.getInstance(context).updateDialog(msg);
            }
        });
    }
}
