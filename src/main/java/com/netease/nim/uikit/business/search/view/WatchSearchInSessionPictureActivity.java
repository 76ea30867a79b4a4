/*
 * Shows images found by searching inside a session in a full-screen pager. start passes the
 * picture list and starting index as extras. onCreate switches to full screen, sets up the pager
 * and hands it to WatchSearchInSessionPicturePanel, which uses it from then on. On destroy the
 * pager's adapter is detached before the panel is torn down. Activity results are forwarded to
 * SkipUtils' text picker crop handler.
 */
package com.netease.nim.uikit.business.search.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.tata.common.utils.SkipUtils;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.search.data.WatchPictureData;
import com.netease.nim.uikit.common.media.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 查看会话中搜索的图片
 */

public class WatchSearchInSessionPictureActivity extends BaseActivity {
    public static final String INTENT_EXTRA_CHATTING_IMAGES = "chattingImages";
    public static final String INTENT_EXTRA_CHATTING_IMAGES_INDEX = "index";
    /**
     * start sets neither the session id key nor the session type key.
     */
    public static final String INTENT_EXTRA_SESSION_ID = "sessionId";
    public static final String INTENT_EXTRA_SESSION_TYPE = "sessionType";

    WatchSearchInSessionPicturePanel watchSearchInSessionPicturePanel;
    private ViewPagerFixed imageViewPager;

    /**
     * The index is stored under INTENT_EXTRA_CHATTING_IMAGES_INDEX next to the picture list.
     */
    public static void start(Context context, ArrayList<WatchPictureData> picList, int index) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_CHATTING_IMAGES, picList);
        intent.putExtra(INTENT_EXTRA_CHATTING_IMAGES_INDEX, index);

        intent.setClass(context, WatchSearchInSessionPictureActivity.class);
        // If context is not an Activity, Android requires FLAG_ACTIVITY_NEW_TASK, which is not
        // added here.
        context.startActivity(intent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();
        // Created after initView, because init needs the pager that initView finds.
        watchSearchInSessionPicturePanel = new WatchSearchInSessionPicturePanel(this);
        watchSearchInSessionPicturePanel.init(imageViewPager);

    }

    private void initView() {
        imageViewPager = (ViewPagerFixed) findViewById(R.id.view_pager_image);
        imageViewPager.setVisibility(View.VISIBLE);
        imageViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.dp_10));
        // Keeps two pages on each side of the current one alive while swiping.
        imageViewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void onDestroy() {
        // Clearing the adapter first detaches the pager's pages before the panel releases its own
        // resources.
        imageViewPager.setAdapter(null);
        if (watchSearchInSessionPicturePanel != null) {
            watchSearchInSessionPicturePanel.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_picture_activity;
    }

    /**
     * Black matches the full-screen image background.
     */
    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SkipUtils.getInstance().handleTextPickerCutResult(this, requestCode, resultCode, data);
    }


}
