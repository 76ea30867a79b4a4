/*
 * Builds, serializes and uploads a chat attachment of custom type 11 that holds optional text plus
 * an ordered list of pictures. The attachment is filled in one of two ways: the GLImage
 * constructor converts picked images into beans, and parseData rebuilds the beans from a received
 * entryList. packData writes the text entry first and then one entry per picture. Before sending,
 * sendImagesToServer queues one upload task for each picture that has no fileUrl yet. Each task
 * updates that picture's status, notifies the weakly held observer, and reports success or failure
 * to the queue.
 */
package com.netease.nim.demo.session.extension;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.task.queue.Task;
import com.ixtavan.tata.library.task.queue.TaskQueue;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetworkUtil;
import com.ixtavan.tata.library.utils.StringUtil;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PicturesWithTextAttachment extends CustomAttachment {

    /**
     * Values written to each entry's "type" key; parseData switches on them to tell text entries
     * from picture entries.
     */
    public static final int BJ_MESSAGE_TYPE_TEXT = 0;
    public static final int BJ_MESSAGE_TYPE_IMAGE = 1;
    private ArrayList<String> tips;
    private String title;
    /**
     * Held weakly so the attachment does not keep a UI observer alive, and marked transient so
     * Java serialization skips it.
     */
    private transient WeakReference<DataChangedObserver> observer;

    private static String TAG = "PicturesWithTextAttachment";

    /**
     * Each bean's index is its position among the pictures only. The index is the key for the
     * local file path in the message extension and part of the upload task id.
     */
    private ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> picturesMessageBeans = new ArrayList<>();
    /**
     * Null when the message has no text.
     */
    private PicturesWithTextMessageBean.TextMessageBean inputTextMessageBean;

    /**
     * Used when decoding a received attachment: both lists stay empty until parseData fills them.
     */
    public PicturesWithTextAttachment() {
        super(11);
    }

    /**
     * The images list must not be null, because formatGLImagesToBean calls size() on it.
     */
    public PicturesWithTextAttachment(ArrayList<GLImage> images, String message) {
        super(11);
        // format data
        formatGLImagesToBean(message, images);

    }

    /**
     * Reports RES_SUCCESS to the callback when the queue finishes, or -1 as soon as one picture
     * fails. The callback may be null.
     */
    public void sendImagesToServer(IMMessage message, boolean isImageFullMode, RequestCallbackWrapper callback) {
        TaskQueue taskQueue = TaskQueue.createQueue();

        // Only pictures without a fileUrl are queued, so a resend uploads just the pictures that
        // failed before.
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
            if (TextUtils.isEmpty(picturesMessageBean.getBody().getFileUrl())) {
                taskQueue.offer(createTask(message, isImageFullMode, picturesMessageBean));
            }
        }
        taskQueue.execute(new TaskQueue.Callback() {
            @Override
            public void onQueueFinish() {
                // 图片全部上传成功后，开始发送消息
                Blog.i(TAG, "图片全部上传成功，开始发送消息");
                if (callback != null) callback.onResult(ResponseCode.RES_SUCCESS, null, null);
            }

            @Override
            public void onTaskFinish(Task task) {
                // One failed picture makes the whole send fail, so the caller is told -1 and the
                // queue is cleared.
                if (task.taskState == TaskQueue.TaskState.FAIL) {
                    Blog.i(TAG, "图片上传失败了");
                    if (callback != null) callback.onResult(-1, null, null);
                    taskQueue.clear();
                }
            }
        });
    }

    private Task createTask(IMMessage message, boolean isImageFullMode, PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        // The task id joins the message uuid and the picture index, e.g. uuid "abc" and the third
        // picture give "abc_2".
        return new Task(message.getUuid() + "_" + picturesMessageBean.getIndex()) {
            @Override
            public void run(TaskCallback taskCallback) {
                // Marks the picture as transferring and notifies before any check, so the UI shows
                // progress even if the task fails at once.
                picturesMessageBean.setStatus(AttachStatusEnum.transferring);
                String filePath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
                notifyDataChanged();
                // Fails early when the local file is gone or the network is down, without trying
                // to upload.
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists() || !NetworkUtil.isNetAvailable(AppConfig.INSTANCE.getApplication())) {
                    picturesMessageBean.setStatus(AttachStatusEnum.fail);
                    notifyDataChanged();
                    taskCallback.onTaskFinish(false);
                } else {
                    // SendImageTask prepares the file according to isImageFullMode and passes back
                    // the file to upload. A null or missing result counts as a failure.
                    new SendImageHelper.SendImageTask(AppConfig.INSTANCE.getApplication().getApplicationContext(),
                            isImageFullMode, filePath, (path, isOrig) -> {
                        if (path == null || !path.exists()) {
                            picturesMessageBean.setStatus(AttachStatusEnum.fail);
                            notifyDataChanged();
                            taskCallback.onTaskFinish(false);
                        } else {
                            // Uploads the prepared file and passes the picture's stored extension
                            // along with it.
                            NIMClient.getService(NosService.class).upload(path,
                                    picturesMessageBean.getBody().getExtension()).setCallback(new RequestCallbackWrapper<String>() {
                                @Override
                                public void onResult(int code, String url, Throwable throwable) {
                                    Blog.i(TAG, "code:" + code + ",result:" + url + ",exception:" + throwable);
                                    if (code == ResponseCode.RES_SUCCESS) {
                                        // Once the URL is stored, later sends skip this picture
                                        // and checkMessageBeanInvalid no longer counts it.
                                        picturesMessageBean.body.setFileUrl(url);
                                        picturesMessageBean.setStatus(AttachStatusEnum.transferred);
                                    } else {
                                        picturesMessageBean.setStatus(AttachStatusEnum.fail);
                                    }
                                    notifyDataChanged();
                                    // The queue gets true only for RES_SUCCESS; any other code
                                    // marks the task as failed.
                                    taskCallback.onTaskFinish(code == ResponseCode.RES_SUCCESS ? true : false);
                                }
                            });
                        }
                    }).execute();
                }
            }
        };
    }

    /**
     * Does nothing when no observer was registered or the observer has been garbage-collected.
     */
    public void notifyDataChanged() {
        if (observer != null) {
            DataChangedObserver dataChangedObserver = observer.get();
            if (dataChangedObserver != null) {
                dataChangedObserver.onChanged(null);
            }
        }
    }

    /**
     * Goes through the same JSON shape as received entries, so both construction paths produce
     * equal beans. Pictures are indexed 0, 1, 2… in list order, and a picture that converts to
     * null is dropped.
     */
    private void formatGLImagesToBean(String message, ArrayList<GLImage> images) {
        if (!TextUtils.isEmpty(message)) {
            JSONObject inputMessageJsonObject = getContentTextJsonArray(message);
            inputTextMessageBean = JSON.toJavaObject(inputMessageJsonObject, PicturesWithTextMessageBean.TextMessageBean.class);
        }
        if (images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                JSONObject imageMessageJsonObject = getPicturesJsonObject(images.get(i));
                PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = JSON.toJavaObject(imageMessageJsonObject, PicturesWithTextMessageBean.PicturesMessageBean.class);
                if (picturesMessageBean != null) {
                    picturesMessageBean.setIndex(i);
                    picturesMessageBeans.add(picturesMessageBean);
                }
            }
        }

    }

    @Override
    protected void parseData(JSONObject data) {
        // tips is reset on each parse.
        tips = new ArrayList<>();
        PicturesWithTextMessageBean picturesWithTextMessageBean = JSON.toJavaObject(data, PicturesWithTextMessageBean.class);
        ArrayList<JSONObject> entry = picturesWithTextMessageBean.getEntryList();
        // Counts only picture entries, so text entries do not shift picture indices. For example,
        // entries [text, image, image] give the pictures indices 0 and 1.
        int imageIndex = 0;
        for (int i = 0; i < entry.size(); i++) {
            JSONObject bodyData = entry.get(i);
            // 类型
            int contentType = bodyData.getInteger("type");
            switch (contentType) {
                case BJ_MESSAGE_TYPE_IMAGE:
                    PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean = JSON.toJavaObject(bodyData, PicturesWithTextMessageBean.PicturesMessageBean.class);
                    if (picturesMessageBean != null) {
                        picturesMessageBean.setIndex(imageIndex);
                        imageIndex++;
                        picturesMessageBeans.add(picturesMessageBean);
                        if (StringUtil.isEmpty(title)) setTitle(picturesMessageBean);
                        addTip(picturesMessageBean);
                    }
                    break;
                case BJ_MESSAGE_TYPE_TEXT:
                    // If several text entries arrive, the last one wins.
                    inputTextMessageBean = JSON.toJavaObject(bodyData, PicturesWithTextMessageBean.TextMessageBean.class);
                    break;
                default:
                    break;
            }
        }

    }

    private void setTitle(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
    }

    private void addTip(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        picturesMessageBean.getType();
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put("entryList", getContentJsonArray());
        return data;
    }

    @Override
    public String getDigest() {
        return getContent();
    }


    /**
     * The text body is a plain string, while a picture body is a nested object.
     */
    private JSONObject getContentTextJsonArray(String message) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", BJ_MESSAGE_TYPE_TEXT);
        jsonObject.put("body", message);
        return jsonObject;
    }


    private JSONArray getContentJsonArray() {
        JSONArray jSONArray = new JSONArray();
        // Null or empty text produces no entry at all.
        if (inputTextMessageBean != null && !TextUtils.isEmpty(inputTextMessageBean.getBody())) {
            jSONArray.add(getContentTextJsonArray(inputTextMessageBean.getBody()));
        }
        for (PicturesWithTextMessageBean.PicturesMessageBean picItem : picturesMessageBeans) {
            JSONObject imageJSONObject = getPicturesJsonObject(picItem);
            jSONArray.add(imageJSONObject);
        }
        return jSONArray;
    }


    // 以图片创建时调用
    private JSONObject getPicturesJsonObject(GLImage image) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", BJ_MESSAGE_TYPE_IMAGE);
        JSONObject bodyJsonObject = new JSONObject();
        bodyJsonObject.put("width", image.getWidth());
        bodyJsonObject.put("height", image.getHeight());
        bodyJsonObject.put("fileSize", image.getSize());
        bodyJsonObject.put("fileName", image.getName());
        bodyJsonObject.put("extension", image.getExtension());
        if (!TextUtils.isEmpty(image.getUrl())) {
            bodyJsonObject.put("fileUrl", image.getUrl());
        }
        jsonObject.put("body", bodyJsonObject);
        return jsonObject;
    }

    // 消息类型转换时调用
    private JSONObject getPicturesJsonObject(PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", BJ_MESSAGE_TYPE_IMAGE);
        JSONObject bodyJsonObject = new JSONObject();
        bodyJsonObject.put("width", picturesMessageBean.body.getWidth());
        bodyJsonObject.put("height", picturesMessageBean.body.getHeight());
        bodyJsonObject.put("fileUrl", picturesMessageBean.body.getFileUrl());
        bodyJsonObject.put("fileSize", picturesMessageBean.body.getFileSize());
        bodyJsonObject.put("fileName", picturesMessageBean.body.getFileName());
        bodyJsonObject.put("extension", picturesMessageBean.body.getExtension());
        jsonObject.put("body", bodyJsonObject);
        return jsonObject;
    }


    /**
     * Returns the live list, so changes made by callers affect what packData sends.
     */
    public ArrayList<PicturesWithTextMessageBean.PicturesMessageBean> getPicturesMessageBeans() {
        return picturesMessageBeans;
    }

    public PicturesWithTextMessageBean.TextMessageBean getInputTextMessageBean() {
        return inputTextMessageBean;
    }

    public String getTitle() {
        return title;
    }


    public ArrayList<String> getTips() {
        return tips;
    }


    /**
     * Only one observer is kept: a new registration replaces the previous one.
     */
    public void regiestCallback(DataChangedObserver observer) {
        this.observer = new WeakReference<>(observer);
    }

    /**
     * Returns true when at least one picture still lacks a URL, meaning an upload is needed. An
     * empty picture list gives false.
     */
    public boolean checkMessageBeanInvalid() {
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
            if (TextUtils.isEmpty(picturesMessageBean.getBody().getFileUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when a picture that still needs uploading has no local file left.
     * Pictures that are already uploaded are not checked, and an empty list gives true.
     */
    public boolean checkMessageBeanCanResend(IMMessage message) {
        for (PicturesWithTextMessageBean.PicturesMessageBean picturesMessageBean : picturesMessageBeans) {
            if (TextUtils.isEmpty(picturesMessageBean.getBody().getFileUrl())) {
                String filePath = MessageHelper.getLocalPathFromExtension(message, picturesMessageBean.getIndex());
                if (TextUtils.isEmpty(filePath) || !(new File(filePath).exists())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkMessageTextEmpty() {
        return inputTextMessageBean == null || TextUtils.isEmpty(inputTextMessageBean.getBody());
    }


    /**
     * Returns the localized image-message prefix with the text appended, or the prefix alone when
     * there is no text body.
     */
    public String getContent() {
        String statusBar = DemoCache.getContext().getString(R.string.nim_status_bar_image_message);
        if (inputTextMessageBean != null && inputTextMessageBean.getBody() != null) {
            statusBar += inputTextMessageBean.getBody();
        }
        return statusBar;
    }


}
