package com.netease.nim.uikit.business.session.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.storage.StorageType;
import com.netease.nim.uikit.common.util.storage.StorageUtil;

import java.io.File;

/**
 * 发送图片前的处理：原图复制到图片目录，非原图压缩（文件名为 md5），处理完在主线程回调。
 */
public class SendImageHelper {

    public interface Callback {
        void sendImage(File file, boolean isOrig);
    }

    public static class SendImageTask extends AsyncTask<Void, Void, File> {

        private final Context context;
        private final boolean isOrig;
        private final String photoPath;
        private final Callback callback;

        public SendImageTask(Context context, boolean isOrig, String photoPath, Callback callback) {
            this.context = context;
            this.isOrig = isOrig;
            this.photoPath = photoPath;
            this.callback = callback;
        }

        @Override
        protected File doInBackground(Void... params) {
            File source = new File(photoPath);
            if (!source.exists()) {
                return null;
            }
            String extension = source.getName().contains(".") ? source.getName().substring(source.getName().lastIndexOf('.') + 1) : "jpg";
            if (isOrig || ImageUtil.isGif(extension)) {
                String target = StorageUtil.getWritePath(source.getName(), StorageType.TYPE_IMAGE);
                if (AttachmentStore.copy(photoPath, target) == -1) {
                    return null;
                }
                ImageUtil.makeThumbnail(new File(target));
                return new File(target);
            }
            File scaled = ImageUtil.getScaledImageFileWithMD5(source, extension);
            if (scaled != null) {
                ImageUtil.makeThumbnail(scaled);
            }
            return scaled;
        }

        @Override
        protected void onPostExecute(File file) {
            if (callback != null) {
                callback.sendImage(file, isOrig);
            }
        }
    }
}
