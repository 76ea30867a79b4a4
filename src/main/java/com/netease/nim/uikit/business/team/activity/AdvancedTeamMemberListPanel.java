/*
 * Drives a team-member screen: a letter-indexed, swipe-to-delete member list plus a debounced
 * in-team search that swaps the list for a result list or an empty-state view. The host feeds
 * members through updateTeamMember, which merges them, works out the current user's owner/manager
 * rights and rebuilds the grouped dataSource that the list adapter, the bar decoration and the
 * search adapter all share. Which members appear, how they are grouped and whether they can be
 * removed depend on the delegate's list type (LIST, REMOVE_LIST, AIT_LIST, SELECT, ADD_MANAGER)
 * and on the host activity's class. Search results come back through the SearchResultListener
 * callbacks, which toggle visibility between the list, the results and the empty state.
 */
package com.netease.nim.uikit.business.team.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtavan.tata.common.data.vo.MemberSearchInTeamResult;
import com.ixtavan.tata.common.flutter.report.ReportAtHelper;
import com.ixtavan.tata.common.search.Employee;
import com.ixtavan.tata.common.search.SearchResultListener;
import com.ixtavan.tata.common.search.SearchType;
import com.ixtavan.tata.common.user.AuthManager;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.manager.skin.SkinManager;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.KeyBoardUtil;
import com.ixtavan.tata.library.widget.AutoCompleteEditText;
import com.ixtavan.tata.library.widget.recyclerview.OnItemMenuClickListener;
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuBridge;
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuCreator;
import com.ixtavan.tata.library.widget.recyclerview.SwipeMenuItem;
import com.ixtavan.tata.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.TransferTeamActivity;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.ixtavan.tata.message.data.vo.TeamExtension;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.user.UserInfoObserver;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate;
import com.netease.nim.uikit.business.team.adapter.TeamMemberDelegate.TYPE;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItem;
import com.netease.nim.uikit.business.team.adapter.TeamMemberListAdapter.TeamMemberItemTag;
import com.netease.nim.uikit.business.team.adapter.TeamSearchAdapter;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.team.model.SearchRepository;
import com.netease.nim.uikit.business.team.ui.DecorationCallbackImpl;
import com.netease.nim.uikit.business.team.ui.TeamMemberListBarDecoration;
import com.netease.nim.uikit.business.team.viewholder.TeamMemberHolderEventListener;
import com.netease.nim.uikit.common.ui.liv.LetterIndexView;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class AdvancedTeamMemberListPanel implements SearchResultListener<SearchType> {

    /**
     * Log tag used by the Blog calls in this class.
     */
    private static final String TAG = "AdvancedTeamMemberPanel";

    /**
     * Group keys: "*" collects owners and managers, "BOT" robots and "#" everyone else;
     * updateTeamMemberDataSource orders groups by their position in its letters list, so "*" comes
     * first, then "BOT", then "#".
     */
    private final String adminChar = "*";
    private final String defaultChar = "#";
    private final String botChar = "BOT";

    private Activity mActivity;
    private String teamId;
    private String creator = "";
    private boolean isSelfAdmin = false;
    private boolean isSelfManager = false;

    private TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback;
    private final TeamMemberListAdapter.AddMemberCallback addMemberCallback;
    private TeamMemberDelegate tAdapterDelegate;
    private UserInfoObserver userInfoObserver;

    private final TeamMemberHolderEventListener teamMemberHolderEventListener;

    private LetterIndexView idxView;

    private SwipeRecyclerView listview;
    public TeamSearchAdapter teamSearchAdapter;
    public TeamMemberListAdapter adapter;
    public ArrayList<TeamMemberItem> dataSource;
    /**
     * Only read and written through isMemberChange and setMemberChange; nothing in this class sets
     * it by itself.
     */
    private boolean isMemberChange = false; // 群成员是否有所增减
    /**
     * Accounts of every member in allMembers, rebuilt on each addTeamMembers call and used there
     * to skip duplicates when merging without clearing.
     */
    private ArrayList<String> memberAccounts;
    /**
     * Accounts whose member type is Manager; the owner is not included, so managerCount counts
     * managers only.
     */
    private List<String> managerList;
    private List<TeamMember> allMembers;
    private int managerCount = 0;

    private AutoCompleteEditText autoCompleteEditText;
    private View iconDelImageView;

    private final boolean isFromReport;

    public AdvancedTeamMemberListPanel(Activity activity, String teamId, TeamMemberDelegate tAdapterDelegate, TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback, TeamMemberListAdapter.AddMemberCallback addMemberCallback, TeamMemberHolderEventListener teamMemberHolderEventListener, TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback) {
        this(activity, teamId, tAdapterDelegate, removeMemberCallback, addMemberCallback, teamMemberHolderEventListener, isMultiAitCallback, false, false);
    }

    public AdvancedTeamMemberListPanel(Activity activity, String teamId, TeamMemberDelegate tAdapterDelegate, TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback, TeamMemberListAdapter.AddMemberCallback addMemberCallback, TeamMemberHolderEventListener teamMemberHolderEventListener, TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback, boolean isFromReport) {
        this(activity, teamId, tAdapterDelegate, removeMemberCallback, addMemberCallback, teamMemberHolderEventListener, isMultiAitCallback, false, isFromReport);
    }

    /**
     * The order matters: loadTeamInfo sets creator before any member list is built, and initView
     * looks up views with findViewById, so the activity's content view must already be set. The
     * observer registered first only touches adapter when a user-info change arrives, by which
     * time initView has created it.
     */
    public AdvancedTeamMemberListPanel(Activity activity, String teamId, TeamMemberDelegate tAdapterDelegate, TeamMemberListAdapter.RemoveMemberCallback removeMemberCallback, TeamMemberListAdapter.AddMemberCallback addMemberCallback, TeamMemberHolderEventListener teamMemberHolderEventListener, TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback, boolean isSelectAVCallMember, boolean isFromReport) {
        mActivity = activity;
        this.teamId = teamId;
        this.tAdapterDelegate = tAdapterDelegate;
        this.removeMemberCallback = removeMemberCallback;
        this.addMemberCallback = addMemberCallback;
        this.isMultiAitCallback = isMultiAitCallback;
        this.teamMemberHolderEventListener = teamMemberHolderEventListener;
        this.isSelectAVCallMember = isSelectAVCallMember;
        this.isFromReport = isFromReport;
        registerUserInfoChangedObserver(true);
        loadTeamInfo();
        initView();
    }

    /**
     * The same dataSource instance goes to the list adapter, the decoration callback and the
     * search adapter, so later updates must clear and refill it in place rather than assign a new
     * list.
     */
    private void initView() {
        idxView = (LetterIndexView) mActivity.findViewById(R.id.liv_index);
        listview = mActivity.findViewById(R.id.recyclerView);

        dataSource = new ArrayList<>();
        memberAccounts = new ArrayList<>();
        allMembers = new ArrayList<>();
        managerList = new ArrayList<>();

        // The swipe menu creator and click listener are fields initialised at construction, so
        // they exist by the time this runs.
        listview.setSwipeMenuCreator(swipeMenuCreator);
        listview.setOnItemMenuClickListener(mMenuItemClickListener);

        adapter = new TeamMemberListAdapter(mActivity, dataSource, tAdapterDelegate, removeMemberCallback, addMemberCallback, isMultiAitCallback);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(RecyclerView.VERTICAL);
        listview.setLayoutManager(manager);
        listview.setAdapter(adapter);
        TeamMemberListBarDecoration teamMemberListBarDecoration = new TeamMemberListBarDecoration(mActivity, new DecorationCallbackImpl(dataSource));
        listview.addItemDecoration(teamMemberListBarDecoration);
        adapter.setEventListener(teamMemberHolderEventListener);

        SmartRefreshLayout smartRefreshLayout = mActivity.findViewById(R.id.smartRefreshLayout);
        //去除越界弹性滚动效果
        smartRefreshLayout.setEnableOverScrollBounce(false);
        //是开启越界拖动
        smartRefreshLayout.setEnableOverScrollDrag(true);
        //设置拖动的阻尼效果
        smartRefreshLayout.setDragRate(0.8f);
        //设置回弹动画执行耗时
        smartRefreshLayout.setReboundDuration(700);
        //设置是否启用下拉刷新功能
        smartRefreshLayout.setEnableRefresh(false);
        //设置是否启用上拉加载功能
        smartRefreshLayout.setEnableLoadMore(false);

        // search area
        RelativeLayout searchContainerLayout = mActivity.findViewById(R.id.message_team_member_list_search_container);
        // Inflated with a null parent and then added by hand to the search container; the search
        // input, spinner and delete icon live in this inflated view, while the result list and
        // empty-state views come from the activity layout.
        @SuppressLint("InflateParams") View view = View.inflate(mActivity, R.layout.common_search_input, null);
        searchContainerLayout.addView(view);
        autoCompleteEditText = view.findViewById(R.id.searchEditText);
        searchProcessLinearLayout = view.findViewById(R.id.searchProcessLinearLayout);
        iconDelImageView = view.findViewById(R.id.iconDelImageView);
        autoCompleteEditText.setHint("搜索");
        mainSearchRecyclerView = mActivity.findViewById(R.id.mainSearchRecyclerView);
        noSearchResultLinearLayout = mActivity.findViewById(R.id.noSearchResultLinearLayout);
        noSearchImageView = mActivity.findViewById(R.id.noSearchImageView);
        noSearchHintTextView = mActivity.findViewById(R.id.noSearchHintTextView);
        // Search results and the empty state start hidden; the member list shows until a search
        // reports back.
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
        mainSearchRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        teamSearchAdapter = new TeamSearchAdapter(teamId, mActivity, tAdapterDelegate, addMemberCallback, removeMemberCallback, isMultiAitCallback, dataSource);
        mainSearchRecyclerView.setAdapter(teamSearchAdapter);
        teamSearchAdapter.setEventListener(teamMemberHolderEventListener);

        initEditViewSearch();
        initListener();
    }

    /**
     * Each touch listener hides the keyboard and returns false so the touch is not consumed and
     * scrolling and clicks still work.
     */
    private void initListener() {
        listview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });
        mainSearchRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });
        noSearchResultLinearLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
                return false;
            }
        });
        autoCompleteEditText.init();
    }

    private void initEditViewSearch() {
        iconDelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the full member list first, then empties the input.
                Tracker.onClick(v);
                searchKeyIsNull();
                autoCompleteEditText.setText("");
            }
        });
        // Enter only closes the keyboard on key-up and consumes the event; searching is driven by
        // text changes, not by Enter.
        autoCompleteEditText.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                //隐藏键盘
                KeyBoardUtil.INSTANCE.closeKeyBord(autoCompleteEditText, mActivity);
                return true;
            }
            return false;
        });
        // Shows the clear icon only while the input holds text.
        autoCompleteEditText.getAfterTextChangeEvents().subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence charSequence) throws Exception {
                if (!TextUtils.isEmpty(charSequence)) {
                    iconDelImageView.setVisibility(View.VISIBLE);
                } else {
                    iconDelImageView.setVisibility(View.GONE);
                }
            }
        });

        // Search pipeline: waits for 500 ms of no typing, shows the spinner on the main thread,
        // then queries on the io scheduler. switchMap drops a search still in flight when a newer
        // keyword arrives, so only the latest keyword's result reaches the subscriber.
        autoCompleteEditText.getAfterTextChangeEvents()
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<CharSequence, Object>() {
                    @Override
                    public Object apply(CharSequence charSequence) throws Exception {
                        startSearch();
                        return charSequence;
                    }
                })
                .observeOn(Schedulers.io())
                .switchMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        // Screens opened from the report flow search through ReportAtHelper; all
                        // others use the shared SearchRepository.
                        if (isFromReport) {
                            return ReportAtHelper.getInstance().search(o.toString(), teamId);
                        } else {
                            return SearchRepository.Companion.getInstance().memberSearchInTeam(o.toString(), teamId);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Whichever source was used, the emitted item is cast to
                        // MemberSearchInTeamResult; the repository gets this panel as the
                        // SearchResultListener, so results come back through haveResult, noResult
                        // or searchKeyIsNull.
                        MemberSearchInTeamResult bean = (MemberSearchInTeamResult) o;
                        Blog.d("bean:" + bean);
                        SearchRepository.Companion.getInstance().completeMemberSearchInTeam(bean.getKeyWord(), bean, AdvancedTeamMemberListPanel.this);
                        endSearch();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the spinner is still hidden so it does not stay on screen.
                        throwable.printStackTrace();
                        endSearch();
                    }
                });
    }

    /**
     * 开始搜索
     */
    private void startSearch() {
        searchProcessLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 结束搜索
     */
    private void endSearch() {
        searchProcessLinearLayout.setVisibility(View.GONE);
    }

    // 设置右滑菜单
    private SwipeMenuCreator swipeMenuCreator = (leftMenu, rightMenu, viewType) -> {
        // A delete item is added only when the row is not a divider, the list is in plain LIST
        // mode and the current user may remove that member.
        if (checkRemoveMemberPermission(viewType)) {
            SwipeMenuItem sh = new SwipeMenuItem(mActivity)
                    .setBackground(R.drawable.message_action_delete)
                    .setText(R.string.im_delete)
                    .setTextColor(Color.WHITE)
                    .setTextTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                    .setTextSize(16)
                    .setWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.dp_72))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rightMenu.addMenuItem(sh);
        }
    };

    // 设置点击事件
    private OnItemMenuClickListener mMenuItemClickListener = (SwipeMenuBridge menuBridge, int position, View parent) -> {
        // 任意操作必须先关闭菜单
        menuBridge.closeMenu();
        // The removal itself is left to the host's callback, which receives the account of the row
        // at the tapped position.
        if (removeMemberCallback != null) {
            TeamMemberItem item = dataSource.get(position);
            removeMemberCallback.onRemoveMember(item.getUserInfo().getAccount());
        }
    };

    /**
     * Looks up dataSource with the int it receives and needs that index to be within the list.
     */
    private boolean checkRemoveMemberPermission(int position) {
        return dataSource.get(position).getTag().ID != TeamMemberItemTag.DIVIDER.ID && tAdapterDelegate.getListViewType() == TYPE.LIST && updateRemoveStatus(dataSource.get(position));
    }

    /**
     * Decides by the identity string set in initMemberIdentity: nobody may remove themselves, the
     * owner may remove anyone else, and a manager may remove only members tagged "normal".
     */
    private boolean updateRemoveStatus(TeamMemberItem item) {
        if (item.getUserInfo().getAccount().equals(NimUIKit.getAccount())) {
            return false;
        }

        if (isSelfAdmin) {
            return true;
        } else { // normal manager
            return isSelfManager && !"owner".equals(item.getDesc()) && !"admin".equals(item.getDesc());
        }
    }

    /**
     * Returns the default display's height in pixels as reported by Display.getSize.
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(size);

        return size.y;
    }

    /**
     * If the team is not cached yet, creator stays empty until addTeamMembers finds the current
     * user as Owner.
     */
    private void loadTeamInfo() {
        Team team = NimUIKit.getTeamProvider().getTeamById(teamId);
        if (team != null) {
            creator = team.getCreator();
        }
    }

    /**
     * Must be called by the host when it is torn down so the user-info observer is unregistered.
     */
    public void onDestroy() {
        registerUserInfoChangedObserver(false);
    }

    //----------------- 成员信息变化通知 ------------------------

    private void registerUserInfoChangedObserver(boolean register) {
        // The observer is created once and reused so that unregistering passes the same instance
        // that was registered; any user-info change simply redraws the list.
        if (register) {
            if (userInfoObserver == null) {
                userInfoObserver = users -> adapter.notifyDataSetChanged();
            }
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true);
        } else {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false);
        }
    }

    //----------------- set/update data source ------------------------

    // 更新TeamMember数据源(TeamMember的id用户ID)
    public void updateTeamMember(List<TeamMember> members) {
        // Replaces the member set: clear=true drops previous members before merging.
        addTeamMembers(members, true);
    }

    /**
     * 添加成员
     */
    private void addTeamMembers(List<TeamMember> members, boolean clear) {
        // A null or empty list leaves all state, including the displayed list, unchanged.
        if (members == null || members.isEmpty()) {
            return;
        }

        if (clear) {
            allMembers.clear();
            memberAccounts.clear();
        }
        // When nothing is held yet the list is taken whole; otherwise members whose account is
        // already known are skipped, so merging the same member twice adds it once.
        if (allMembers.isEmpty()) {
            allMembers.addAll(members);
        } else {
            for (TeamMember member : members) {
                if (!memberAccounts.contains(member.getAccount())) {
                    allMembers.add(member);
                }
            }
        }
        // Account and manager lists are rebuilt from the merged allMembers so they always match
        // it.
        memberAccounts.clear();
        managerList.clear();
        // gen manager list / self manager/ account list
        for (TeamMember member : allMembers) {
            // manager list
            initManagerList(member);
            // is self owner/admin
            if (member.getAccount().equals(NimUIKit.getAccount())) {
                // The self flags are only ever set to true here; an Owner also becomes creator so
                // initMemberIdentity tags the current user as "owner".
                if (member.getType() == TeamMemberType.Manager) {
                    isSelfManager = true;
                } else if (member.getType() == TeamMemberType.Owner) {
                    isSelfAdmin = true;
                    creator = NimUIKit.getAccount();
                }
            }
            memberAccounts.add(member.getAccount());
        }
        // The display list is rebuilt before the delegate hears about permissions, and
        // managerCount is updated last.
        updateTeamMemberDataSource();

        // 更新自己的权限
        tAdapterDelegate.notifySelfPermissionResult(isSelfAdmin, isSelfManager);
        managerCount = managerList.size();
    }

    /**
     * Returns true when a member should be hidden. For LIST, AIT_LIST, SELECT and ADD_MANAGER it
     * is always false; for REMOVE_LIST it is true only for members the current user cannot remove;
     * for any other list type it is true for every member.
     */
    private boolean updateTeamMemberDataSourceForRemoveList(TeamMember member) {
        return (!canRemovedFromList(member) || tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.REMOVE_LIST)
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.LIST
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.AIT_LIST
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.SELECT
                && tAdapterDelegate.getListViewType() != TeamMemberDelegate.TYPE.ADD_MANAGER;
    }

    /**
     * Same rule as updateRemoveStatus but by member type: self never, owner anyone else, manager
     * only members that are neither Owner nor Manager.
     */
    private boolean canRemovedFromList(TeamMember member) {
        if (member.getAccount().equals(NimUIKit.getAccount())) {
            return false;
        }

        if (isSelfAdmin) {
            return true;
        } else { // normal manager
            return isSelfManager && TeamMemberType.Owner != member.getType()
                    && TeamMemberType.Manager != member.getType();
        }
    }

    /**
     * An account the team provider does not return a member for is treated as not removable.
     */
    private boolean canRemovedFromList(String account) {
        TeamMember m = NimUIKit.getTeamProvider().getTeamMember(teamId, account);
        if (m != null) {
            return canRemovedFromList(m);
        }
        return false;
    }

    private void initManagerList(TeamMember member) {
        if (member.getType() == TeamMemberType.Manager) {
            managerList.add(member.getAccount());
        }
    }

    private boolean isSelectAVCallMember;
    private RecyclerView mainSearchRecyclerView;
    private LinearLayout noSearchResultLinearLayout;
    private ImageView noSearchImageView;
    private TextView noSearchHintTextView;
    private LinearLayout searchProcessLinearLayout;
    private final TeamMemberListAdapter.isMultiAitCallback isMultiAitCallback;

    /**
     * 这里重新生成整个联系人列表
     */
    private void updateTeamMemberDataSource() {
        // With no members the old dataSource and index are kept as they are.
        if (allMembers.size() <= 0) {
            return;
        }

        // 重新构造联系人列表
        List<String> letters = new ArrayList<>(Arrays.asList((adminChar + "," + "A,B,C,D,E,F,G,H,I,J,K,L,M,N,O,P,Q,R,S,T,U,V,W,X,Y,Z" + "," + botChar + "," + defaultChar).split(",")));
        // Groups are ordered by index in letters, e.g. keys "#", "*" and "BOT" iterate as "*",
        // "BOT", "#".
        TreeMap<String, List<TeamMemberItem>> sortedContacts = new TreeMap<>((o1, o2) -> letters.indexOf(o1) - letters.indexOf(o2));
        for (TeamMember member : allMembers) {
            // The user info is cast to SessionListBean, so the user-info provider must return that
            // type.
            SessionListBean userInfo = (SessionListBean) NimUIKitImpl.getUserInfoProvider().getUserInfo(member.getAccount());
            if (filterMembers(userInfo, member)) {
                continue;
            }
            String headChar;
            String showName = TeamHelper.getDisplayNameWithoutMe(member.getTid(), member.getAccount());
            headChar = getNameFirstChar(showName, member, userInfo);
            // The identity string ("owner", "admin" or "normal") is stored on the item and later
            // read by updateRemoveStatus.
            TeamMemberListAdapter.TeamMemberItem memberItem = new TeamMemberListAdapter.TeamMemberItem(TeamMemberListAdapter.TeamMemberItemTag.NORMAL, headChar, teamId, userInfo, initMemberIdentity(member.getAccount()), showName, member);
            List<TeamMemberItem> groupedContacts = sortedContacts.get(headChar);
            if (groupedContacts == null) {
                groupedContacts = new ArrayList<>();
                sortedContacts.put(headChar, groupedContacts);
            }
            groupedContacts.add(memberItem);
        }
        // In single-mention mode this may add an AIT_HEAD entry to the "*" group before the flat
        // list is built.
        addAitAllHeaderData(sortedContacts);

        dataSource.clear();
        // The adapter's index maps each group key to the position of its first row, e.g. a "*"
        // group of 2 and a "#" group of 5 give {"*":0, "#":2}.
        adapter.getIndexes().clear();
        for (Map.Entry<String, List<TeamMemberListAdapter.TeamMemberItem>> entry : sortedContacts.entrySet()) {
            adapter.getIndexes().put(String.valueOf(entry.getKey()), dataSource.size());
            List<TeamMemberItem> memberList = entry.getValue();
            sortListByName(memberList);
            // The "*" group is first sorted by name and then has its owner moved to the front.
            if ("*".equals(entry.getKey())) {
                sortAdminGroup(memberList);
            }
            dataSource.addAll(memberList);
        }
        // The index letters follow the same group order as dataSource, so each letter matches an
        // entry in the adapter's index map.
        String[] indexLetters = new String[sortedContacts.keySet().size()];
        sortedContacts.keySet().toArray(indexLetters);

        adapter.notifyDataSetChanged();
        updateidxView(indexLetters);
    }

    /**
     * 过滤掉不搭调的成员
     */
    private boolean filterMembers(SessionListBean userInfo, TeamMember member) {
        // Returns true to drop a member: no user info, the current user in an @-mention list, a
        // member hidden by the remove-list rule, or a robot on the add-manager, transfer-team or
        // select-member screens.
        if (userInfo == null) {
            Blog.i(TAG, "account:" + member.getAccount() + ",查询到的userInfo为null");
            return true;
        }
        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.AIT_LIST && member.getAccount().equals(NimUIKit.getAccount())) {
            return true;
        }
        if (updateTeamMemberDataSourceForRemoveList(member)) {
            Blog.i(TAG, "account:" + member.getAccount() + ",没有权限删除的群员");
            return true;
        }
        if (userInfo.isRobot() && (mActivity instanceof AdvancedTeamAddManagerActivity || mActivity instanceof TransferTeamActivity || mActivity instanceof SelectTeamMemberActivity)) {
            return true;
        }
        return false;
    }

    /**
     * 群主排在管理员分组的首位
     */
    private void sortAdminGroup(List<TeamMemberListAdapter.TeamMemberItem> datas) {
        // Swaps the last Owner found with position 0 rather than shifting, e.g. [A, B, Owner]
        // becomes [Owner, B, A]; lists of zero or one item are left as they are.
        if (datas != null && datas.size() > 1) {
            int ownerIndex = -1;
            for (int i = 0; i < datas.size(); i++) {
                if (TeamMemberType.Owner == datas.get(i).getMember().getType()) {
                    ownerIndex = i;
                }
            }
            if (ownerIndex != -1) {
                Collections.swap(datas, ownerIndex, 0);
            }
        }
    }

    /**
     * 获得首字母
     */
    private String getNameFirstChar(String showName, TeamMember member, SessionListBean userInfo) {
        // In LIST, REMOVE_LIST and ADD_MANAGER owners and managers go under "*" and others under
        // "#"; every other list type puts everyone under "#". A robot is put under "BOT" in every
        // case.
        String headChar;
        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.LIST || tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.REMOVE_LIST || tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.ADD_MANAGER) {
            headChar = (TeamMemberType.Owner == member.getType() || TeamMemberType.Manager == member.getType()) ? adminChar : defaultChar;
        } else {
            headChar = defaultChar;
        }
        if (userInfo.isRobot()) {
            headChar = botChar;
        }
        return headChar;
    }

    private void sortListByName(List<TeamMemberItem> items) {
        // Uses a Chinese-locale Collator so display names are ordered by that locale's collation
        // rules.
        final Collator instance = Collator.getInstance(Locale.CHINESE);
        // 名字排序
        Collections.sort(items, (o1, o2) -> instance.compare(o1.getShowName(), o2.getShowName()));
    }

    private void addAitAllHeaderData(TreeMap<String, List<TeamMemberItem>> sortedContacts) {
        // Only an @-mention list in single-mention mode gets the "mention all" row; the "*" group
        // is created even when showAitHead returns false, so its letter can appear in the index
        // with no rows under it.
        if (tAdapterDelegate.getListViewType() == TeamMemberDelegate.TYPE.AIT_LIST) {
            if (isMultiAitCallback != null && !isMultiAitCallback.isMultiAit()) {
                List<TeamMemberItem> adminContact = sortedContacts.get(adminChar);
                if (adminContact == null) {
                    adminContact = new ArrayList<>();
                    sortedContacts.put(adminChar, adminContact);
                }
                if (showAitHead()) {
                    // The header item has null user info and member and empty identity and name.
                    adminContact.add(new TeamMemberItem(TeamMemberListAdapter.TeamMemberItemTag.AIT_HEAD, adminChar, teamId, null, "", "", null));
                }
            }
        }
    }

    /**
     * 是否应该展示 aitHead
     */
    private boolean showAitHead() {
        // Report screens never show the mention-all row; the owner or a manager always sees it,
        // and other members see it unless the team extension restricts it, or if no extension is
        // found.
        if (isFromReport) {
            return false;
        }
        if (isSelfManager || isSelfAdmin) {
            return true;
        }
        TeamExtension teamExtension = TeamHelper.getTeamExtension(teamId);
        if (teamExtension == null) {
            Blog.d(TAG, "showAitHead:teamExtension == null.");
            return true;
        }
        return !teamExtension.onlyHostAte();
    }

    /**
     * 更新右侧列表
     */
    private void updateidxView(final String[] indexLetters) {
        // Sets the letters and attaches the index to the list before adjusting its height.
        idxView.setLetters(indexLetters);
        adapter.createLivIndex(listview, idxView, null, null).show();
        // The listener removes itself on first call, so the height is set once per update, after
        // layout.
        idxView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 避免重复监听
                idxView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // 重置右侧高度
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) idxView.getLayoutParams();
                // Each letter gets 14 dp, e.g. three groups make the index 42 dp tall.
                lp.height = indexLetters.length * CommonUtilKt.dp2px(14);// n 个*英文字符的高度
                idxView.requestLayout();
            }
        });
    }

    private String initMemberIdentity(String account) {
        String res;
        // Comparison is against creator, which comes from the team at construction or is set to
        // the current user when that user is Owner.
        if (account.equals(creator)) {
            res = "owner";
        } else if (managerList.contains(account)) {
            res = "admin";
        } else {
            res = "normal";
        }

        return res;
    }

    //----------------- 选择 ------------------------

    // 群成员是否有所增减
    public boolean isMemberChange() {
        return isMemberChange;
    }

    public void setMemberChange(boolean change) {
        this.isMemberChange = change;
    }

    // 是否为分组项
    public boolean isDividerItem(int position) {
        // Compares the tag by identity with the DIVIDER constant.
        return dataSource.get(position).getTag() == TeamMemberListAdapter.TeamMemberItemTag.DIVIDER;
    }

    /**
     * Returns the internal list itself, so callers see later rebuilds.
     */
    public ArrayList<String> getMemberAccounts() {
        return memberAccounts;
    }

    //刷新数据
    public void notifyDataSetChanged() {
        // The search adapter is redrawn too because it shares dataSource.
        adapter.notifyDataSetChanged();
        if (teamSearchAdapter != null) {
            teamSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 全选操作
     *
     * @return 被选中用户的用户名
     */
    public List<String> selectAllTeamMember() {
        List<String> listAccount = new ArrayList<>();
        // With an empty list nothing is marked and an empty result is returned.
        if (dataSource == null || dataSource.size() == 0) {
            Blog.e(TAG, "selectAllTeamMember:params error.");
            return listAccount;
        }
        ArrayList<TeamMemberListAdapter.TeamMemberItem> newDataSource = new ArrayList<>();
        int count = this.dataSource.size();
        for (int i = 0; i < count; i++) {
            TeamMemberListAdapter.TeamMemberItem item = this.dataSource.get(i);
            // Every row, including the current user's, is marked SELECTED, but the current user's
            // account (matched by IM code) is left out of the returned list.
            item.setTag(TeamMemberListAdapter.TeamMemberItemTag.SELECTED);
            newDataSource.add(item);
            String account = item.getUserInfo().getAccount();
            // 过滤掉自己
            if (!AuthManager.getInstance().getCurrentUserInfo().getImCode().equals(account)) {
                listAccount.add(account);
            }
        }
        // The rows are the same objects, so clearing and refilling dataSource keeps the instance
        // the decoration and search adapter hold.
        this.dataSource.clear();
        this.dataSource.addAll(newDataSource);
        this.adapter.notifyDataSetChanged();
        return listAccount;
    }

    /**
     * 取消全选
     */
    public void cancelSelectAllTeamMember() {
        // A list of one row or fewer is left untouched.
        if (dataSource == null || dataSource.size() <= 1) {
            Blog.e(TAG, "cancelSelectAllTeamMember:params error.");
            return;
        }
        ArrayList<TeamMemberListAdapter.TeamMemberItem> newDataSource = new ArrayList<>();
        int count = this.dataSource.size();
        for (int i = 0; i < count; i++) {
            TeamMemberListAdapter.TeamMemberItem item = this.dataSource.get(i);
            String account = item.getUserInfo().getAccount();
            // 过滤掉自己
            if (!AuthManager.getInstance().getCurrentUserInfo().getImCode().equals(account)) {
                item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
            }
            newDataSource.add(item);
        }
        this.dataSource.clear();
        this.dataSource.addAll(newDataSource);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Resets tags on every row except the mention-all header; it does not redraw the list, so the
     * caller must call notifyDataSetChanged.
     */
    public void clearSelectedState() {
        for (TeamMemberItem item : dataSource) {
            if (item.getTag() == TeamMemberListAdapter.TeamMemberItemTag.AIT_HEAD) {
                continue;
            }
            item.setTag(TeamMemberListAdapter.TeamMemberItemTag.NORMAL);
        }
    }

    /**
     * Rebuilds the grouped list from the members already held, e.g. after the list type changes.
     */
    public void resetData() {
        updateTeamMemberDataSource();
    }

    @Override
    public void haveResult(List resultList, CharSequence keyWord) {
        // Search results replace both the member list and its letter index.
        listview.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.VISIBLE);
        noSearchResultLinearLayout.setVisibility(View.GONE);

        //这里处理机器人
        filterRobotAndMyself((List<Employee>) resultList);

        // The result list is filtered in place: in REMOVE_LIST only members the current user can
        // remove stay, in AIT_LIST the current user is dropped, other types keep every result. If
        // filtering leaves nothing, the empty state is shown instead.
        if (tAdapterDelegate.getListViewType() == TYPE.REMOVE_LIST) {
            for (Iterator<Employee> iterator = (Iterator<Employee>) resultList.iterator(); iterator.hasNext(); ) {
                Employee employee = iterator.next();
                if (!canRemovedFromList(employee.getImCode())) {
                    iterator.remove();
                }
            }
            if (resultList.isEmpty()) {
                noResult(keyWord);
            } else {
                teamSearchAdapter.setData(resultList);
            }
        } else if (tAdapterDelegate.getListViewType() == TYPE.AIT_LIST) {
            for (Iterator<Employee> iterator = (Iterator<Employee>) resultList.iterator(); iterator.hasNext(); ) {
                Employee employee = iterator.next();
                if (employee.getImCode().equals(NimUIKit.getAccount())) {
                    iterator.remove();
                }
            }
            if (resultList.isEmpty()) {
                noResult(keyWord);
            } else {
                teamSearchAdapter.setData(resultList);
            }
        } else {
            if (resultList.isEmpty()) {
                noResult(keyWord);
            } else {
                teamSearchAdapter.setData(resultList);
            }
        }
    }

    private void filterRobotAndMyself(List<Employee> resultList) {
        // Only on the add-manager, transfer-team, select-member and exclusive red packet screens:
        // robots are removed, and on the red packet screen the current user, matched by display
        // number, is removed as well.
        if (mActivity instanceof AdvancedTeamAddManagerActivity //添加管理员
                || mActivity instanceof TransferTeamActivity //转让群组
                || mActivity instanceof SelectTeamMemberActivity//选择群成员
                || mActivity instanceof ExclusiveRedPacketTeamMemberActivity //选择群成员
        ) {
            for (Iterator<Employee> iterator = resultList.iterator(); iterator.hasNext(); ) {
                Employee employee = iterator.next();
                if (TextUtils.equals(employee.getMemberType(), Employee.MemberType.Robot.getType())) { //过滤机器人
                    iterator.remove();
                    continue;
                }

                if (mActivity instanceof ExclusiveRedPacketTeamMemberActivity && TextUtils.equals(employee.getDisplayNumber(), AuthManager.getInstance().getCurrentUserInfo().getDisplayNumber())) { //过滤自己
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void noResult(CharSequence keyWord) {
        // Shows the empty state with a dark- or light-skin image and a hint built from the
        // keyword.
        listview.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.VISIBLE);
        if (SkinManager.getInstance().isDarkMode()) {
            noSearchImageView.setImageResource(R.drawable.common_no_search_dark);
        } else {
            noSearchImageView.setImageResource(R.drawable.common_no_search);
        }
        noSearchHintTextView.setText(StringUtils.searchNoResultHtmlShow(keyWord.toString()));
    }

    @Override
    public void searchKeyIsNull() {
        listview.setVisibility(View.VISIBLE);
        idxView.setVisibility(View.VISIBLE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.GONE);
        // With hiding enabled, an empty keyword shows the blank search state instead of the full
        // member list.
        if (needHideTeamMemberData) {
            hideTeamMemberData();
        }
    }

    public void onBackPressed() {
        KeyBoardUtil.INSTANCE.hideKeyBoard(mActivity, autoCompleteEditText);
    }

    /**
     * Number of Manager-type members from the last addTeamMembers call; the owner is not counted.
     */
    public int getTeamManagerCount() {
        return managerCount;
    }

    // 搜索词为空时隐藏成员列表
    private boolean needHideTeamMemberData = false;

    /**
     * Once set it cannot be unset through this class; from then on clearing the search shows
     * hideTeamMemberData's view.
     */
    public void setNeedHideTeamMemberData() {
        needHideTeamMemberData = true;
    }

    /**
     * Reuses the empty-state layout with its own image and an empty hint instead of showing the
     * member list.
     */
    public void hideTeamMemberData() {
        listview.setVisibility(View.GONE);
        idxView.setVisibility(View.GONE);
        mainSearchRecyclerView.setVisibility(View.GONE);
        noSearchResultLinearLayout.setVisibility(View.VISIBLE);
        if (SkinManager.getInstance().isDarkMode()) {
            noSearchImageView.setImageResource(R.drawable.common_search_message_in_session_dark);
        } else {
            noSearchImageView.setImageResource(R.drawable.common_search_message_in_session);
        }
        noSearchHintTextView.setText("");
    }
}
