/*
 * Shows the messages bundled in a merge-forward message. onCreate finishes unless the intent
 * carries a message with a MultiRetweetAttachment. load then downloads the attachment's file on an
 * IO thread, decrypts it with RC4 when the attachment is marked encrypted, and parses it into
 * messages. Those messages are swapped, on the main thread, into the list the adapter shares. A
 * static count of live instances, raised in onCreate and lowered in onDestroy, lets start refuse
 * to open more than OPEN_MAX_COUNT viewers at once.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.MultiRetweetAttachment;
import com.netease.nim.uikit.business.session.adapter.MultiRetweetAdapter;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 查看合并转发的消息：下载附件里的消息文件，按需 RC4 解密，还原成消息列表后逐条展示。
 * 合并转发里还可以再打开合并转发，同时打开的层数最多 OPEN_MAX_COUNT 层。
 */
public class WatchMultiRetweetActivity extends BaseActivity {

    public static final int OPEN_MAX_COUNT = 3;
    private static final String TAG = "WatchMultiRetweetActivity";
    private static final String INTENT_EXTRA_DATA = "EXTRA_DATA";

    /**
     * Shared by all instances. It is incremented before the attachment check in onCreate, so an
     * instance that finishes early still balances the count in onDestroy.
     */
    private static int openCount = 0;

    private final List<IMMessage> items = new ArrayList<>();
    private MultiRetweetAdapter adapter;
    private Disposable disposable;

    public static int getOpenCount() {
        return openCount;
    }

    public static void start(Context context, IMMessage message) {
        // With OPEN_MAX_COUNT at 3 and three viewers open, a fourth start returns without any
        // feedback.
        if (openCount >= OPEN_MAX_COUNT) {
            return;
        }
        Intent intent = new Intent(context, WatchMultiRetweetActivity.class);
        intent.putExtra(INTENT_EXTRA_DATA, message);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_multi_retweet_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openCount++;
        RecyclerView recyclerView = findViewById(R.id.rv_msg_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiRetweetAdapter(recyclerView, items, this);
        recyclerView.setAdapter(adapter);

        IMMessage message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
        if (message == null || !(message.getAttachment() instanceof MultiRetweetAttachment)) {
            finish();
            return;
        }
        load((MultiRetweetAttachment) message.getAttachment());
    }

    private void load(MultiRetweetAttachment attachment) {
        disposable = Single.fromCallable(() -> {
            Request request = new Request.Builder().url(attachment.getUrl()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A missing body gives an empty byte array instead of failing the load.
                byte[] data = response.body() != null ? response.body().bytes() : new byte[0];
                if (attachment.isEncrypted()) {
                    data = MessageHelper.decryptByRC4(data, attachment.getPassword().getBytes());
                }
                // new String(data) decodes with the platform default charset. A null parse result
                // becomes an empty list, so the subscriber always receives a list.
                List<IMMessage> list = MessageBuilder.createForwardMessageListFromFileDetail(new String(data));
                return list != null ? list : new ArrayList<IMMessage>();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The adapter was built around items, so the list is refilled in place instead
                    // of being replaced.
                    items.clear();
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }, e -> Blog.e(TAG, "load multi retweet failed: " + e.getMessage()));
    }

    @Override
    protected void onDestroy() {
        openCount--;
        // Disposing keeps the subscriber from touching items and the adapter after the activity is
        // gone.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }
}
