/*
 * Lets the user pick members of a team or one-to-one session and returns the picks to the caller
 * as an activity result. A caller starts it through startActivityForResult with the earlier picks.
 * onCreate then reads the extras, builds the member list panel and the horizontal strip of
 * selected avatars seeded with those picks, and loads the member list. Every selection change goes
 * through onAddMember or onRemoveMember, whether it comes from the panel or from tapping an
 * avatar, and these keep the strip, the counts and the confirm button in step. The call order in
 * onCreate matters: findViews needs the panel and selectedMembers from parseIntentData, and
 * setListener needs the adapter that findViews creates.
 */
package com.netease.nim.uikit.business.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.library.base.TitleBarHelper;
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.utils.InjectorUtils;
import com.ixtavan.tata.message.widget.ScrollSpeedLinearLayoutManger;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.demo.DemoCache;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.adapter.FilterMemberRemoveSelectAvatarAdapter;
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.viewmodel.SearchHistoryViewModel;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FilterSessionMemberActivity extends BaseMvvmActivity<SearchHistoryViewModel> implements FilterMemberListAdapter.RemoveMemberCallback, FilterMemberListAdapter.AddMemberCallback {

    /**
     * Serves as the key both for the incoming earlier picks and for the returned result, so the
     * caller reads the result under the same name it passed in.
     */
    public static final String RESULT_SELECTED_MEMBERS = "RESULT_SELECTED_MEMBERS";

    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private int sessionType;
    private String sessionId;


    private FilterMemberListPanel filterMemberListPanel;
    // 已选联系人头像adapter
    public FilterMemberRemoveSelectAvatarAdapter contactSelectedAdapter;
    private RecyclerView contactSelectedRecyclerView;
    private TextView totalSelectCountTextView;
    private TextView selectContentTextView;
    /**
     * Denominator of the confirm label. It stays 0 until requestData fills it, so labels drawn
     * while findViews replays the earlier picks read like "确定(2/0)" for two picks.
     */
    private int sessionMemberCount;
    private List<SessionMemberBean> allMembers;
    private ArrayList<SessionMemberBean> selectedMembers;
    private ScrollSpeedLinearLayoutManger linearLayoutManager;

    @Override
    public ViewModelProvider.Factory getViewModelFactory() {
        return InjectorUtils.INSTANCE.getSearchHistoryViewModelFactory();
    }

    /**
     * lastSelectItems must not be null, because findViews iterates it without a check. Pass an
     * empty list when nothing was picked before.
     */
    public static void startActivityForResult(Activity activity,
                                              String sessionId,
                                              int sessionType,
                                              ArrayList<SessionMemberBean> lastSelectItems,
                                              int requestCode) {

        Intent intent = new Intent();
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TYPE, sessionType);
        intent.putExtra(RESULT_SELECTED_MEMBERS, lastSelectItems);
        intent.setClass(activity, FilterSessionMemberActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Each step depends on the one before it, so this order cannot be changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntentData();
        findViews();
        setListener();
        requestData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void parseIntentData() {
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        sessionType = getIntent().getIntExtra(EXTRA_SESSION_TYPE, 0);
        // The cast relies on the caller having put an ArrayList of SessionMemberBean under this
        // key. The value is null if the extra is absent.
        selectedMembers = (ArrayList<SessionMemberBean>) getIntent().getSerializableExtra(RESULT_SELECTED_MEMBERS);
        // Passes this activity as both the remove and the add callback, so selections made in the
        // panel reach onRemoveMember and onAddMember.
        filterMemberListPanel = new FilterMemberListPanel(this, sessionId, sessionType, this, this);
        filterMemberListPanel.setLastSelectedData(selectedMembers);
    }

    private void findViews() {
        totalSelectCountTextView = findViewById(R.id.totalSelectCountTextView);
        contactSelectedRecyclerView = findViewById(R.id.contact_select_area_grid);
        selectContentTextView = findViewById(R.id.selectContentTextView);
        View bottomRelativeLayout = findViewById(R.id.bottomRelativeLayout);
        bottomRelativeLayout.setVisibility(View.VISIBLE);
        // A horizontal layout makes the selected avatars one scrollable row, and onAddMember
        // scrolls it to the newest avatar.
        linearLayoutManager = new ScrollSpeedLinearLayoutManger(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        contactSelectedRecyclerView.setLayoutManager(linearLayoutManager);

        contactSelectedAdapter = new FilterMemberRemoveSelectAvatarAdapter(this);
        contactSelectedRecyclerView.setAdapter(contactSelectedAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL);
        dividerItemDecoration.setDrawable(getDrawable(R.drawable.message_team_member_list_listview_divider));
        contactSelectedRecyclerView.addItemDecoration(dividerItemDecoration);
        // Replays the earlier picks through onAddMember, so the strip, the "N人" label and the
        // confirm listener are set up exactly as for live picks.
        for (SessionMemberBean temp : selectedMembers) {
            onAddMember(temp);
        }

    }

    private void setListener() {
        // Tapping an avatar in the strip deselects that member in the panel and in the strip
        // together.
        contactSelectedAdapter.setEventListener(new FilterMemberHolderEventListener() {
            @Override
            public void onHeadImageViewClick(SessionMemberBean createSessionModel) {
                // Linear search for the first SELECTED list item whose imCode matches the tapped
                // avatar. That item turns NORMAL, both list adapters refresh, and the avatar is
                // removed. The break limits it to one removal. If no item matches, for example
                // before a team list has loaded, the tap changes nothing.
                for (int i = 0; i < filterMemberListPanel.dataSource.size(); i++) {
                    FilterMemberListAdapter.TeamMemberItem item = filterMemberListPanel.dataSource.get(i);
                    if (item.getTag() == FilterMemberListAdapter.TeamMemberItemTag.SELECTED && createSessionModel.getImCode().equals(item.getUserInfo().getImCode())) {
                        item.setTag(FilterMemberListAdapter.TeamMemberItemTag.NORMAL);
                        filterMemberListPanel.adapter.notifyDataSetChanged();
                        if (filterMemberListPanel.filterMemberSearchAdapter != null) {
                            filterMemberListPanel.filterMemberSearchAdapter.notifyDataSetChanged();
                        }
                        onRemoveMember(createSessionModel);
                        break;
                    }
                }
            }

            @Override
            public void onHolderViewClick(SessionMemberBean createSessionModel) {


            }
        });


    }

    private void requestData() {
        // Team sessions fetch members asynchronously. P2P sessions build the two members locally.
        // For any other session type nothing is loaded and sessionMemberCount stays 0.
        if (sessionType == SessionTypeEnum.Team.getValue()) {
            GetSessionMemberRequest getSessionMemberRequest = new GetSessionMemberRequest("", sessionId);
            Disposable disposable = mViewModel.getSessionMemberList(getSessionMemberRequest).subscribe(allMembers -> {
                this.allMembers = allMembers;
                sessionMemberCount = allMembers.size();
                filterMemberListPanel.updateTeamMember(this.allMembers);
                setMemberCountBottomView();

            }, throwable -> {
                // On failure the error is only printed, so the list stays empty and the count
                // stays 0.
                throwable.printStackTrace();
            });

            // Registered in mDisposable from the base class so the subscription is tracked with
            // the activity's others.
            mDisposable.add(disposable);
        } else if (sessionType == SessionTypeEnum.P2P.getValue()) {
            allMembers = createSessionModel();
            sessionMemberCount = allMembers.size();
            filterMemberListPanel.updateTeamMember(allMembers);
            setMemberCountBottomView();
        }


    }

    /**
     * Builds a two-entry list: the current account first, then the peer named by sessionId, both
     * read from the user info provider and cast to SessionListBean. Both entries get the same
     * constant 0 and 1 arguments.
     */
    private List<SessionMemberBean> createSessionModel() {

        SessionListBean myUserInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(DemoCache.getAccount());
        SessionMemberBean myUser = new SessionMemberBean(myUserInfo.getAvatar(), myUserInfo.getDisplayNumber(),
                myUserInfo.getImCode(), 0, myUserInfo.getName(),
                myUserInfo.getHrStatus(), 1, myUserInfo.getDomain(), myUserInfo.getAvatar(), myUserInfo.getCompanyId(), myUserInfo.getCompanyShortName());

        SessionListBean otherUserInfo = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(sessionId);
        SessionMemberBean otherUser = new SessionMemberBean(otherUserInfo.getAvatar(), otherUserInfo.getDisplayNumber(),
                otherUserInfo.getImCode(), 0, otherUserInfo.getName(),
                otherUserInfo.getHrStatus(), 1, otherUserInfo.getDomain(), otherUserInfo.getAvatar(), otherUserInfo.getCompanyId(), otherUserInfo.getCompanyShortName());
        List<SessionMemberBean> members = new ArrayList<>();
        members.add(myUser);
        members.add(otherUser);
        return members;

    }


    /**
     * Shows "确定(selected/total)" when team numbers are visible or the user is owner or manager,
     * and the plain confirm text otherwise. For example, 3 picks in a 12-member team give
     * "确定(3/12)".
     */
    private void setMemberCountBottomView() {
        if ((TeamSecretConfigHelper.isTeamNumberVisible() ||  TeamSecretConfigHelper.isOwnerOrManager())) {
            totalSelectCountTextView.setText(String.format("确定(%s/%s)", contactSelectedAdapter.getItemCount(), sessionMemberCount));
        } else {
            totalSelectCountTextView.setText(totalSelectCountTextView.getResources().getText(R.string.sure));
        }

        totalSelectCountTextView.setAlpha(1f);
    }

    @Override
    public void onRemoveMember(SessionMemberBean create) {
        contactSelectedAdapter.removeContact(create);
        updateSubmitButton();
    }

    @Override
    public void onAddMember(SessionMemberBean create) {
        contactSelectedAdapter.addContact(create);
        updateSubmitButton();
        // Scrolls to the last position, where the newly added avatar sits.
        contactSelectedRecyclerView.smoothScrollToPosition(contactSelectedAdapter.getItemCount() - 1);
    }

    /**
     * With no picks, both the strip's parent container and the count label are hidden. Otherwise
     * both are shown and the label reads, for example, "2人".
     */
    private void updateSubmitButton() {

        int selectedCount = contactSelectedAdapter.getItemCount();
        View parent = (View) contactSelectedRecyclerView.getParent();
        if (selectedCount == 0) {
            parent.setVisibility(View.GONE);
            selectContentTextView.setVisibility(View.GONE);
        } else {
            parent.setVisibility(View.VISIBLE);
            selectContentTextView.setVisibility(View.VISIBLE);
            selectContentTextView.setText(String.format("%s人", selectedCount));
        }
        totalSelectCountTextView.setAlpha(1f);
        if ((TeamSecretConfigHelper.isTeamNumberVisible() ||  TeamSecretConfigHelper.isOwnerOrManager())) {
            totalSelectCountTextView.setText(String.format("确定(%s/%s)", selectedCount, sessionMemberCount));
        } else {
            totalSelectCountTextView.setText(totalSelectCountTextView.getResources().getText(R.string.sure));
        }
        // The click listener is replaced on every add or remove, so confirm returns the list
        // fetched after the latest change. Until the first add or remove, this class sets no click
        // listener on the confirm view.
        List<SessionMemberBean> tempContacts = contactSelectedAdapter.getSelectedContactItems();
        totalSelectCountTextView.setOnClickListener(v -> {
            Tracker.onClick(v);
            completeFilter((ArrayList<SessionMemberBean>) tempContacts);
        });

    }

    /**
     * Returns RESULT_OK with the list under RESULT_SELECTED_MEMBERS, then closes.
     */
    private void completeFilter(ArrayList<SessionMemberBean> tempContacts) {

        Intent intent = new Intent();
        intent.putExtra(RESULT_SELECTED_MEMBERS, tempContacts);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_filter_contact;
    }

    /**
     * Cancel tells the panel and finishes without setResult, so the caller receives
     * RESULT_CANCELED with no data.
     */
    @Override
    public View getLeftView(Context context) {
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.message_cancel));
        textView.setTextSize(17);
        textView.setTextColor(getResources().getColor(R.color.color_6D6E7B));
        textView.setAlpha(0.8f);
        textView.setOnClickListener(v -> {
            Tracker.onClick(v);
            filterMemberListPanel.onBackPressed();
            finish();

        });
        return textView;
    }

    @Override
    public View getMiddleView(Context context) {
        String title = getResources().getString(R.string.message_select_members);
        return TitleBarHelper.INSTANCE.createMiddleView(title, context);
    }
}
