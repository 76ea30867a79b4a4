/*
 * Full-screen image viewer that puts the tapped message into the intent, along with the tapped
 * picture bean for picture-with-text messages. It then sets up a ViewPagerFixed and hands it to
 * WatchMessagesPicturePanel, which drives the pager. The activity forwards saving and restoring of
 * instance state to the panel, and clears the pager's adapter and destroys the panel in onDestroy.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean;
import com.netease.nim.uikit.common.media.imagepicker.view.ViewPagerFixed;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 查看会话里的图片：从被点的图片开始，左右滑动查看同一会话的其它图片，由 WatchMessagesPicturePanel 完成。
 */
public class WatchMessagePictureActivity extends BaseActivity {

    WatchMessagesPicturePanel watchMessagesPicturePanel;
    private ViewPagerFixed imageViewPager;

    public static void start(Context context, IMMessage message) {
        start(context, message, null);
    }

    /** bean 为图文消息里被点的那张图，普通图片消息传 null */
    public static void start(Context context, IMMessage message, PicturesWithTextMessageBean.PicturesMessageBean bean) {
        Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", message);
        intent.putExtra("INTENT_EXTRA_PICTURES", bean);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen hides the status bar while images are viewed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageViewPager = findViewById(R.id.view_pager_image);
        imageViewPager.setVisibility(View.VISIBLE);
        imageViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
        // Keeps two pages on each side of the current one alive, so neighbouring images stay
        // loaded while swiping.
        imageViewPager.setOffscreenPageLimit(2);
        watchMessagesPicturePanel = new WatchMessagesPicturePanel(this);
        watchMessagesPicturePanel.init(imageViewPager);
        // Restore runs only when the activity is being recreated, and only after init has attached
        // the pager to the panel.
        if (savedInstanceState != null) {
            watchMessagesPicturePanel.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        watchMessagesPicturePanel.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        imageViewPager.setAdapter(null);
        if (watchMessagesPicturePanel != null) {
            watchMessagesPicturePanel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_picture_activity;
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }
}
