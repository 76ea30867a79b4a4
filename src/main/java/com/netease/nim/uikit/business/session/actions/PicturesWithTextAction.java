/*
 * Sends one custom message that combines picked pictures with text. The result intent's picture
 * list, text and original flag are packed into a PicturesWithTextAttachment. Each picture's local
 * path is stored by index, the original flag goes into the local extension, and the message goes
 * out through the container proxy. The action has no icon or label and a no-op click.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;

import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.PicturesWithTextAttachment;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Map;

public class PicturesWithTextAction extends BaseAction {
    public PicturesWithTextAction() {
        super(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            sendTextWithPictures(data, null);
        }
    }

    /**
     * header becomes the message's remote extension; onActivityResult passes null.
     */
    public void sendTextWithPictures(Intent data, Map<String, Object> header) {
        // A null intent shows an error toast, while a missing or empty picture list below returns
        // silently.
        if (data == null) {
            ToastUtils.showToastLong(getActivity(), R.string.picker_image_error);

            return;
        }

        ArrayList<GLImage> pictures = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        String text = data.getStringExtra("extra_result_text");
        boolean isOriginalImage = data.getBooleanExtra("is_original", false);

        if (pictures == null || pictures.size() <= 0) {
            return;
        }

        PicturesWithTextAttachment attachment = new PicturesWithTextAttachment(pictures, text);
        IMMessage message = MessageBuilder.createCustomMessage(getContainer().account, getContainer().sessionType,
                getPushContent(text, pictures.size()), attachment);
        message.setRemoteExtension(header);

        for (int i = 0; i < pictures.size(); ++i) {
            GLImage picture = pictures.get(i);
            // The index ties each path to its position, so the third picture's path is stored
            // under index 2.
            MessageHelper.saveLocalPathToExtension(message, i, picture.getPath());
        }

        // The map is read, extended and written back, so entries stored by the path loop above are
        // not replaced.
        Map<String, Object> localExt = message.getLocalExtension();
        localExt.put("is_original", isOriginalImage);
        message.setLocalExtension(localExt);

        // The original-image marker on the remote side is set only when compressed images were
        // chosen.
        if (!isOriginalImage) {
            MessageHelper.setOrigRemoteExtension(message);
        }

        getContainer().proxy.sendMessageAndAddToPanel(message);
    }

    private String getPushContent(String text, int pictureCount) {
        // The push content is the image status-bar label directly followed by the text.
        return getContainer().activity.getString(R.string.nim_status_bar_image_message) + text;
    }

    @Override
    public void onClick() {

    }
}
