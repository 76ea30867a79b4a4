/*
 * Shows the settings page for a one-to-one chat whose peer account arrives as the "sessionId"
 * intent extra, and closes itself at once if that extra is absent. Setup runs in a fixed order:
 * first the views are bound, then the three switches are preset from stored session configuration
 * and the peer's avatar and name load asynchronously, and only then are the click and switch
 * listeners attached. Switch changes are pushed to the server through the session helpers, and the
 * do-not-disturb and message-box switches are kept consistent with each other. Taps route to
 * adding members, clearing history after a confirmation, reporting, or the peer's home page.
 */
package com.netease.nim.uikit.business.contact.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.event.CreateTeamEvent;
import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.GlideUtils;
import com.ixtavan.tata.common.view.SwitchButton;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.SessionApiRepository;
import com.ixtavan.tata.message.data.vo.MessageClearRequest;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.SessionConfigHelper;
import com.ixtavan.tata.message.utils.SessionGroupHelper;
import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageListPanelHelper;
import com.netease.nim.uikit.business.team.activity.SearchInSessionOnClickListener;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

@Route(path = "/message/profile")
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Accounts passed to the contact selector under the hasExistTeamAccount key; each add-user tap
	 * refills it with the peer and the current user.
	 */
	private ArrayList<String> hasExistTeamAccount = new ArrayList<>();

	private RoundedImageView ivHead;
	private TextView messageUserProfileInfoHrStatus;
	private TextView tvName;
	private RelativeLayout rlAddUser;
	private SwitchButton sbTopChat;
	private SwitchButton sbDoNotDisturb;
	private SwitchButton sbAddIntoBox;
	private TextView tvClearMessage;
	private TextView messageP2pPReport;

	private RelativeLayout rlHistoryMessage;
	private RelativeLayout rlFile;
	private RelativeLayout rlMedia;
	private RelativeLayout rlLink;


	/**
	 * Peer account read from the "sessionId" extra; every server call and search listener on this
	 * page is keyed by it.
	 */
	private String contactId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before initData runs, because initData writes to the switches and
		// its callback writes to the header views.
		initView();
		// Listeners are attached only after initData, so presetting the switches from stored
		// config does not fire onCheckedChangeListener and resend the same settings to the server.
		if (!initData()) {
			finish();
			return;
		}
		initListener();
	}

	private boolean initData() {
		contactId = getIntent().getStringExtra("sessionId");
		if (contactId == null) {
			return false;
		}
		//根据会话配置初始化开关状态
		sbTopChat.setChecked(SessionConfigHelper.isTop(contactId, SessionTypeEnum.P2P));
		sbDoNotDisturb.setChecked(SessionConfigHelper.isDoNotDisturb(contactId, SessionTypeEnum.P2P));
		sbAddIntoBox.setChecked(SessionGroupHelper.isDrawerGroupSession(contactId));
		// The callback ignores its own arguments and reads the user back from the provider by
		// contactId.
		NimUIKit.getUserInfoProvider().getUserInfoAsync(contactId, (success, result, code) -> {
			UserInfo userInfo= NimUIKit.getUserInfoProvider().getUserInfo(contactId);

			// The callback can arrive after the screen has closed, and Glide refuses to start a
			// load for a destroyed activity, so the header is only updated while the activity is
			// alive.
			if (userInfo!=null&&!isDestroyedCompatible()){
				// The provider's UserInfo is cast to SessionListBean to reach the avatar URL and
				// the name.
				SessionListBean bean= (SessionListBean) userInfo;
				Glide.with(this).load(bean.getAvatar()).apply(GlideUtils.getCommonRequestOptions()).into(ivHead);
				tvName.setText(bean.getName());
			}
			// For a peer flagged as resigned, the status label is shown and the add-member row is
			// hidden.
			if (UserInfoHelper.isUserResignationByAccount(contactId)){
				messageUserProfileInfoHrStatus.setVisibility(View.VISIBLE);
				rlAddUser.setVisibility(View.GONE);
			}
		});
		return true;
	}

	private void initView() {
		ivHead = (RoundedImageView) findViewById(R.id.message_user_profile_info_avator);
		messageUserProfileInfoHrStatus = (TextView) findViewById(R.id.message_user_profile_info_hr_status);
		tvName = (TextView) findViewById(R.id.message_user_profile_info_name);
		rlAddUser = (RelativeLayout) findViewById(R.id.message_user_profile_add_user);
		sbTopChat = (SwitchButton) findViewById(R.id.message_user_profile_switch_top_chat);
		sbDoNotDisturb = (SwitchButton) findViewById(R.id.message_user_profile_switch_message_do_not_disturb);
		sbAddIntoBox = (SwitchButton) findViewById(R.id.message_user_profile_switch_add_into_message_box);
		tvClearMessage = (TextView) findViewById(R.id.message_user_profile_clear_history_message);
		messageP2pPReport = (TextView) findViewById(R.id.message_p2p_report);
	}

	private void initListener() {
		rlAddUser.setOnClickListener(this);
		tvClearMessage.setOnClickListener(this);
		messageP2pPReport.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		setSearchInSessionListener();
		sbAddIntoBox.setOnCheckedChangeListener(onCheckedChangeListener);
		sbTopChat.setOnCheckedChangeListener(onCheckedChangeListener);
		sbDoNotDisturb.setOnCheckedChangeListener(onCheckedChangeListener);
	}

	private void setSearchInSessionListener() {
		// One shared listener serves the search row and the file, media and link shortcuts, all
		// bound to this peer and the P2P session type.
		SearchInSessionOnClickListener onClickListener = new SearchInSessionOnClickListener(contactId, SessionTypeEnum.P2P, this);
		findViewById(R.id.rl_message_search_history).setOnClickListener(onClickListener);
		findViewById(R.id.message_user_profile_history_content_details_file).setOnClickListener(onClickListener);
		findViewById(R.id.message_user_profile_history_content_details_media).setOnClickListener(onClickListener);
		findViewById(R.id.message_user_profile_history_content_details_link).setOnClickListener(onClickListener);
	}

	/**
	 * Shared by all three switches, which it tells apart by view id.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {
		Tracker.onCheckedChanged(buttonView, isChecked);
		// When offline, the switch is flipped back to its previous state and a connection-failure
		// toast is shown, so no setting changes without a server request.
		if (!NetUtil.INSTANCE.isConnected()) {
			buttonView.setChecked(!isChecked);
			ToastUtils.showToast(getString(R.string.common_connect_fail));
			return;
		}
		if (buttonView.getId() == R.id.message_user_profile_switch_top_chat) {
			SessionConfigHelper.doSessionTopServer(contactId, SessionTypeEnum.P2P, buttonView.isChecked());
		} else if (buttonView.getId() == R.id.message_user_profile_switch_message_do_not_disturb) {
			SessionConfigHelper.doSessionNotDisturbServer(contactId, SessionTypeEnum.P2P, sbDoNotDisturb.isChecked());
			// The two switches are linked. Turning do-not-disturb off also turns the message-box
			// switch off, so the pair never ends up with the box on and do-not-disturb off.
			if (!isChecked && sbAddIntoBox.isChecked()) {
				sbAddIntoBox.setCheckedAndStartAnimate(false);
			}
		} else if (buttonView.getId() == R.id.message_user_profile_switch_add_into_message_box) {
			SessionGroupHelper.operateSessionInDrawer(contactId, SessionTypeEnum.P2P, ((SwitchButton) buttonView), mDisposable);
			// This mirrors the rule above: adding the session to the box switches do-not-disturb
			// on if it was off.
			if (isChecked && !sbDoNotDisturb.isChecked()) {
				sbDoNotDisturb.setCheckedAndStartAnimate(true);
			}
		}
	};

	/**
	 * EventBus subscriber that closes this page whenever a CreateTeamEvent is posted.
	 */
	@Subscribe
	public void createTeamChat(CreateTeamEvent event) {
		finish();
	}

	@Override
	protected int getLayout() {
		return R.layout.message_activity_user_profile;
	}

	@Override public String getTitle(Context context) {
		return context.getString(R.string.user_profile_message_detail);
	}

	@Override
	public View getLeftView(Context context) {
		return TitleBarHelper.INSTANCE.createBackView(context);
	}

	/**
	 * Clears the session on the backend (p2p = "1"), then locally, and empties the open chat.
	 */
	private void clearHistory() {
		// Local history is wiped and the open message list is notified only inside the success
		// handler. A failed server call therefore leaves local messages untouched and only shows a
		// failure toast. The current time is sent with the request.
		mDisposable.add(SessionApiRepository.Companion.getInstance()
				.messageClear(new MessageClearRequest("1", contactId, System.currentTimeMillis()))
				.subscribe(o -> {
					NIMClient.getService(MsgService.class).clearChattingHistory(contactId, SessionTypeEnum.P2P);
					MessageListPanelHelper.getInstance().notifyClearMessages(contactId);
				}, e -> ToastUtils.showFailImageToast("操作失败，请稍后重试")));
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// Each branch dispatches on the tapped view's id. The avatar opens the peer's home page.
		if (v.getId() == R.id.message_user_profile_add_user) {
			// The list is cleared first so that repeated taps do not append the two accounts
			// again.
			hasExistTeamAccount.clear();
			hasExistTeamAccount.add(contactId);
			hasExistTeamAccount.add(AuthManager.Companion.getInstance().getCurrentUserInfo().getImCode());
			ARouter.getInstance().build("/contact/select/component")
					.withString("from", "/app/main")
					.withStringArrayList("hasExistTeamAccount", hasExistTeamAccount)
					.navigation(this);
		} else if (v.getId() == R.id.message_user_profile_clear_history_message) {
			// Nothing is cleared until the user confirms the dialog; the confirm action calls
			// clearHistory.
			DialogUtils.showSubmitDialog(this, null, "确定清空聊天记录吗？", "确定", "取消", v1 -> clearHistory(), null);
		} else if (v.getId() == R.id.message_p2p_report) {
			ARouter.getInstance().build("/message/report").navigation(this);
		} else if (v.getId() == R.id.message_user_profile_info_avator) {
			SessionHelper.startHomePage(this, contactId);
		}
	}

}
