/*
 * Renders a link-card chat message from the pictures bean in a LinkAttachment, as either an outer
 * web link or an inner service-number or report card. bindContentView reads the bean, fills the
 * shared title, summary and thumbnail through setLinkView, then branches on whether the bean
 * carries a service number IM code. Each branch sets the isOuterLink, isShowLinkText and isPadding
 * fields. Those fields then decide which URL onItemClick opens, whether leftBackground and
 * rightBackground return a bubble, and the margins setPadding puts on contentContainer. The fields
 * change only in bindContentView and inflateContentView, so the click and background methods use
 * the values from the last completed bind.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.TextViewUtils;
import com.bumptech.glide.Glide;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.impl.NimUIKitImpl;

//外部链接以及服务号链接，可以带文字

public class MsgViewHolderLinkWithText extends MsgViewHolderBase {
    /**
     * IM code that marks a report card; setInnerLinkView compares against it to use a fixed icon
     * and name instead of a user lookup.
     */
    private static final String ServiceNumOfReportImCode = "report";
    /**
     * True when the bean's service number IM code is null or empty; onItemClick and
     * setBackgroundNotInSession read it after bindContentView sets it.
     */
    private boolean isOuterLink;
    protected ImageView icon;

    protected TextView summaryTv;

    private View sourceDescParent;
    protected ImageView sourceIcon;
    protected TextView sourceDesc;

    private View linkContainerView;
    protected TextView titleTv;
    private TextView inputTextTV;
    /**
     * Bean of the currently bound attachment; when it is null, bindContentView stops before any
     * view is filled and onItemClick does nothing.
     */
    private ServiceNumMessageBean.PicturesMessageBean picturesMessageBean;
    /**
     * True gives 12dp margins around contentContainer and the common bubble background; false
     * gives zero margins and background id 0.
     */
    protected boolean isPadding = false;
    /**
     * True only on the outer-link branch when the link came from a message or from empty text; it
     * shows the original text row and forces padding.
     */
    boolean isShowLinkText = false;

    public MsgViewHolderLinkWithText(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_link_with_text;
    }

    @Override
    public void inflateContentView() {
        titleTv = view.findViewById(R.id.message_item_link_title);
        summaryTv = view.findViewById(R.id.message_item_link_summary);
        icon = view.findViewById(R.id.message_item_link_icon);
        sourceIcon = view.findViewById(R.id.message_item_link_source_icon);
        sourceDesc = view.findViewById(R.id.message_item_link_source_desc);
        inputTextTV = findViewById(R.id.nim_message_item_text_body);
        linkContainerView = findViewById(R.id.nim_message_item_link_container);
        sourceDescParent = (View) sourceDesc.getParent();
        // Initial rule, reused by the branches: non-thread messages get padding, and thread
        // messages get it only if they have quick-comment data, e.g. a thread message with no
        // quick comments gets false.
        isPadding = (!message.isThread() || MessageHelper.isHasQuickCommentData(message));
    }

    @Override
    public void bindContentView() {
        // The cast assumes this holder is only bound to messages whose attachment is a
        // LinkAttachment.
        LinkAttachment attachment = (LinkAttachment) message.getAttachment();
        picturesMessageBean = attachment.getPicturesMessageBean();
        if (picturesMessageBean == null) {
            return;
        }
        // Runs before the branch so the branch can overwrite only what differs: it replaces the
        // title only when the bean's title is empty, and the summary when the title or summary is
        // empty.
        setLinkView();
        // A null or empty IM code counts as an outer link; any non-empty code takes the inner card
        // path.
        isOuterLink = TextUtils.isEmpty(picturesMessageBean.getServiceNumberImCode());
        if (isOuterLink) {
            setOuterLinkView();
        } else {
            setInnerLinkView();
        }
    }

    private void setLinkView() {
        titleTv.setText(picturesMessageBean.getTitle());
        summaryTv.setText(picturesMessageBean.getSummary());
        // Runs after the plain title is set so the search-highlighted title replaces it; the
        // branches keep it unless the bean's title is empty.
        setCollectionHighLight();
        Glide.with(context)
                .load(picturesMessageBean.getPicUrl())
                .apply(GlideUtils.getLinkIconLoadErrorRequestOptions())
                .into(icon);
        linkContainerView.setBackgroundResource(R.drawable.nim_message_file_item_bg);
    }

    private void setInnerLinkView() {
        //服务号卡片 或 汇报类型链接
        inputTextTV.setVisibility(View.GONE);
        isShowLinkText = false;
        sourceDescParent.setVisibility(View.VISIBLE);
        // Recomputed here because the outer branch can leave true on a recycled holder even for a
        // thread message without quick comments.
        isPadding = (!message.isThread() || MessageHelper.isHasQuickCommentData(message));

        String serviceImCode = picturesMessageBean.getServiceNumberImCode();
        String iconUrl = "";
        String name = "";
        // Report cards get a fixed icon and name; other codes are looked up through the user info
        // provider, whose result is cast to SessionListBean, and an unknown code keeps an empty
        // icon URL with a generic name.
        if (ServiceNumOfReportImCode.equals(serviceImCode)) {
            //汇报
            iconUrl = "https://img.example/1667689647_o8dhmiln.png";
            name = "汇报";
        } else {
            SessionListBean userInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(serviceImCode);
            if (userInfo != null) {
                iconUrl = userInfo.getAvatar();
                name = userInfo.getName();
            } else {
                name = "服务号";
            }
        }

        sourceDesc.setText(name);
        Glide.with(context).load(iconUrl).apply(GlideUtils.getLinkIconLoadErrorRequestOptions()).into(sourceIcon);
        //没有标题时显示链接
        if (TextUtils.isEmpty(picturesMessageBean.getTitle())) {
            titleTv.setText(picturesMessageBean.getPostUrl());
            summaryTv.setText(context.getString(R.string.message_click_to_see_more));
        } else {
            String summary = picturesMessageBean.getSummary();

            if (!TextUtils.isEmpty(summary)) {
                summaryTv.setText(summary);
            } else {
                summaryTv.setText(picturesMessageBean.getPostUrl());
            }
        }
        setPadding(isPadding);
    }

    private void setOuterLinkView() {
        // Decides whether the original link text is shown above the card; the same flag later
        // forces padding on.
        isShowLinkText = (picturesMessageBean.isLinkFromMsg() || picturesMessageBean.isLinkFromEmpty());
        //外部链接 存在跟消息格式一样的 原始文本内容
        if (isShowLinkText) {
            inputTextTV.setVisibility(View.VISIBLE);
        } else {
            inputTextTV.setVisibility(View.GONE);
        }

        sourceDescParent.setVisibility(View.GONE);
        // While the adapter is in multi-select mode auto-linking is switched off; otherwise only
        // emails and phone numbers become links.
        if (getMsgAdapter().getIsMoreSelectPattern()) {
            inputTextTV.setAutoLinkMask(0);
        } else {
            //邮箱和电话号码
            inputTextTV.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        // Set after the auto-link mask because TextView applies the mask when the text is set; a
        // mask set later would not relink this text.
        inputTextTV.setText(picturesMessageBean.getOriginalLink());
        // LinkMovementMethod makes the link spans react to taps; the long-click listener is
        // attached again so the text still opens the message's long-press action.
        inputTextTV.setMovementMethod(LinkMovementMethod.getInstance());
        TextViewUtils.setLinkClick(inputTextTV, TextViewUtils.isSystemNumberText(message));
        inputTextTV.setOnLongClickListener(longClickListener);
        //没有标题时显示链接
        if (TextUtils.isEmpty(picturesMessageBean.getTitle())) {
            titleTv.setText(picturesMessageBean.getOriginalLink());
            summaryTv.setText(context.getString(R.string.message_click_to_see_more));
        } else {
            String summary = picturesMessageBean.getSummary();
            if (!TextUtils.isEmpty(summary)) {
                summaryTv.setText(summary);
            } else {
                summaryTv.setText(picturesMessageBean.getOriginalLink());
            }
        }
        // Visible link text always gets padding, e.g. a thread message without quick comments
        // still gets 12dp margins here, unlike the inner branch.
        if (isShowLinkText) {
            isPadding = true;
            setPadding(isPadding);
        } else {
            isPadding = !message.isThread() || MessageHelper.isHasQuickCommentData(message);
            setPadding(isPadding);
        }
    }

    @Override
    public void onItemClick() {
        // Intercepted clicks stop before any URL is chosen.
        if (isInterceptClickEvent()) {
            return;
        }

        if (picturesMessageBean == null) {
            return;
        }
        String url = "";
        // Outer links open the original link and inner cards open the post URL; an empty URL opens
        // nothing.
        if (isOuterLink) {
            url = picturesMessageBean.getOriginalLink();
        } else {
            url = picturesMessageBean.getPostUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            WebBrowserHelper.openWebBrowser(context, url);
        }
    }

    private void setCollectionHighLight() {
        // Only applies when the adapter asks for a collection highlight; the title comes from the
        // highlighted message's attachment, not the bound one, and a null bean there leaves the
        // plain title.
        if (isNeedHighLightInCollection()) {
            LinkAttachment linkAttachment = (LinkAttachment) getHighLightMsgInCollection().getAttachment();
            ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = linkAttachment.getPicturesMessageBean();
            if (picturesMessageBean == null) {
                return;
            }
            String title = picturesMessageBean.getTitle();
            titleTv.setText(StringUtils.searchResultHtmlShow(title));
        }
    }

    @Override
    protected int leftBackground() {
        // Returning 0 means no bubble drawable; a bubble is used when link text is shown or
        // padding is on.
        if (isShowLinkText || isPadding) {
            return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
        } else {
            return 0;
        }
    }

    @Override
    protected int rightBackground() {
        if (isShowLinkText || isPadding) {
            return NimUIKitImpl.getOptions().getMsgRightCommonBg();
        } else {
            return 0;
        }
    }

    /**
     * Outer links get 16dp padding on every side and inner cards none; the 40dp right margin and
     * card background are applied only when the root already has RelativeLayout params.
     */
    public void setBackgroundNotInSession(ViewGroup root) {
        int padding = 0;
        if (isOuterLink) {
            padding = CommonUtilKt.dp2px(16);
        }
        root.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        if (params != null) {
            params.rightMargin = CommonUtilKt.dp2px(40);
            root.setLayoutParams(params);
            root.setBackgroundResource(R.drawable.nim_message_file_item_bg);
        }
    }

    /**
     * 动态设置contentContainer的边距
     */
    private void setPadding(boolean padding) {
        // Changes the margins on the existing params object without calling setLayoutParams; the
        // cast assumes contentContainer sits in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentContainer.getLayoutParams();
        if (params != null) {
            if (padding) {
                int dp12 = ScreenUtil.dip2px(12f);
                params.setMargins(dp12, dp12, dp12, dp12);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
        }
    }
}
