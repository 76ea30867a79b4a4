/*
 * Shows one large image in one of three modes read from the "lookType" extra. Mode 0 loads the
 * team's current icon through the team provider. Modes 1 and 2 load an avatar from URLs passed in
 * the intent. The title-bar "more" button, and in modes 1 and 2 a long press on the image, calls
 * showSelector. That method either opens the icon picker with REQUEST_PICK_ICON or hands the shown
 * image to a save action. When the picker returns RESULT_OK for that request code, its result
 * intent is passed straight back to this activity's caller and the screen closes. lookType is set
 * once in onCreate and read again by showSelector, so both must use the same mode numbers.
 */
package com.netease.nim.uikit.business.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtavan.tata.common.Constant;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.utils.PromptDialog;
import com.ixtavan.tata.common.utils.SkipUtils;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.ImageUtils;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.File;
import java.util.ArrayList;

/**
 * 群组-更换群组头像/成员头像（群内）
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code handed to the picker launcher; onActivityResult only forwards results that
     * carry this code.
     */
    public static final int REQUEST_PICK_ICON = 104;

    private ImageView imageIV;
    private String teamId;
    private Team team;
    /**
     * Starts as an empty string, so if the team lookup returns null, mode 0 loads and passes the
     * picker an empty string instead of null.
     */
    private String teamIcon = "";
    private ArrayList<GLImage> images;
    private TextView textView;
    /**
     * Set only by loadAvatar, from the "avatarThumbUrl" and "avatarUrl" extras; the thumbnail is
     * shown first and the full image replaces it.
     */
    private String avatarThumbUrl;
    private String avatarUrl;

    // 0表示修改群头像，1表示查看群头像，2表示查看自己头像
    private int lookType;

    /**
     * Shown only while the full-size avatar loads in loadAvatar; each of that load's completion
     * callbacks dismisses it.
     */
    private PromptDialog mLoadingDialog;

    //lookType  0:修改群头像，1: 查看群头像，2:查看个人头像
    public static void start(Activity activity, String teamId) {
        // This entry point always opens in mode 0 (edit group icon) and uses the fixed request
        // code REQUEST_CODE_TEAM_AVATAR. The caller must match it in its own onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("tid", teamId);
        intent.putExtra("lookType", 0);
        intent.setClass(activity, ImagePickerActivity.class);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_TEAM_AVATAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageIV = findViewById(R.id.message_image_iv);
        // Created before any mode-specific load starts, because the avatar callbacks show and
        // dismiss it.
        mLoadingDialog = DialogUtils.INSTANCE.createPromptDialog(this, "", true, com.ixtavan.tata.library.R.drawable.library_toast_loading);

        // A missing extra defaults to 0, so an intent without "lookType" behaves like one built by
        // start(), which edits the team icon.
        lookType = getIntent().getIntExtra("lookType",0);
        switch (lookType){
            case 0:
                teamId = getIntent().getStringExtra("tid");
                team = NimUIKit.getTeamProvider().getTeamById(teamId);
                if (team != null) {
                    teamIcon = team.getIcon();
                }
                // The 1440x1440 CustomTarget asks Glide for a bitmap fitted within that box, and
                // the result passes through ImageUtils.drawBgForPNG before it is displayed.
                Glide.with(this)
                        .asBitmap()
                        .load(teamIcon)
                        .apply(GlideUtils.getCommonRequestOptions().fitCenter())
                        .into(new CustomTarget<Bitmap>(1440, 1440) {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this,resource,false);
                                imageIV.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                // Glide calls onLoadCleared when it releases the target, so the
                                // view switches to the placeholder instead of keeping the released
                                // bitmap.
                                imageIV.setImageDrawable(placeholder);
                            }
                        });
                break;
            case 1:
                // Mode 1 hides the title text and mode 2 retitles it; in both, a long press runs
                // the same action as the "more" button, and returning false leaves the event
                // unconsumed.
                textView.setVisibility(View.GONE);
                loadAvatar();
                imageIV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSelector();
                        return false;
                    }
                });
                break;
            case 2:
                textView.setText(R.string.message_my_avatar);
                loadAvatar();
                imageIV.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSelector();
                        return false;
                    }
                });
                break;
        }
    }

    /**
     * Loads in two stages: the thumbnail URL first, and only from its success callback the
     * full-size URL under the loading dialog. The full-size request therefore depends on the
     * thumbnail load succeeding.
     */
    private void loadAvatar(){
        avatarUrl = getIntent().getStringExtra("avatarUrl");
        avatarThumbUrl = getIntent().getStringExtra("avatarThumbUrl");

        Glide.with(this)
                .asBitmap()
                .load(avatarThumbUrl)
                .apply(GlideUtils.getCommonRequestOptions().fitCenter())
                .into(new CustomTarget<Bitmap>(1440, 1440) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this,resource,false);
                        imageIV.setImageBitmap(bitmap);
                        mLoadingDialog.show();
                        // Scoping this nested request to the activity ties it to the activity's
                        // lifecycle, as the outer request is.
                        Glide.with(ImagePickerActivity.this)
                                .asBitmap()
                                .load(avatarUrl)
                                .into(new CustomTarget<Bitmap>(1440, 1440) {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                        mLoadingDialog.dismiss();
                                        Bitmap bitmap = ImageUtils.drawBgForPNG(ImagePickerActivity.this,resource,false);
                                        imageIV.setImageBitmap(bitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                        mLoadingDialog.dismiss();
                                        imageIV.setImageDrawable(placeholder);
                                    }

                                    // A failed full-size load only dismisses the dialog, so the
                                    // thumbnail stays on screen.
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        mLoadingDialog.dismiss();
                                    }
                                });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        imageIV.setImageDrawable(placeholder);
                    }
                });
    }

    @Override
    protected int getLayout() {
        return R.layout.message_activity_image_picker_main;
    }

    @Override
    public View getLeftView(Context context) {
        // The "close" tag routes clicks on this view to finish() in onClick.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.white_back_icon);
        imageView.setOnClickListener(this);
        imageView.setTag("close");
        return imageView;
    }

    @Override
    public View getMiddleView(Context context) {
        // Kept in a field so onCreate can hide or retitle it per mode.
        textView = TitleBarHelper.INSTANCE.createMiddleView("群组头像",this);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    @Override
    public View getRightView(Context context) {
        // The "open" tag routes clicks on this view to showSelector in onClick.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.white_icon_more);
        imageView.setOnClickListener(this);
        imageView.setTag("open");
        return imageView;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Views are told apart by their tag string, not their id; any other view does nothing
        // beyond the tracker call.
        if ("open".equals(v.getTag())) {
            showSelector();
        } else if ("close".equals(v.getTag())){
            finish();
        }
    }

    private void showSelector() {
        // Mode 0 passes the current team icon and mode 2 an empty string as the picker's existing
        // image; mode 1 saves the displayed image instead of picking one. Any other value does
        // nothing.
        switch (lookType){
            case 0:
                ImagePickerLauncher.pickImageForIcon(this,teamIcon, REQUEST_PICK_ICON, imageIV);
                break;
            case 1:
                ImagePickerLauncher.saveImageForIcon(this,imageIV);
                break;
            case 2:
                ImagePickerLauncher.pickImageForIcon(this,"",REQUEST_PICK_ICON,imageIV);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SkipUtils handler receives every result, including cancelled ones and other request
        // codes, before the filtering below.
        SkipUtils.getInstance().handleTextPickerCutResult(this,requestCode,resultCode,data);

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_ICON) {
            // The picker's result intent is forwarded unchanged to this activity's own caller,
            // which receives it under the request code it used, e.g.
            // Constant.REQUEST_CODE_TEAM_AVATAR via start().
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Reads the first GLImage from "extra_result_items", shows its file in the image view and
     * finishes; a null intent, a null or empty list, or an empty path returns with nothing
     * changed.
     */
    private void onPicked(final Intent data) {
        if (data == null) {
            return;
        }
        images = (ArrayList<GLImage>) data.getSerializableExtra("extra_result_items");
        if (images != null && !images.isEmpty()) {
            String path = images.get(0).getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            Glide.with(this).load(new File(path)).apply(new RequestOptions().fitCenter()).into(imageIV);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
