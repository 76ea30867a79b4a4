/*
 * Drives the member picker screen. It groups the members passed to updateTeamMember under index
 * keys, sorts them by name, shows them with a letter index, and pre-selects members by imCode from
 * the list given to setLastSelectedData. For team sessions it also adds a search box: the input is
 * debounced, sent to InSessionSearchRepository, and the members it returns are matched back to the
 * existing grouped items. The shared dataSource list is held by FilterMemberListAdapter and the
 * decoration callback, so it is cleared and refilled in place. Search results pass those same item
 * objects to the search adapter, so tag changes on them are shared.
 */
package com.netease.nim.uikit.business.search.view;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.KeyBoardUtil;
import com.ixtavan.tata.library.widget.AutoCompleteEditText;
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.tata.message.R;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.business.search.adapter.FilterMemberListAdapter;
import com.netease.nim.uikit.business.search.adapter.FilterMemberSearchAdapter;
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest;
import com.netease.nim.uikit.business.search.data.SessionMemberBean;
import com.netease.nim.uikit.business.search.repo.InSessionSearchRepository;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterMemberListPanel {
    private static final String TAG = "FilterMemberListPanel";

    private AutoCompleteEditText autoCompleteEditText;
    private LinearLayout searchProcessLinearLayout;
    private View iconDelImageView;
    private SwipeRecyclerView memberListView;
    private LetterIndexView idxView;
    private FilterMemberListAdapter.AddMemberCallback addMemberCallback;
    private FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback;
    public FilterMemberListAdapter adapter;

    private RecyclerView mainSearchRecyclerView;
    public FilterMemberSearchAdapter filterMemberSearchAdapter;
    private LinearLayout noSearchResultLinearLayout;
    private TextView noSearchHintTextView;

    /**
     * Key for the group of everyone not placed under a letter or BOT; it is the last entry in the
     * fixed index order.
     */
    private final String defaultChar = "#";
    private final String botChar = "BOT";
    private FilterSessionMemberActivity mActivity;
    private String sessionId;
    /**
     * Collects every batch passed to updateTeamMember, and nothing removes entries, so each
     * rebuild covers all batches received so far.
     */
    private List<SessionMemberBean> memberList = new ArrayList<>();
    public ArrayList<FilterMemberListAdapter.TeamMemberItem> dataSource;
    /**
     * Null until setLastSelectedData is called, and updateTeamMember needs it to be set.
     */
    private List<SessionMemberBean>             lastSelectedMembers;

    public FilterMemberListPanel(FilterSessionMemberActivity activity, String sessionId, int sessionTypeValue, FilterMemberListAdapter.RemoveMemberCallback removeMemberCallback, FilterMemberListAdapter.AddMemberCallback addMemberCallback) {
        mActivity = activity;
        this.sessionId = sessionId;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        initView();

        // Search views, the search adapter and keyboard handling exist only for team sessions. For
        // other sessions autoCompleteEditText and filterMemberSearchAdapter stay null, which is
        // why onBackPressed and notifyDataSetChanged check them for null.
        if (sessionTypeValue == SessionTypeEnum.Team.getValue()) {
            initSearch();
        }
    }

    private void initView() {
        setSmartRefreshLayoutConfig();
        idxView = mActivity.findViewById(R.id.liv_index);
        memberListView = mActivity.findViewById(R.id.recyclerView);
        // Created before the adapter and the decoration so that all three hold the same list
        // object.
        dataSource = new ArrayList<>();
        adapter = new FilterMemberListAdapter(mActivity, dataSource, removeMemberCallback, addMemberCallback);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberListView.setLayoutManager(layoutManager);
        memberListView.setAdapter(adapter);
        memberListView.addItemDecoration(
                new TeamMemberListBarDecoration(mActivity, new FilterMemberDecorationCallbackImpl(dataSource)));
    }

    private void initSearch() {
        RelativeLayout rlContainerSearchView = mActivity.findViewById(R.id.message_team_member_list_search_container);
        // The search input is inflated and added in code, so its child views are looked up on the
        // inflated view, not on the activity.
        View searchTeamInputView = View.inflate(mActivity, R.layout.common_search_input, null);
        rlContainerSearchView.addView(searchTeamInputView);
        autoCompleteEditText = searchTeamInputView.findViewById(R.id.searchEditText);
        searchProcessLinearLayout = searchTeamInputView.findViewById(R.id.searchProcessLinearLayout);
        iconDelImageView = searchTeamInputView.findViewById(R.id.iconDelImageView);
        autoCompleteEditText.setHint(R.string.message_search);
        mainSearchRecyclerView = mActivity.findViewById(R.id.mainSearchRecyclerView);
        noSearchResultLinearLayout = mActivity.findViewById(R.id.noSearchResultLinearLayout);
        noSearchHintTextView = mActivity.findViewById(R.id.noSearchHintTextView);
        // The search list and the empty-result view start hidden, so the grouped member list shows
        // until a search returns.
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
        mainSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        filterMemberSearchAdapter = new FilterMemberSearchAdapter(sessionId, mActivity, addMemberCallback, removeMemberCallback);
        mainSearchRecyclerView.setAdapter(filterMemberSearchAdapter);
        initSearchEditView();
        // Runs last because it attaches listeners to mainSearchRecyclerView and
        // noSearchResultLinearLayout, which are looked up above.
        setKeyBoardConfig();
    }

    private void setKeyBoardConfig() {
        View.OnTouchListener mOnTouchListener = (v, event) -> {
            KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
            // Returning false lets the touch carry on to the view, so scrolling and taps still
            // work while the keyboard closes.
            return false;
        };
        memberListView.setOnTouchListener(mOnTouchListener);
        mainSearchRecyclerView.setOnTouchListener(mOnTouchListener);
        noSearchResultLinearLayout.setOnTouchListener(mOnTouchListener);
    }

    private void initSearchEditView() {
        iconDelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                autoCompleteEditText.setText("");
                // Restores the full list at once instead of waiting for the debounced stream to
                // see the empty text.
                searchKeyIsNull();
            }
        });
        autoCompleteEditText.setOnKeyListener((v, keyCode, event) -> {
            // Enter closes the keyboard on key-up and is consumed there; the search itself is
            // driven only by text changes.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                KeyBoardUtil.INSTANCE.closeKeyBord(autoCompleteEditText, mActivity);
                return true;
            }
            return false;
        });

        // No debounce here, so the clear icon follows each change immediately.
        autoCompleteEditText.getAfterTextChangeEvents().subscribe(charSequence -> {
            if (!TextUtils.isEmpty(charSequence)) {
                iconDelImageView.setVisibility(View.VISIBLE);
            } else {
                iconDelImageView.setVisibility(View.GONE);
            }
        });
        // After 500 ms without further typing the latest text goes on. Empty text restores the
        // grouped list and stops; otherwise the progress view is shown, the query runs on the io
        // scheduler, and the result comes back to the main thread. Typing "an" quickly therefore
        // sends one request, for "an", not a second one for "a".
        autoCompleteEditText.getAfterTextChangeEvents()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<CharSequence>() {
                    @Override
                    public boolean test(CharSequence charSequence) throws Exception {
                        // This runs on the main thread because of the observeOn above, so
                        // searchKeyIsNull can change views here.
                        if (TextUtils.equals(charSequence.toString(), "")) {
                            searchKeyIsNull();
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .map(new Function<CharSequence, CharSequence>() {
                    @Override
                    public CharSequence apply(CharSequence charSequence) throws Exception {
                        // Shows the progress view as a side effect of the map step, after the
                        // switch to the main thread and before the work moves to io.
                        startSearch();
                        return charSequence;
                    }
                })
                .observeOn(Schedulers.io()).switchMap(charSequence -> {

                    GetSessionMemberRequest request = new GetSessionMemberRequest(charSequence.toString(), FilterMemberListPanel.this.sessionId);
                    return InSessionSearchRepository.Companion.getInstance()
                            .getSessionMemberList(request)
                            .onErrorReturnItem(Collections.emptyList());
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(filterMemberBeans -> {

            // If the box was cleared while the request ran, the result is ignored and only the
            // progress view is hidden.
            if (TextUtils.isEmpty(autoCompleteEditText.getText())) {
                endSearch();
                return;
            }
            if (filterMemberBeans.isEmpty()) {
                Editable text = autoCompleteEditText.getText();
                // The hint shows the text currently in the box; if getText returns null, an empty
                // string is used.
                noResult(text != null ? text.toString() : "");
            } else {
                haveResult(filterMemberBeans);
            }
            endSearch();
        }, throwable -> {
            // An error that reaches this handler ends the subscription, and after that text
            // changes no longer start searches.
            endSearch();
            throwable.printStackTrace();
        });

        autoCompleteEditText.init();
    }

    private void setSmartRefreshLayoutConfig() {
        SmartRefreshLayout smartRefreshLayout = mActivity.findViewById(R.id.smartRefreshLayout);
        // Refresh and load-more are both off, so the layout only gives an overscroll drag effect
        // without a bounce.
        smartRefreshLayout.setEnableOverScrollBounce(false);
        smartRefreshLayout.setEnableOverScrollDrag(true);
        smartRefreshLayout.setDragRate(0.8f);
        smartRefreshLayout.setReboundDuration(700);
        smartRefreshLayout.setEnableRefresh(false);
        smartRefreshLayout.setEnableLoadMore(false);
    }

    public void updateTeamMember(List<SessionMemberBean> data) {
        // Appends rather than replaces, so passing the same members twice lists them twice.
        memberList.addAll(data);

        updateTeamMemberDataSource();
    }

    private void updateTeamMemberDataSource() {
        // With no members, the list, the indexes and the index view are left as they were.
        if (memberList.size() <= 0) {
            return;
        }

        // Fixes the order of the groups: A to Z, then BOT, then #.
        String[] groups = "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z,BOT,#".split(",");
        final List<String> indexList = new ArrayList<>(Arrays.asList(groups));

        // Keys are ordered by their position in indexList. A key that is not in the list gets -1
        // and sorts first, and two such keys compare equal and share one entry.
        Map<String, List<FilterMemberListAdapter.TeamMemberItem>> map = new TreeMap<>((o1, o2) -> indexList.indexOf(o1) - indexList.indexOf(o2));
        for (SessionMemberBean user : memberList) {
            // Looks through lastSelectedMembers for this member, so setLastSelectedData must have
            // been called before this point.
            final FilterMemberListAdapter.TeamMemberItemTag isSelectedTag = getIsSelectedTag(user);
            // getNameFirstChar returns "#" for every member, and getGroupChar keeps "#" unchanged,
            // so as written every member ends up in the "#" group.
            String firstChar = getNameFirstChar(user);
            String nameChar = getGroupChar(firstChar, user);
            List<FilterMemberListAdapter.TeamMemberItem> list = map.get(nameChar);
            if (list == null) {
                list = new ArrayList<>();
                map.put(nameChar, list);
            }

            // The group key is stored as the item's start char, which the divider holder and the
            // decoration display.
            FilterMemberListAdapter.TeamMemberItem item = new FilterMemberListAdapter.TeamMemberItem(isSelectedTag, nameChar, sessionId, user);
            list.add(item);
        }

        // Cleared in place because the adapter and the decoration hold this same list.
        dataSource.clear();
        for (Map.Entry<String, List<FilterMemberListAdapter.TeamMemberItem>> entry : map.entrySet()) {
            // Records where each group starts before its members are added. For example, if a
            // 3-item BOT group starts at 0, "#" maps to 3. Keys from earlier rebuilds stay in the
            // map unless the same key is written again.
            adapter.getIndexes().put(String.valueOf(entry.getKey()), dataSource.size());
            List<FilterMemberListAdapter.TeamMemberItem> list = entry.getValue();
            // The name sort runs first. The partition in sortDefaultGroup then keeps that name
            // order within each of its parts.
            sortGroupByName(list);

            if (defaultChar.equals(entry.getKey())) {
                sortDefaultGroup(list);
            }

            dataSource.addAll(list);
        }

        // Only groups that have members become letters in the index, in the same order as the
        // list.
        String[] letters = new String[map.keySet().size()];
        map.keySet().toArray(letters);

        adapter.notifyDataSetChanged();

        updateidxView(letters);
    }

    /**
     * 所有成员都使用默认分组字符
     */
    private String getNameFirstChar(SessionMemberBean user) {
        return defaultChar;
    }

    private String getGroupChar(String groupChar, SessionMemberBean user) {
        // Only a single ASCII letter matches. Anything else, such as "#" or a longer string, goes
        // to "#".
        Pattern pattern = Pattern.compile("[a-zA-Z]");
        Matcher matcher = pattern.matcher(groupChar);
        if (matcher.matches()) {
            //首字母是字母的情况下，如果用户是离职或无效用户
            if (user.getValidFlag() == 0 || UserInfoHelper.isUserResignationByHrStatus(user.getHrStatus())) {
                return defaultChar;
            } else if (7 == user.getMemberType()) {
                return botChar;
            }
        } else {
            return defaultChar;
        }

        return groupChar;
    }

    private FilterMemberListAdapter.TeamMemberItemTag getIsSelectedTag(SessionMemberBean user) {
        FilterMemberListAdapter.TeamMemberItemTag tag = FilterMemberListAdapter.TeamMemberItemTag.NORMAL;
        // Matches on imCode. The loop keeps going after a match, but the tag stays SELECTED; an
        // empty list leaves every member NORMAL.
        for (SessionMemberBean lastSelectedData : lastSelectedMembers) {
            String lastSelectedImCode  = lastSelectedData.getImCode();
            if (lastSelectedImCode.equals(user.getImCode())) {

                tag =FilterMemberListAdapter.TeamMemberItemTag.SELECTED;
            }
        }
        return tag;
    }



    /**
     * 排序默认分组
     */
    private void sortDefaultGroup(List<FilterMemberListAdapter.TeamMemberItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        List<FilterMemberListAdapter.TeamMemberItem> newList = new ArrayList<>();

        List<FilterMemberListAdapter.TeamMemberItem> inTeamList = new ArrayList<>();
        List<FilterMemberListAdapter.TeamMemberItem> normalList = new ArrayList<>();
        List<FilterMemberListAdapter.TeamMemberItem> resignationList = new ArrayList<>();
        // isInTeam is tested first, so a resigned member who is still in the team goes into the
        // first bucket. The result order is in-team members, then the rest, then resigned members.
        for (FilterMemberListAdapter.TeamMemberItem teamMemberItem : list) {
            if (teamMemberItem.getUserInfo().isInTeam()) {
                inTeamList.add(teamMemberItem);
            } else if (teamMemberItem.getUserInfo().isResign()) {
                resignationList.add(teamMemberItem);
            } else {
                normalList.add(teamMemberItem);
            }
        }
        newList.addAll(inTeamList);
        newList.addAll(normalList);
        newList.addAll(resignationList);
        // Rewrites the caller's list in place, because that same list object is what gets appended
        // to dataSource.
        list.clear();
        list.addAll(newList);
    }

    private void sortGroupByName(List<FilterMemberListAdapter.TeamMemberItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Names are compared with the collation rules of the Chinese locale, not by raw UTF-16
        // values.
        final Collator collator = Collator.getInstance(Locale.CHINESE);
        Collections.sort(list, (o1, o2) -> {
            return collator.compare(o1.getUserInfo().getName(), o2.getUserInfo().getName());
        });
    }

    private void updateidxView(final String[] letters) {
        idxView.setLetters(letters);

        adapter.createLivIndex(memberListView, idxView, null, null).show();

        // Runs once, after the next layout, when the layout params are in place; the listener
        // removes itself first. Each letter takes 14 dp, so two groups make the index 28 dp tall.
        idxView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                idxView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) idxView.getLayoutParams();
                params.height = letters.length * CommonUtilKt.dp2px(14f);
                idxView.requestLayout();
            }
        });
    }

    private void startSearch() {
        searchProcessLinearLayout.setVisibility(View.VISIBLE);
    }

    private void endSearch() {
        searchProcessLinearLayout.setVisibility(View.GONE);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();

        if (filterMemberSearchAdapter != null) {
            filterMemberSearchAdapter.notifyDataSetChanged();
        }
    }

    public void haveResult(List<SessionMemberBean> filterMemberBeans) {
        memberListView.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.VISIBLE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
        List<FilterMemberListAdapter.TeamMemberItem> teamMemberItems = new ArrayList<>();
        // Maps results back onto the existing items by imCode. The search list therefore shows the
        // same item objects with their current tags, in dataSource order rather than the server's.
        // A returned member missing from dataSource is left out, and one returned twice appears
        // twice.
        for (FilterMemberListAdapter.TeamMemberItem teamMemberItem : dataSource) {
            for (SessionMemberBean senderBean : filterMemberBeans) {
                if (teamMemberItem.getUserInfo().getImCode().equals(senderBean.getImCode())) {
                    teamMemberItems.add(teamMemberItem);
                }
            }
        }
        filterMemberSearchAdapter.setData(teamMemberItems);
    }

    public void noResult(CharSequence newText) {
        memberListView.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.VISIBLE);
        noSearchHintTextView.setText(StringUtils.searchNoResultHtmlShow(newText.toString()));
    }

    public void searchKeyIsNull() {
        // Restores the grouped list and the index. The search adapter keeps its last data but is
        // hidden.
        memberListView.setVisibility(View.VISIBLE);
        idxView.setVisibility(View.VISIBLE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
    }

    public void onBackPressed() {
        if (autoCompleteEditText != null) {
            KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
        }
    }

    public void setLastSelectedData(List<SessionMemberBean> lastSelectedData) {
        // Stores the reference passed in; it must be set before updateTeamMember builds the items.
        lastSelectedMembers = lastSelectedData;
    }
}
