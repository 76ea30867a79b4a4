/*
 * Renders a chat message whose attachment holds a list of picture entries, either as a single card
 * with cover, title and summary or as a multi-entry card where the first entry fills the cover and
 * each later entry becomes a row. inflateContentView sorts the entries by display order, then
 * builds or looks up the views and caches them in fields. bindContentView fills those views and
 * stores each entry as a view tag, so it must run after inflateContentView. Clicks read the tag
 * and open the entry's post URL in a browser. Long presses wrap the tagged entry in a new custom
 * message and pass it to the adapter's event listener.
 */
package com.netease.nim.demo.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.utils.WebBrowserHelper;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.extension.LinkAttachment;
import com.netease.nim.demo.session.extension.ServiceNumAttachment;
import com.netease.nim.demo.session.extension.ServiceNumMessageBean;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderServiceNum  extends MsgViewHolderBase  implements View.OnClickListener, View.OnLongClickListener  {
	/**
	 * Sorted in place by display order; index 0 feeds the cover, and index i of 1 or more feeds
	 * child i of subItemContainer.
	 */
	private ArrayList<ServiceNumMessageBean.PicturesMessageBean> messageBeans;
	private boolean isSingle;
	private ImageView serviceNumCover;
	private TextView servieNumTitle;
	private TextView servieNumSummary;
	private LinearLayout subItemContainer;
	private ViewGroup itemLayout;
	/**
	 * When true, views are inflated into contentContainer and the card is 16dp narrower than
	 * screenMin; when false, views already under view are reused and the card is 70dp narrower.
	 * Set it before inflateContentView runs.
	 */
	private boolean needReflateLayout=true;
	public MsgViewHolderServiceNum(BaseMultiItemFetchLoadAdapter adapter) {
		super(adapter);
	}
	public int getServiceNumLayoutId(){
		return R.layout.nim_message_item_service_num;
	}
	public int getServiceNumLayoutsId(){
		return R.layout.nim_message_item_service_nums;
	}

	@Override
	public int getContentResId() {
		// No content layout resource; inflateContentView builds the content itself.
		return 0;
	}
	@Override
	protected boolean isMiddleItem() {
		return true;
	}
	@Override
	protected int leftBackground() {
		return 0;
	}
	@Override
	protected int rightBackground() {
		return 0;
	}
	public void needReflateLayout(boolean needReflateLayout) {
		this.needReflateLayout = needReflateLayout;
	}
	@Override
	public void inflateContentView() {
		contentContainer.removeAllViews();
		ServiceNumAttachment attachment = (ServiceNumAttachment) message.getAttachment();
		ServiceNumMessageBean serviceNumMessageBean = attachment.getServiceNumMessageBean();
		// Reset so that a list from a previously bound message is not shown when this attachment
		// carries no bean.
		messageBeans = null;
		if(serviceNumMessageBean!=null){
			messageBeans =serviceNumMessageBean.getEntryList();
		}
		// With no entries nothing is inflated, and bindContentView returns on the same check.
		if(messageBeans==null || messageBeans.isEmpty()){
			return;
		} 
		isSingle = messageBeans.size()==1;
		// Ascending display order, e.g. orders 3, 1, 2 become 1, 2, 3, so the lowest order lands
		// on the cover.
		Collections.sort(messageBeans, (o1, o2) -> o1.getDisplayOrder()-o2.getDisplayOrder());
		if(needReflateLayout){
			// With a root given, View.inflate attaches the layout to contentContainer and returns
			// that root, so the lookups below search the container.
			View inflate = View.inflate(context, isSingle?getServiceNumLayoutId():getServiceNumLayoutsId(), contentContainer);
			itemLayout = (ViewGroup) inflate.findViewById(R.id.message_item_service_num_item_contaimer);
			serviceNumCover = (ImageView) contentContainer.findViewById(R.id.message_item_service_num_item_cover);
			servieNumTitle = (TextView) contentContainer.findViewById(R.id.message_item_service_num_item_title);
			if(isSingle){
				servieNumSummary = (TextView) contentContainer.findViewById(R.id.message_item_service_num_item_summary);
			}else{
				subItemContainer = (LinearLayout) contentContainer.findViewById(R.id.message_item_service_num_item_layout);
				// placeholder child at index 0; the first entry is shown by the cover
				subItemContainer.addView(new View(context));
				// Starting at 1 after the placeholder keeps each child index equal to its entry
				// index.
				for (int i = 1; i < messageBeans.size(); i++) {
					View item = View.inflate(context, R.layout.nim_message_item_service_nums_item, null);
					subItemContainer.addView(item);
				}
			}
		}else{
			itemLayout = (ViewGroup) view.findViewById(R.id.message_item_service_num_item_contaimer);
			serviceNumCover = (ImageView) view.findViewById(R.id.message_item_service_num_item_cover);
			servieNumTitle = (TextView) view.findViewById(R.id.message_item_service_num_item_title);
			if(isSingle){
				servieNumSummary = (TextView) view.findViewById(R.id.message_item_service_num_item_summary);
			}else{
				subItemContainer = (LinearLayout) view.findViewById(R.id.message_item_service_num_item_layout);
				// Same placeholder as in the inflating branch, keeping child indexes aligned with
				// entry indexes.
				subItemContainer.addView(new View(context));
				for (int i = 1; i < messageBeans.size(); i++) {
					View item = View.inflate(context, R.layout.nim_message_item_service_nums_item, null);
					subItemContainer.addView(item);
				}
			}
		}
	}

	@Override
	public void bindContentView() {
		if(messageBeans==null || messageBeans.isEmpty()){
			return;
		} 
		ServiceNumMessageBean.PicturesMessageBean entryMessageBean = messageBeans.get(0);
		ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
		if(needReflateLayout){ 
			// For example, screenMin 1080px with dip2px(16) at density 3 (48px) gives a width of
			// 1032px.
			layoutParams.width=ScreenUtil.screenMin-ScreenUtil.dip2px(16);
		}else{
			layoutParams.width=ScreenUtil.screenMin-ScreenUtil.dip2px(70);
		}
		// The default cover drawable shows both while loading and when the load fails.
		RequestOptions mMainRequestOptions = new RequestOptions()
				.centerCrop()
				.placeholder(R.drawable.message_service_num_item_cover_default)
				.error(R.drawable.message_service_num_item_cover_default)
				.diskCacheStrategy(DiskCacheStrategy.ALL);
		Glide.with(context).load(entryMessageBean.getPicUrl()).apply(mMainRequestOptions).into(serviceNumCover);
		servieNumTitle.setText(entryMessageBean.getTitle());
		if(isSingle){
			// A single entry makes the whole card clickable, tagged with entry 0.
			if(needReflateLayout){
				contentContainer.setTag(R.id.msg_viewholder_servicenum,messageBeans.get(0) );
				contentContainer.setOnClickListener(this);
			}else{
				itemLayout.setTag(R.id.msg_viewholder_servicenum, messageBeans.get(0));
				itemLayout.setOnClickListener(this);
			}
			if(TextUtils.isEmpty(entryMessageBean.getSummary())){
				servieNumSummary.setVisibility(View.GONE);
			}else{
				servieNumSummary.setText(entryMessageBean.getSummary());
				servieNumSummary.setVisibility(View.VISIBLE);
			}
			serviceNumCover.setTag(R.id.msg_viewholder_servicenum,messageBeans.get(0));
			serviceNumCover.setOnClickListener(this);
			// A long press on the cover is forwarded to the card's own long click and returns
			// false, so it is not reported as consumed.
			serviceNumCover.setOnLongClickListener(view -> {
				if(needReflateLayout){ 
					contentContainer.performLongClick();
				}else{
					itemLayout.performLongClick();
				}
				return false;
			});
		}else{
			// In multi mode the card's tag and click listener are cleared, so only the cover and
			// the rows respond; onClick ignores views without an entry tag.
			if(needReflateLayout){
				contentContainer.setTag(R.id.msg_viewholder_servicenum,null);
				contentContainer.setOnClickListener(null);
			}else{
				itemLayout.setTag(R.id.msg_viewholder_servicenum,null);
				itemLayout.setOnClickListener(null);
			}
			// Each row child i is bound to entry i, with the entry tagged for click and long-click
			// handling.
			for (int i = 1; i < messageBeans.size(); i++) {
				View childAt = subItemContainer.getChildAt(i);
				ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = messageBeans.get(i);
				TextView title = (TextView) childAt.findViewById(R.id.message_item_service_num_item_title);
				ImageView icon = (ImageView) childAt.findViewById(R.id.message_item_service_num_item_icon);
				title.setText(picturesMessageBean.getTitle());
				RequestOptions options = GlideUtils.getImageLoadErrorRequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
				Glide.with(context).load(picturesMessageBean.getPicUrl()).apply(options).into(icon);
				childAt.setTag(R.id.msg_viewholder_servicenum,picturesMessageBean);
				childAt.setOnLongClickListener(this);
				childAt.setOnClickListener(this);
			}
			serviceNumCover.setTag(R.id.msg_viewholder_servicenum,messageBeans.get(0));
			serviceNumCover.setOnClickListener(this);
			serviceNumCover.setOnLongClickListener(this);
		}
	}

	@Override
	protected boolean isShowHeadImage() {
		return false;
	}

	@Override
	protected boolean isShowBubble() {
		return false;
	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		// Views with no entry tag, such as the card in multi mode, do nothing.
		if(view.getTag(R.id.msg_viewholder_servicenum)==null || !(view.getTag(R.id.msg_viewholder_servicenum) instanceof ServiceNumMessageBean.PicturesMessageBean)){
			return;
		}
		// The base class may suppress the click, e.g. while a selection mode is active.
		if(isInterceptClickEvent()){
			return;
		}
		ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = (ServiceNumMessageBean.PicturesMessageBean) view.getTag(R.id.msg_viewholder_servicenum);
		WebBrowserHelper.openWebBrowser(context,picturesMessageBean.getPostUrl());
	}

	@Override
	public boolean onLongClick(View view) {
		if(view.getTag(R.id.msg_viewholder_servicenum)==null || !(view.getTag(R.id.msg_viewholder_servicenum) instanceof ServiceNumMessageBean.PicturesMessageBean)){
			return false;
		}
		// When the base long-click handler reports interception, this handler stops and returns
		// false.
		boolean isIntercept = onItemLongClick();
		if(isIntercept){
			return false;
		}

		if(getMsgAdapter().getEventListener()==null){
			return false;
		}
		ServiceNumMessageBean.PicturesMessageBean picturesMessageBean = (ServiceNumMessageBean.PicturesMessageBean) view.getTag(R.id.msg_viewholder_servicenum);
		LinkAttachment attachment = new LinkAttachment(picturesMessageBean);
		// Builds a P2P message in this message's session and copies the sender, status and
		// direction so it matches the original.
		IMMessage distinctMessage = MessageBuilder.createCustomMessage(message.getSessionId(), SessionTypeEnum.P2P, attachment);
				distinctMessage.setFromAccount(message.getSessionId());
				distinctMessage.setStatus(message.getStatus());
				distinctMessage.setDirect(message.getDirect());
				// Tags the copy with the original server id plus the entry's position, e.g. the
				// third entry of server id S becomes "S_2".
				int distinctIndex = getMessageIndexInServiceNum(picturesMessageBean);
				if(distinctIndex!=-1){ 
					Map distinctLocalExtension = distinctMessage.getLocalExtension();
					if(distinctLocalExtension==null){
						distinctLocalExtension = new HashMap<>();
					}
					distinctLocalExtension.put("MessageServiceIdForCollection",message.getServerId()+"_"+distinctIndex);
					distinctMessage.setLocalExtension(distinctLocalExtension);
				}
		getMsgAdapter().getEventListener().onViewHolderLongClick(view,this.view,distinctMessage);
		// Returns true once the menu is shown, so the long press is reported as consumed.
		return true;
	}
	/**
	 * Returns the entry's position in the sorted list, or -1 when the list is null or does not
	 * contain the entry (matched by equals).
	 */
	private int getMessageIndexInServiceNum(ServiceNumMessageBean.PicturesMessageBean picturesMessageBean) {
		if(messageBeans!=null && messageBeans.contains(picturesMessageBean)){
			return messageBeans.indexOf(picturesMessageBean);
		}
		return -1;
	}
}
