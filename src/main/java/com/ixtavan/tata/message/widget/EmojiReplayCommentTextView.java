/*
 * Shows a reply line made of an emoji icon, a comma-joined list of names and, when there are more
 * than two names, a trailing arrow icon that switches between a short list and the full list.
 * setText(List, long) builds the text with formatInTextWithMode, puts four-character placeholders
 * at the ends for image spans to draw over, and lays clickable spans on top. The toggle span flips
 * closedMode and calls setText again, so the whole text is rebuilt on each switch. Taps reach the
 * spans through CustomLinkMovementMethod, which every constructor installs via init and which
 * ignores gestures that turn into vertical swipes.
 */
package com.ixtavan.tata.message.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ImageUtils;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.emoji.CenterSpaceImageSpan;
import com.netease.nim.uikit.business.session.emoji.EntryLoader;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentDataManager;

import java.util.List;

public class EmojiReplayCommentTextView extends AppCompatTextView {

    private static final String TAG = "EmojiReplayTextView";

    /**
     * Number of names above which the toggle icon is added; formatInTextWithMode checks the same
     * count with a literal 2.
     */
    private final int limit = 2;
    /**
     * Starts collapsed; only the toggle span changes it, and the mode carries over to later
     * setText calls on this view.
     */
    private MODE closedMode = MODE.CLOSE;

    public EmojiReplayCommentTextView(Context context) {
        super(context);
        init(context);
    }

    public EmojiReplayCommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiReplayCommentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from the leading reply span; if it is null, taps on the icon or names only log.
     */
    private View.OnClickListener iconClickListener;

    public void serIconClickListener(View.OnClickListener listener) {
        this.iconClickListener = listener;
    }

    /**
     * Rebuilds the text from scratch on every call, so calling it again, as the toggle does,
     * replaces all earlier spans; selectedEmoji is turned into a string id for the lookup.
     */
    public void setText(List<String> items, long selectedEmoji){
        EntryLoader.Entry selectEntry = QuickCommentDataManager.getInstance().getEmojiListById(String.valueOf(selectedEmoji));
        String bgIconBitmap = "";
        if (selectEntry != null) {
            bgIconBitmap = selectEntry.assetPath;
        }
        SpannableStringBuilder commentBuilder = formatInTextWithMode(items);
        // Four-character placeholder at offsets 0..4 that the icon span draws over; the span
        // offsets below rely on its length being 4.
        commentBuilder.insert(0, "*##*");
        String finalBgIconBitmap = bgIconBitmap;
        Drawable bgDrawable = null;
        if (!TextUtils.isEmpty(finalBgIconBitmap)) {
            bgDrawable = ImageUtils.assets2Drawable(getContext(), finalBgIconBitmap);
        }
        // Falls back to the failure icon both when the id has no entry or asset path and when the
        // asset cannot be loaded.
        if (bgDrawable == null) {
            bgDrawable = getResources().getDrawable(R.drawable.message_icon_more_emoji_fail);
        }
        bgDrawable.setBounds(0, 0, ScreenUtil.dip2px(16), ScreenUtil.dip2px(16));
        final CenterSpaceImageSpan iconSpan = new CenterSpaceImageSpan(bgDrawable, 0, ScreenUtil.dip2px(4));

        // The icon covers exactly the leading placeholder.
        commentBuilder.setSpan(iconSpan, 0,  4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 点击区域，回复弹窗
        ClickableSpan replySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Blog.i(TAG, "ClickableSpan,onClick");
                if (iconClickListener != null) {
                    iconClickListener.onClick(widget);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_6D6E7B));
                ds.setUnderlineText(false);
            }
        };
        // The reply span covers the icon and the names. It is exclusive-exclusive and set before
        // the trailing placeholder is appended, so it does not grow over the toggle icon, and the
        // two icons lead to different actions.
        commentBuilder.setSpan(replySpan, 0, commentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 点击区域，收起或展开状态切换
        if (items.size() > limit) {
            // Appends a second four-character placeholder; both span ranges below are taken from
            // the new length, so they cover only these last four characters.
            commentBuilder.insert(commentBuilder.length(), "*##*");

            Drawable endDrawable = getResources().getDrawable(getEndResourceId());
            endDrawable.setBounds(0, 0, ScreenUtil.dip2px(16), ScreenUtil.dip2px(16));
            final CenterSpaceImageSpan iconEndSpan = new CenterSpaceImageSpan(endDrawable, ScreenUtil.dip2px(4), 0);
            commentBuilder.setSpan(iconEndSpan,
                    commentBuilder.length() - 4,
                    commentBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan toggleSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Blog.i(TAG, "ClickableSpan2,onClick");
                    // 切换mode，再更新显示文本
                    closedMode = isClosedMode() ? MODE.EXPANDED : MODE.CLOSE;
                    // Resets any scroll before the text changes length, then rebuilds with the
                    // same items and emoji id; the new mode picks both the list length and the
                    // arrow icon.
                    scrollTo(0, 0);
                    setText(items, selectedEmoji);
                }
            };
            commentBuilder.setSpan(toggleSpan, commentBuilder.length() - 4, commentBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(commentBuilder);
        // Deferred with post because getLineCount reflects the new text only after layout.
        // Multi-line text gets 6dp padding on all sides; a single line keeps only horizontal
        // padding.
        post(() -> {
            if (getLineCount() > 1) {
                setPadding(ScreenUtil.dip2px(6), ScreenUtil.dip2px(6), ScreenUtil.dip2px(6), ScreenUtil.dip2px(6));
            } else {
                setPadding(ScreenUtil.dip2px(6), 0, ScreenUtil.dip2px(6), 0);
            }
        });

    }

    /**
     * Joins names with a full-width comma. In closed mode the loop stops after the second name,
     * and more than two names add a count suffix. For example, [A, B, C] gives "A，B等3人" closed and
     * "A，B，C共3人" expanded. An empty list gives an empty builder, which leaves only the emoji icon.
     */
    private SpannableStringBuilder formatInTextWithMode(List<String> items) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                builder.append("，");
            }
            builder.append(items.get(i));
            if (isClosedMode() && i >= 1) {
                break;
            }
        }
        if (items.size() > 2) {
            if (isClosedMode()) {
                builder.append("等");
            } else {
                builder.append("共");
            }
            builder.append(String.valueOf(items.size())).append("人");
        }
        return builder;
    }

    /**
     * Down arrow while collapsed, up arrow while expanded.
     */
    private int getEndResourceId() {
        if (isClosedMode()) {
            return R.drawable.down_icon;
        } else {
            return R.drawable.up_icon;
        }
    }

    private enum MODE {
        EXPANDED, CLOSE
    }

    public boolean isClosedMode() {
        return closedMode == MODE.CLOSE;
    }

    private void init(Context context) {
        setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    /**
     * A single instance, created lazily, serves every view of this class, so the touch coordinates
     * it stores are shared between those views.
     */
    public static class CustomLinkMovementMethod extends LinkMovementMethod {

        static CustomLinkMovementMethod sInstance;

        public static CustomLinkMovementMethod getInstance() {
            if (sInstance == null) {
                sInstance = new CustomLinkMovementMethod();
            }

            return sInstance;
        }

        /**
         * Coordinates of the last DOWN (x1, y1) and UP (x2, y2) in view pixels, used to tell a tap
         * from a vertical swipe.
         */
        float x1 = 0;
        float x2 = 0;
        float y1 = 0;
        float y2 = 0;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll, so hit tests stay correct when the text is scrolled.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                //WARNING: It momentarily creates an object each time method is called
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                // On UP, a vertical move of more than 50 px from the DOWN point clears the hits,
                // so a swipe never clicks. For example, DOWN at y=100 and UP at y=160 differ by 60
                // and are ignored, while UP at y=130 differs by 30 and clicks.
                if (action == MotionEvent.ACTION_UP) {
                    x2 = event.getX();
                    y2 = event.getY();
                    // 向上滑
                    if (y1 - y2 > 50) {
                        Blog.i(TAG, "向上滑");
                        link = new ClickableSpan[0];
                    } else if (y2 - y1 > 50) {
                        Blog.i(TAG, "向下滑");
                        link = new ClickableSpan[0];
                    }
                } else {
                    x1 = event.getX();
                    y1 = event.getY();
                }
                // Only UP fires a span: it selects and clicks the first span returned at the
                // offset and consumes the event. A DOWN on a span falls through to Touch, and a
                // touch that hits nothing clears the selection.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                        link[0].onClick(widget);
                        return true;
                    }
                } else {
                    Selection.removeSelection(buffer);
                }
            }

            // Other actions, DOWN events, and UP events that hit no span go to Touch, which
            // handles scrolling of the text.
            return Touch.onTouchEvent(widget, buffer, event);
        }

    }
}
