/*
 * Shows an edit box and a confirm button built in code. When confirmed, it returns the trimmed
 * text to the calling activity as a RESULT_OK result. The caller starts it with startActivity and
 * a request code, and reads the text from EXTRA_CONTENT in its onActivityResult.
 */
package com.netease.nim.demo.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtavan.tata.message.R;

/**
 * 编辑一条需要已读回执的群消息；发送时把文字以 "extra_content" 交回发起的 AckMessageAction。
 */
public class SendAckMsgActivity extends AppCompatActivity {

    /**
     * Written by startActivity. Nothing in this screen reads it back.
     */
    private static final String EXTRA_SESSION_ID = "extra_session_id";
    /**
     * Public so the caller can read the text from the result intent.
     */
    public static final String EXTRA_CONTENT = "extra_content";

    public static void startActivity(Activity activity, String sessionId, int requestCode) {
        Intent intent = new Intent(activity, SendAckMsgActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        // The result goes to the given activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A vertical layout with the input above a full-width button, so no layout resource is
        // needed.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setHint(R.string.input_panel_ack_msg);
        Button send = new Button(this);
        send.setText(android.R.string.ok);
        send.setOnClickListener(v -> send());
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void send() {
        // Surrounding whitespace is trimmed, so "  hi " is sent as "hi".
        String content = editText.getText().toString().trim();
        // Blank input does nothing and the screen stays open. Pressing back instead returns
        // RESULT_CANCELED with no data.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_CONTENT, content);
        // The result is set before finish, so the caller receives it.
        setResult(RESULT_OK, data);
        finish();
    }
}
