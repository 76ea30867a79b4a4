/*
 * Renders a service-account card message from the bean inside its SysCardAttachment: an optional
 * header with icon and title, a title and subtitle, an HTML section with tappable links, a
 * key/value table and a list of link rows. inflateContentView reads the bean and looks up the
 * views, and bindContentView fills them. Both return early when the bean is null, so the view
 * fields are only set and used when a bean exists. Every link row carries its Link as the view tag
 * and shares one click listener, which routes by link type and URL prefix to in-app pages, a
 * Flutter page, a picture previewer or the web browser. Tapping the whole item triggers the link
 * when there is exactly one.
 */
package com.netease.nim.demo.session.viewholder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.flutter.FlutterManager;
import com.ixtavan.tata.common.provider.IFileViewerProvider;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.common.utils.SkipUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AINoteHelper;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.CalendarScheduleHelper;
import com.netease.nim.demo.session.extension.SysCardAttachment;
import com.netease.nim.demo.session.extension.SysCardMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

/**
 * <pre>
 *     desc   : 服务号卡片消息
 * </pre>
 */
public class MsgViewHolderSysCard extends MsgViewHolderBase {

    /**
     * Tag for the log lines written by the click handling; SYSTEM_NUM_SCHEME below is a prefix of
     * every other scheme constant, so the click listener tests it first and the specific schemes
     * after it.
     */
    private final String TAG = getClass().getSimpleName();

    // 余额记录
    private final String RED_PACKET_BALANCE_DEAL = "lingxi-systemNumber://balanceRecord";
    // 日报
    private final String REPORT_SCHEME = "lingxi-systemNumber://report";
    // 待办
    private final String TODO_SCHEME = "lingxi-systemNumber://todo";
    // 送花
    private final String VALUES_FLOWERS_SEND_SCHEME = "lingxi-systemNumber://valuesBouquet/sendFlowers";
    // 送花详情
    private final String VALUES_FLOWERS_DETAIL_SCHEME = "lingxi-systemNumber://valuesBouquet/flowersDetails?id=";
    // 服务号跳转地址
    private final String SYSTEM_NUM_SCHEME = "lingxi-systemNumber://";

    private LinearLayout headTitleLayout;
    private ImageView headIcon;
    private TextView headTitle;
    private TextView itemTitle;
    private TextView itemSubtitle;
    private TextView contentSection;
    private LinearLayout contentTableLayout;
    private LinearLayout linkLayout;
    /**
     * Colours captured at inflate time, so each bind can restore them before a bean colour is
     * applied; without the reset a recycled view would keep the previous card's colour whenever
     * the new text has no colour.
     */
    private ColorStateList itemTitleDefaultColors;
    private ColorStateList itemSubtitleDefaultColors;

    /**
     * Cached in inflateContentView and read by bindContentView and onItemClick; null means the
     * attachment carried no bean, and then nothing is bound.
     */
    private SysCardMessageBean sysCardMessageBean;

    public MsgViewHolderSysCard(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected boolean isShowHeadImage() {
        // Group sessions show the sender's avatar next to the card; other session types do not.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            // 群显示头像
            return true;
        }
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        // One-to-one sessions lay the card out as a middle item rather than on the left or right
        // side.
        if (message.getSessionType() == SessionTypeEnum.P2P) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isShowBubble() {
        // No chat bubble; the card's look comes from the root background chosen in
        // inflateContentView.
        return false;
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_sys_card;
    }

    @Override
    public void inflateContentView() {
        // The cast assumes this holder is only used for SysCardAttachment messages; any other
        // attachment type throws ClassCastException here.
        SysCardAttachment attachment = (SysCardAttachment) message.getAttachment();
        sysCardMessageBean = attachment.getSysCardMessageBean();
        // Returning here leaves every view field null, which is why bindContentView and
        // onItemClick test the bean before touching views.
        if (sysCardMessageBean == null) {
            return;
        }
        headTitleLayout = (LinearLayout) view.findViewById(R.id.headTitleLayout);
        headIcon = (ImageView) view.findViewById(R.id.headIcon);
        headTitle = (TextView) view.findViewById(R.id.headTitle);
        itemTitle = (TextView) view.findViewById(R.id.item_title);
        itemSubtitle = (TextView) view.findViewById(R.id.item_subtitle);
        // Read before any bean colour is applied, so these are the layout's own colours.
        itemTitleDefaultColors = itemTitle.getTextColors();
        itemSubtitleDefaultColors = itemSubtitle.getTextColors();
        contentSection = (TextView) view.findViewById(R.id.item_contentsection);
        contentTableLayout = (LinearLayout) view.findViewById(R.id.nim_message_item_sys_card_item1_layout);
        linkLayout = (LinearLayout) view.findViewById(R.id.nim_message_item_sys_card_item2_layout);
        RelativeLayout root = (RelativeLayout) view.findViewById(R.id.nim_message_item_sys_card_root);

        // Dark mode swaps in the dark rounded background and drops elevation; light mode keeps the
        // elevation the layout defines.
        if (SkinManager.getInstance().isDarkMode()) {
            root.setBackgroundResource(R.drawable.nim_message_service_num_item_bg_round_dark);
            root.setElevation(0f);
        } else {
            root.setBackgroundResource(R.drawable.nim_message_service_num_item_bg_round);
        }
    }

    @Override
    public void bindContentView() {
        if (sysCardMessageBean == null) {
            return;
        }
        // 头部标题
        if (TextUtils.isEmpty(sysCardMessageBean.getHeadTitle())) {
            // An empty head title hides the whole header, so the icon is not loaded at all.
            headTitleLayout.setVisibility(View.GONE);
        } else {
            headTitleLayout.setVisibility(View.VISIBLE);

            headTitle.setText(sysCardMessageBean.getHeadTitle());

            // Glide shows the default avatar while loading and on failure, and caches the result
            // on disk.
            Glide.with(context)
                    .load(sysCardMessageBean.getHeadIcon())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.nim_avatar_default)
                            .error(R.drawable.nim_avatar_default)
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(headIcon);
        }

        // item标题
        itemTitle.setTextColor(itemTitleDefaultColors);
        // The colour was reset just above, so a colour in the bean overrides it and no colour
        // leaves the default.
        setTextAndAlign(itemTitle, sysCardMessageBean.getTitle());
        // Visibility follows only whether the title text is empty; size and alignment are still
        // applied to the hidden view.
        itemTitle.setVisibility(TextUtils.isEmpty(sysCardMessageBean.getTitle().getText()) ? View.GONE : View.VISIBLE);

        // item小标题
        itemSubtitle.setTextColor(itemSubtitleDefaultColors);
        setTextAndAlign(itemSubtitle, sysCardMessageBean.getSubTitle());
        itemSubtitle.setVisibility(TextUtils.isEmpty(sysCardMessageBean.getSubTitle().getText()) ? View.GONE : View.VISIBLE);

        // html文本面板
        if (!TextUtils.isEmpty(sysCardMessageBean.getContentSection())) {
            // The HTML is parsed, its URL spans are passed through TextViewUtils.toCustomUrlSpan,
            // and LinkMovementMethod makes the spans respond to taps.
            Spanned spanned = Html.fromHtml(sysCardMessageBean.getContentSection());
            CharSequence urlSpanText = TextViewUtils.toCustomUrlSpan(spanned);
            contentSection.setText(urlSpanText);
            contentSection.setMovementMethod(LinkMovementMethod.getInstance());
            contentSection.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text matters for recycled views, which would otherwise keep the
            // previous card's HTML.
            contentSection.setText(null);
            contentSection.setVisibility(View.GONE);
        }

        // item列表
        {
            // Old rows are removed first so rebinding a recycled holder does not append a second
            // copy of the table.
            contentTableLayout.removeAllViews();
            if (sysCardMessageBean.getContentTable() != null && !sysCardMessageBean.getContentTable().isEmpty()) {
                for (int i = 0; i < sysCardMessageBean.getContentTable().size(); i++) {
                    SysCardMessageBean.Table table = sysCardMessageBean.getContentTable().get(i);
                    View contentRow = View.inflate(context, R.layout.nim_message_item_sys_card_item1, null);
                    contentTableLayout.addView(contentRow);
                    TextView keyView = (TextView) contentRow.findViewById(R.id.item_content_key);
                    TextView valueView = (TextView) contentRow.findViewById(R.id.item_content_value);
                    setText(keyView, table.getKey());
                    setText(valueView, table.getValue());
                }
                // Runs only when rows were added; it aligns the key column after layout.
                measureContentTableKeys();
            }
        }

        // 链接列表
        {
            // Hidden by default and shown only when there is at least one link.
            linkLayout.removeAllViews();
            linkLayout.setVisibility(View.GONE);
            if (sysCardMessageBean.getLinks() != null && !sysCardMessageBean.getLinks().isEmpty()) {
                linkLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < sysCardMessageBean.getLinks().size(); i++) {
                    SysCardMessageBean.Link link = sysCardMessageBean.getLinks().get(i);
                    View linkRow = View.inflate(context, R.layout.nim_message_item_sys_card_item2, null);
                    linkLayout.addView(linkRow);
                    TextView textView = (TextView) linkRow.findViewById(R.id.item_detail);
                    setTextAndAlign(textView, link);
                    // The tag is the only way the shared listener learns which Link was tapped.
                    linkRow.setTag(link);
                    linkRow.setOnClickListener(onClickListener);

                    // The first row shows its top divider; the last row hides its bottom divider
                    // and uses the last-item background. With a single link both apply to the same
                    // row.
                    if (i == 0) {
                        View topDivider = linkRow.findViewById(R.id.top_divider);
                        topDivider.setVisibility(View.VISIBLE);
                    }
                    if (i == sysCardMessageBean.getLinks().size() - 1) {
                        View bottomDivider = linkRow.findViewById(R.id.bottom_divider);
                        bottomDivider.setVisibility(View.GONE);
                        linkRow.setBackgroundResource(R.drawable.message_item_servicenum_last_items_bg);
                    }
                }
            }
        }
    }

    /**
     * Untagged views are ignored. Type 0 treats the URL as a link: app-scheme URLs open in-app
     * pages and any other URL opens in the web browser. Every other type goes to handleNewType.
     */
    private final View.OnClickListener onClickListener = v -> {
        Tracker.onClick(v);
        Blog.i(TAG, "" + v.getTag());
        if (v.getTag() == null) {
            return;
        }
        SysCardMessageBean.Link linkTag = (SysCardMessageBean.Link) v.getTag();

        if (linkTag.getType() == 0) {

            if (TextUtils.isEmpty(linkTag.getUrl())) {
                return;
            }

            Blog.d(TAG, "linkTag.getUrl():" + linkTag.getUrl());
            // Balance records need an exact match, so that URL with any suffix falls through to
            // the upgrade toast; the rest match by prefix. For example
            // VALUES_FLOWERS_DETAIL_SCHEME followed by "42" does not start with the send-flowers
            // prefix, so it reaches the detail branch.
            if (linkTag.getUrl().startsWith(SYSTEM_NUM_SCHEME)) {
                if (TextUtils.equals(RED_PACKET_BALANCE_DEAL, linkTag.getUrl())) { // 余额记录
                    ARouter.getInstance()
                            .build("/me/balance/deal")
                            .navigation(context);
                } else if (linkTag.getUrl().startsWith(REPORT_SCHEME)) {
                    // Report and to-do links both hand the full URL to the Flutter router.
                    gotoFlutterPage(linkTag.getUrl());
                } else if (linkTag.getUrl().startsWith(TODO_SCHEME)) {
                    gotoFlutterPage(linkTag.getUrl());
                } else if (linkTag.getUrl().startsWith(VALUES_FLOWERS_SEND_SCHEME)) {
                    goToSendValuesFlowers();
                } else if (linkTag.getUrl().startsWith(VALUES_FLOWERS_DETAIL_SCHEME)) {
                    goToValuesFlowersDetail(linkTag.getUrl());
                } else {
                    // An app-scheme path this client does not know asks the user to upgrade.
                    ToastUtils.showToast(context.getString(R.string.please_upgrade_the_client));
                }
            } else {
                WebBrowserHelper.openWebBrowser(context, formatUrlScheme(linkTag.getUrl()));
            }
        } else {
            handleNewType(linkTag);
        }
    };
    /**
     * Routes by link type: 1 previews a picture only when the URL is non-empty, 2 goes to
     * enterTrtcMeeting, 3 to 5 go to CalendarScheduleHelper, 8 to AINoteHelper and 9 to the
     * privacy screen; any other type, 6 and 7 included, shows the upgrade toast.
     */
    private void handleNewType(SysCardMessageBean.Link link) {
        Blog.i(TAG, "handleNewType" + link);
        String url = link.getUrl();
        int type = link.getType();
        switch (type) {
            case 1: {
                // 图片预览
                if (!TextUtils.isEmpty(url)) {
                    startPreviewPic(url);
                }
                break;
            }
            case 2: {
                // 进入腾讯会议
                enterTrtcMeeting(url);
                break;
            }
            case 3: {
                CalendarScheduleHelper.gotoScheduleDetailByUrl(context,url, "systemCardMsg");
                break;
            }
            case 4: {
                CalendarScheduleHelper.gotoMinutes(context,url);
                break;
            }
            case 5: {
                CalendarScheduleHelper.gotoCalendarHome(context,url);
                break;
            }
            case 8: {
                // 智能秘书
                AINoteHelper.goToAINoteDetail(context, url);
                break;
            }
            case 9: {
                SkipUtils.getInstance().skipToPrivacyActivity(context);
                break;
            }
            default:
                ToastUtils.showToast(context.getString(R.string.please_upgrade_the_client));
                break;
        }
    }
    private void enterTrtcMeeting(String url) {
        Uri uri = Uri.parse(url);
        String tencentMeetingId = uri.getQueryParameter("tencentMeetingId");
        String scheduleId = uri.getQueryParameter("scheduleId");
    }
    /**
     * The file viewer provider is looked up through ARouter by path and then asked to preview the
     * URL with this context.
     */
    private void startPreviewPic(String url) {
        IFileViewerProvider fileViewerProvider = (IFileViewerProvider) ARouter.getInstance()
                .build("/message/file_viewer_provider")
                .navigation();
        fileViewerProvider.previewPic(context, url);
    }
    private void gotoFlutterPage(String url) {
        FlutterManager.gotoFlutterPage(context, url);
    }


    private void goToSendValuesFlowers(){
        ARouter.getInstance()
                .build("/me/values/flowers")
                .navigation(context);
    }

    /**
     * Takes everything after the detail prefix as the record id and parses it to a long. For
     * example prefix plus "42" gives "42" and then the list [42], which is passed with the detail
     * page's title. Any exception is caught and logged, so a bad URL only does nothing.
     */
    private void goToValuesFlowersDetail(String url){
        try {
            int index = url.indexOf(VALUES_FLOWERS_DETAIL_SCHEME);
            if(index != -1){
                int startIndex = index + VALUES_FLOWERS_DETAIL_SCHEME.length();
                String valuesRecordId = url.substring(startIndex);
                ArrayList<Long> valuesRecordIds = new ArrayList<>();
                valuesRecordIds.add(ParseUtil.strParseToLong(valuesRecordId));
                ARouter.getInstance()
                        .build("/me/values/flowers/detail")
                        .withSerializable("extras_values_flowers_record_ids", valuesRecordIds)
                        .withString("extras_values_flowers_title", context.getResources().getString(com.ixtavan.tata.common.R.string.common_values_flowers_detail))
                        .navigation(context);
            }

        }catch (Exception e){
            e.printStackTrace();
            Blog.e(TAG, "goToValuesFlowersDetail failed" + e.getMessage());
        }
    }

    private String formatUrlScheme(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null) {
            return "http://" + url;
        }
        return url;
    }

    private void measureContentTableKeys() {
        // Posting defers the work until after layout, when getWidth returns real sizes. The widest
        // key then becomes every key's width so the values line up; key widths 40, 64 and 52 all
        // become 64. Rows are re-inflated on each bind, so fixed widths never carry over.
        contentTableLayout.post(() -> {
            int maxWidth = 0;
            for (int i = 0; i < contentTableLayout.getChildCount(); i++) {
                TextView key = contentTableLayout.getChildAt(i).findViewById(R.id.item_content_key);
                maxWidth = Math.max(maxWidth, key.getWidth());
            }
            for (int i = 0; i < contentTableLayout.getChildCount(); i++) {
                TextView key = contentTableLayout.getChildAt(i).findViewById(R.id.item_content_key);
                key.setWidth(maxWidth);
            }
        });
    }

    /**
     * Text and fake bold are set before the colour, so an invalid colour string, which makes
     * Color.parseColor throw, still leaves the text shown. The catch also swallows a null Text,
     * which leaves the view unchanged.
     */
    private void setText(TextView textView, SysCardMessageBean.Text text) {
        try {
            textView.setText(text.getText());
            textView.getPaint().setFakeBoldText(text.isBold());
            if (!TextUtils.isEmpty(text.getColor())) {
                textView.setTextColor(Color.parseColor(text.getColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Size comes from the bean, then text and colour via setText. An align of "center" centres
     * both ways, "right" aligns right and centres vertically, and anything else, null included,
     * aligns left and centres vertically.
     */
    private void setTextAndAlign(TextView textView, SysCardMessageBean.Text text) {
        textView.setTextSize(text.getSize());
        setText(textView, text);
        int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        if ("center".equals(text.getAlign())) {
            gravity = Gravity.CENTER;
        } else if ("right".equals(text.getAlign())) {
            gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        }
        textView.setGravity(gravity);
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        // 如果只有1个link，则条目被点击时触发其逻辑
        if (sysCardMessageBean != null && sysCardMessageBean.getLinks() != null && sysCardMessageBean.getLinks().size() == 1 && linkLayout.getChildCount() == 1) {
            // Only when the bean has exactly one link and one row was built; performClick runs the
            // same shared listener as a direct tap on that row.
            linkLayout.getChildAt(0).performClick();
        }
    }

    @Override
    protected int leftBackground() {
        // Zero for both sides, because the card draws no bubble background.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
