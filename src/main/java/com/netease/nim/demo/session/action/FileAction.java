/*
 * Lets the user pick a file with the system content picker and sends it as a file message to the
 * session fixed at construction. onClick starts the picker, and onActivityResult resolves the
 * returned Uri to a local path, checks that the file exists, then builds and sends the message,
 * which is also added to the message panel.
 */
package com.netease.nim.demo.session.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavan.tata.message.R;
import com.netease.nim.demo.file.FileUtils;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 发送文件：用系统的文件选择器选一个文件，作为文件消息发到本会话。
 */
public class FileAction extends BaseAction {

    private static final int REQUEST_CODE_FILE = 1;

    /**
     * The session the file goes to. Its type comes from getSessionType at send time.
     */
    private final String sessionId;

    public FileAction(String sessionId) {
        super(R.drawable.message_icon_dialogue_todo, R.string.message_file);
        this.sessionId = sessionId;
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // makeRequestCode turns the local code into the request code sent to the activity.
        getActivity().startActivityForResult(intent, makeRequestCode(REQUEST_CODE_FILE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other requests, cancelled picks, and results that carry no data.
        if (requestCode != REQUEST_CODE_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        // A file: Uri already holds the path. Other Uris, such as content:, are resolved through
        // FileUtils with the content resolver.
        String path = "file".equals(uri.getScheme()) ? uri.getPath()
                : FileUtils.getFilePathFromContentUri(uri, getActivity().getContentResolver());
        // Nothing is sent when the Uri cannot be resolved to a path, or when no file exists at
        // that path.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        File file = new File(path);
        // The display name is the file's own name, for example "report.pdf".
        IMMessage message = MessageBuilder.createFileMessage(sessionId, getSessionType(), file, file.getName());
        sendMessageAndAddToPanel(message);
    }
}
