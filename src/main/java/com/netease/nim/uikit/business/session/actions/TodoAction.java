package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.ixtavan.tata.common.flutter.FlutterManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.TodoAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 待办
 */
public class TodoAction extends BaseAction {
    public TodoAction() {
        super(R.drawable.message_icon_dialogue_todo, R.string.input_panel_todo);
    }

    @Override
    public void onClick() {
        // The creator is opened from the container's activity, and CREATE_TODO_CODE is wrapped by
        // makeRequestCode.
        FlutterManager.createTodoFromInputPanel(getContainer().activity, makeRequestCode(CREATE_TODO_CODE));
    }

    public static final int CREATE_TODO_CODE = 0x0D;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs before this class checks its own code.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CREATE_TODO_CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra arrives as null and is passed into the attachment unchanged.
            String todoInfoNumber = data.getStringExtra("todoInfoNumber");
            String title = data.getStringExtra("title");
            String subTitle = data.getStringExtra("subTitle");

            sendMessage(todoInfoNumber, title, subTitle);
        }
    }

    private void sendMessage(String todoInfoNumber, String title, String subTitle) {

        TodoAttachment attachment = new TodoAttachment();
        attachment.setTodoInfoNumber(todoInfoNumber);
        attachment.setTitle(title);
        attachment.setSubTitle(subTitle);

        IMMessage message = MessageBuilder.createCustomMessage(
                getAccount(), getSessionType(), "[Todo]", attachment);
        Blog.d(TAG, "sendMessageAndAddToPanel");
        getContainer().proxy.sendMessageAndAddToPanel(message);
    }

    private static final String TAG = "TodoAction";
}
