/*
 * Group-chat screen built on MessageFragment: it blocks sending when the user is not a team
 * member, fills the title with the name, member count and a team-type label, and drives a pinned
 * "point" banner above the message list. For normal teams, initData calls queryTeamPoint, which
 * loads the point list in full or by changes, caching it in PointManager. It then reads the user's
 * closed-point time from their member extension, compares it with the point stored in the team's
 * server extension, and showTeamView and queryPointMessages fill the banner. Closing the banner
 * writes the closed time back. All-members teams skip the banner, pull recent messages and send
 * socket enter/exit requests.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.tata.common.event.MessageRevokeEvent;
import com.ixtavan.tata.common.event.PointOrNotEvent;
import com.ixtavan.tata.common.event.WebSocketConnect;
import com.ixtavan.tata.common.socket.SocketApi;
import com.ixtavan.tata.common.utils.ParseUtil;
import com.ixtavan.tata.common.utils.RockUtils;
import com.ixtavan.tata.common.utils.StringUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.FragmentUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.repo.PointApiRepository;
import com.ixtavan.tata.message.data.vo.TeamMemberPointCloseTime;
import com.ixtavan.tata.message.data.vo.TeamPoint;
import com.ixtavan.tata.message.session.PointChanged;
import com.ixtavan.tata.message.session.PointManager;
import com.ixtavan.tata.message.utils.AllMemberTeamHelper;
import com.bytedance.applog.tracker.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.netease.nim.demo.session.extension.EmoticonAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.TeamSecretConfigHelper;
import com.netease.nim.uikit.business.session.module.list.TeamPointView;
import com.netease.nim.uikit.business.session.quickcomment.QuickCommentUtils;
import com.netease.nim.uikit.business.team.activity.AdvancedTeamInfoActivity;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 群聊聊天界面
 */
public class TeamMessageFragment extends MessageFragment {

    private TextView teamMemberCount;
    private TextView teamLabel;
    /**
     * Cached team for this session, loaded on demand in isAllowSendMessage or replaced by setTeam;
     * setTeamMemberCount reads its member count.
     */
    private Team team;
    private TeamPointView messageTeamPointView;
    /**
     * Point shown in the banner, set only by showTeamView once its ids pass the check and cleared
     * by the no-argument setTeamPointViewGone; cancel and revoke events are matched against it,
     * and its time is written as the closed time.
     */
    private TeamPoint currentTeamPoint;
    /**
     * Each field holds the most recent subscription of its query; onDestroy disposes whichever is
     * still active.
     */
    private Disposable queryPointDisposable;
    private Disposable queryChangedPointDisposable;

    /**
     * Set once in initView from sessionId; it decides whether the @ button, point banner and
     * recent-message pull are used and whether socket enter/exit requests are sent.
     */
    private boolean isAllMembersTeam = false;

    /**
     * Loads the team from the provider if none is cached yet, then refuses with a toast when the
     * team is unknown or isMyTeam() is false; otherwise the parent's checks decide.
     */
    @Override
    public boolean isAllowSendMessage(final IMMessage message) {
        if (team == null) {
            team = NimUIKit.getTeamProvider().getTeamById(sessionId);
        }
        if (team == null || !team.isMyTeam()) {
            ToastUtils.showToast(getActivity(), R.string.team_send_message_not_allow);
            return false;
        } else {
            return super.isAllowSendMessage(message);
        }
    }

    @Override
    protected void startDetailActivity() {
        AdvancedTeamInfoActivity.start(getActivity(), sessionId);
    }

    /**
     * Touches tvName and teamMemberCount, so it needs initView to have run first; a null team
     * throws at getName().
     */
    public void setTeam(final Team team) {
        this.team = team;
        tvName.setText(team.getName());
        setTeamMemberCount();
        tvName.requestLayout();
    }

    /**
     * All-members teams never show a count; other teams show it when the secret config allows the
     * number or the user is owner or manager, e.g. 35 members gives "(35)".
     */
    private void setTeamMemberCount() {
        if (MessageHelper.isAllMembersTeam(sessionId)) {
            teamMemberCount.setVisibility(View.GONE);
        } else {
            if (TeamSecretConfigHelper.isTeamNumberVisible() || TeamSecretConfigHelper.isOwnerOrManager()) {
                teamMemberCount.setVisibility(View.VISIBLE);
                teamMemberCount.setText(String.format(Locale.getDefault(), "(%d)", team.getMemberCount()));
            } else {
                teamMemberCount.setVisibility(View.GONE);
            }
        }
    }

    /*
    多选时隐藏团队空间
     */
    private boolean needRestoreTeamPointView = false;

    /**
     * Entering multi-select hides the banner only if it is visible, using INVISIBLE and setting
     * the restore flag; leaving multi-select shows it again only if that flag is still set and the
     * banner has a name and content.
     */
    @Override
    public void setIsMoreSelect(boolean isMoreSelect) {
        super.setIsMoreSelect(isMoreSelect);
        if (isMoreSelect) {
            if (messageTeamPointView != null && messageTeamPointView.getVisibility() == View.VISIBLE) {
                needRestoreTeamPointView = true;
                messageTeamPointView.setVisibility(View.INVISIBLE);
            }
        } else {
            showTeamPointView();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        teamMemberCount = (TextView) rootView.findViewById(R.id.messsage_middle_title_member_count1);
        teamLabel = (TextView) rootView.findViewById(R.id.teamLabel);

        // Computed here, before initData runs, because initData and every later branch read this
        // flag.
        isAllMembersTeam = MessageHelper.isAllMembersTeam(sessionId);
        if (!isAllMembersTeam) {
            //普通群可见@
            rootView.findViewById(R.id.message_rb_at).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.message_rb_at_space).setVisibility(View.VISIBLE);
        }

        messageTeamPointView = rootView.findViewById(R.id.messageTeamPointView);
        // The close button reads the user's member extension first so the closed time can be added
        // to it and written back; the banner hides only once that write succeeds.
        messageTeamPointView.findViewById(R.id.messageTeamPointGone).setOnClickListener(v -> {
            Tracker.onClick(v);
            getTeamMemberExtension(sessionId, NimUIKit.getAccount());
        });
        messageTeamPointView.setOnClickListener(v -> {
            Tracker.onClick(v);
            // Rapid repeated taps are dropped so the point page opens once, and nothing happens
            // when the fragment is detached.
            if (CommonUtilKt.isFastClick()) return;
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            ARouter.getInstance().build("/message/point")
                    .withString("team_id", sessionId)
                    .navigation(activity);
        });
    }

    /**
     * Undoes initData's observer registration, disposes any running point query, then sends the
     * all-members exit request if it applies.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        registerObserver(false);
        if (queryPointDisposable != null && !queryPointDisposable.isDisposed()) {
            queryPointDisposable.dispose();
        }
        if (queryChangedPointDisposable != null && !queryChangedPointDisposable.isDisposed()) {
            queryChangedPointDisposable.dispose();
        }
        // allMemberTeam exit
        exitAllMemberTeam();
    }

    /**
     * The member observer registered here lets membership updates re-trigger point loading through
     * doPointEvent.
     */
    @Override
    protected void initData() {
        super.initData();
        registerObserver(true);
        Blog.d("MessageFragment", "initData sessionId:" + sessionId);
        // Normal teams start point loading and get the external label only when TeamHelper flags
        // them; all-members teams get the red label instead and skip point loading.
        if (!isAllMembersTeam) {
            // team point
            queryTeamPoint(sessionId);
            if (TeamHelper.isExternalTeam(sessionId)) {
                teamLabel.setText(R.string.message_external);
                teamLabel.setTextColor(ContextCompat.getColor(NimUIKit.getContext(), R.color.color_1E90FC));
                teamLabel.setBackground(ContextCompat.getDrawable(NimUIKit.getContext(), R.drawable.message_contact_external_team_type_text_view_bg));
                teamLabel.setVisibility(View.VISIBLE);
            }
        } else {
            // all-member team
            teamLabel.setText(R.string.common_all_members_team);
            teamLabel.setTextColor(ContextCompat.getColor(NimUIKit.getContext(), R.color.color_F5232D));
            teamLabel.setBackground(ContextCompat.getDrawable(NimUIKit.getContext(), R.drawable.message_contact_all_members_team_type_text_view_bg));
            teamLabel.setVisibility(View.VISIBLE);
        }

        if (isAllMembersTeam) {
            fetchAllMemberTeamRecentMessageFromServer();
        }
    }

    /**
     * Runs only when the remote config tag equals "1"; messages are fetched on the io scheduler
     * and passed to the message list on the main thread, while errors are only logged.
     */
    private void fetchAllMemberTeamRecentMessageFromServer() {
        Blog.d("AllMemberTeamHelper", "fetchAllMemberTeamRecentMessageFromServer");
        // RemoteMsg rock控制
        String getRemoteMsgTag = RockUtils.getPullRemoteMsgWhenEnterSessionOfGoTuTeamTag();
        boolean isOpenTag = TextUtils.equals(getRemoteMsgTag, "1");
        if (!isOpenTag) {
            Blog.d("AllMemberTeamHelper", "rock getPullRemoteMsgWhenEnterSessionOfGoTuTeamTag is TAG_CLOSE");
            return;
        }

        AllMemberTeamHelper.getInstance().pullRecentMsgFromServer(sessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imMessages -> {
                    Blog.d("AllMemberTeamHelper", "pullRecentMsgFromServer success " + imMessages.size());
                    messageListPanel.onIncomingMessage(imMessages);
                }, throwable -> {
                    Blog.e("AllMemberTeamHelper", "pullRecentMsgFromServer error " + throwable.getMessage());
                });
    }

    /**
     * Sends the enter request on every resume, so an all-members session re-announces itself each
     * time it comes to the foreground; onDestroy sends the matching exit.
     */
    @Override
    public void onResume() {
        super.onResume();
        enterAllMemberTeam();
    }

    @Override
    protected void inflateTitleLayout(FrameLayout titleContainer) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.message_team_middle_title, titleContainer);
    }

    /**
     * Reads the current member so that existing extension keys are kept when the "point" entry is
     * added; a null member makes the close do nothing, and failures are only logged.
     */
    private void getTeamMemberExtension(String teamId, String account) {
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember teamMember) {
                        Blog.d("MessageFragment", "getTeamMemberExtension onSuccess");
                        if (teamMember != null) {
                            Map<String, Object> teamExtension = teamMember.getExtension();
                            if (teamExtension != null) {
                                saveTeamMemberExtension(teamId, teamExtension);
                            } else {
                                saveTeamMemberExtension(teamId, new HashMap<>());
                            }
                        }
                    }
                    @Override
                    public void onFailed(int code) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onFailed code:" + code);
                    }
                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onException");
                    }
                });
    }

    /**
     * The closed time is the shown point's time as a string, or the current time when no point is
     * set; for a point time of 1000 the "point" key becomes {"closedPointTime":"1000"}, replacing
     * any earlier entry, and queryTeam later compares it with the team's point time.
     */
    private void saveTeamMemberExtension(String teamId, Map<String, Object> teamExtension) {
        JSONObject jsonObject = new JSONObject();
        try {
            //将pointClosedTime
            jsonObject.put("closedPointTime", String.valueOf(currentTeamPoint != null ? currentTeamPoint.getTime() : System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        teamExtension.put("point",jsonObject);
        Blog.d("MessageFragment", "setTeamPointViewGone:" + teamExtension.toString());
        setTeamPointViewGone(teamId, teamExtension);
    }

    /**
     * The cached map is keyed by message client id, plus the special key holding the entry whose
     * update time starts an incremental query. With that key present, a non-null value and fewer
     * than 202 entries, only changes are fetched; e.g. 150 entries triggers an incremental query,
     * while 202 clears every cached map and reloads the full list.
     */
    private void queryTeamPoint(String teamId){
        HashMap<String, PointChanged> hashMap = PointManager.getInstance().getPointMap(teamId);
        Blog.d("MessageFragment", "queryTeamPoint teamId:" + teamId + " query_time_key:" + hashMap.containsKey("time_saved_for_query_time_key"));
        Blog.d("MessageFragment", "queryTeamPoint teamId:" + teamId + hashMap.toString());
        if (hashMap.containsKey("time_saved_for_query_time_key")) {
            PointChanged savedTime = hashMap.get("time_saved_for_query_time_key");
            Blog.d("MessageFragment", "query_time_key hashMap.size():" + hashMap.size());
            // The size includes the special key's own entry, so 201 point entries plus that key
            // already reach 202.
            if (savedTime != null && hashMap.size() < 202) {
                Blog.d("MessageFragment", "hashMap.size< 202 queryChangedPointList");
                queryChangedPointList(teamId, savedTime.getUpdateTime(), hashMap);
            } else {
                Blog.d("MessageFragment", "hashMap.size >= 202 clearPointMap queryPointList");
                PointManager.getInstance().clearPointMap();
                queryPointList(teamId);
            }
        } else {
            Blog.d("MessageFragment", "don't have query_time_key hashMap.size():" + hashMap.size());
            PointManager.getInstance().clearPointMap();
            queryPointList(teamId);
        }
    }

    /**
     * Writes the extension to the server and hides the banner only on success; failures leave the
     * banner and currentTeamPoint unchanged, unlike the no-argument overload.
     */
    private void setTeamPointViewGone(String teamId, Map<String, Object> teamExtension) {
        NIMClient.getService(TeamService.class).updateMyMemberExtension(teamId, teamExtension)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (messageTeamPointView != null) {
                            needRestoreTeamPointView = false;
                            messageTeamPointView.setVisibility(View.GONE);
                        }
                        Blog.d("MessageFragment", "setTeamPointViewGone onSuccess");
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.e("MessageFragment", "setTeamPointViewGone onFailed");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.e("MessageFragment", "setTeamPointViewGone onException");
                    }
                });
    }

    /**
     * 获取teamId对应的team从而计算team的extension
     */
    private void queryTeam(String teamId, long teamMemberClosePointTime) {
        // Only team sessions with a non-empty id go on; otherwise nothing is queried and the
        // banner keeps its state.
        if (sessionType != SessionTypeEnum.Team || TextUtils.isEmpty(teamId)) {
            Blog.e("MessageFragment", "queryTeamExtension params are not right!");
            return;
        }

        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team newTeam, Throwable exception) {
                // Only code 200 is read; the team's server extension is parsed into a map, and if
                // it has no non-null "point" entry the method ends without touching the banner.
                if (code == 200) {
                    String extServer = newTeam.getExtServer();
                    HashMap<String, Object> hashMapServer = StringUtils.getExtension(extServer);
                    if (hashMapServer == null) {
                        return;
                    }
                    if (hashMapServer.containsKey("point")) {
                        Object pointObject = hashMapServer.get("point");
                        if (pointObject != null) {
                            String teamPointJson = pointObject.toString();
                            Gson gson = new Gson();
                            TeamPoint teamPoint = null;
                            try {
                                // A parse failure is logged and leaves teamPoint null, which ends
                                // the method below.
                                teamPoint = gson.fromJson(teamPointJson, TeamPoint.class);
                                Blog.d("MessageFragment", "queryTeamExtension teamPointJson："+teamPointJson);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (teamPoint == null) {
                                return;
                            }
                            long teamPointTime = teamPoint.getTime();
                            Blog.d("MessageFragment", "queryTeamExtension teamPointTime："+teamPointTime+" \nteamMemberClosePointTime"+teamMemberClosePointTime);
                            // The banner shows when the member never closed a point (default
                            // value) and the point time is positive, or when the closed time is
                            // positive and earlier than the point time; e.g. closed 500, point 800
                            // shows it, while closed 800, point 800 hides it.
                            if ((teamMemberClosePointTime == ParseUtil.DEFAULT_LONG_VALUE && teamPointTime > 0) || (teamMemberClosePointTime > 0 && teamMemberClosePointTime < teamPointTime)) {
                                Blog.d("MessageFragment", "FIRST："+(teamMemberClosePointTime == ParseUtil.DEFAULT_LONG_VALUE)+" \nSECOND:" + (teamMemberClosePointTime > 0 && teamMemberClosePointTime < teamPointTime));
                                showTeamView(teamId, teamPoint);
                            } else {
                                setTeamPointViewGone();
                            }
                        }
                    }
                } else {
                    Blog.e("MessageFragment", "queryTeamExtension failed, code=" + code);
                }

                // Any exception is printed whatever the code, after the result has been handled.
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取群成员的extension，从而对Point View的显示进行判断
     */
    private void queryTeamMemberClosePointTime(String teamId) {
        // This is the step between point-list loading and queryTeam; on failure or exception it
        // only logs, so the banner keeps its previous state.
        String account = NimUIKit.getAccount();
        Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamId:" + teamId + " account:" + account);
        NIMClient.getService(TeamService.class).queryTeamMember(teamId, account)
                .setCallback(new RequestCallback<TeamMember>() {
                    @Override
                    public void onSuccess(TeamMember teamMember) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onSuccess");
                        queryTeamMemberClosePointTimeSuccess(teamId, teamMember);
                    }
                    @Override
                    public void onFailed(int code) {
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onFailed code:" + code);
                    }
                    @Override
                    public void onException(Throwable exception) {
                        exception.printStackTrace();
                        Blog.d("MessageFragment", "queryTeamMemberClosePointTime onException");
                    }
                });
    }

    /**
     * A null member ends the chain. A missing extension or a missing "point" key passes the
     * default value to queryTeam, and a parsed entry passes its closedPointTime. An entry that
     * fails to parse ends the chain without calling queryTeam.
     */
    private void queryTeamMemberClosePointTimeSuccess(String teamId, TeamMember teamMember) {
        long teamMemberClosePointTime = ParseUtil.DEFAULT_LONG_VALUE;
        if (teamMember == null) {
            Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamMember == null");
            return;
        }

        Map<String, Object> teamMemberExtension = teamMember.getExtension();
        if (teamMemberExtension == null) {
            Blog.d("MessageFragment", "teamMemberExtension teamMemberExtension == null");
            queryTeam(teamId, teamMemberClosePointTime);
            return;
        }
        try {
            Blog.d("MessageFragment", "teamMemberExtension:" + teamMemberExtension.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (teamMemberExtension.containsKey("point")) {
            String pointValue = String.valueOf(teamMemberExtension.get("point"));
            Blog.d("MessageFragment", "teamMemberExtension.containsKey(pointKey)" + pointValue);
            TeamMemberPointCloseTime closedTime = null;
            try {
                closedTime = new Gson().fromJson(pointValue, TeamMemberPointCloseTime.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (closedTime != null) {
                teamMemberClosePointTime = closedTime.getClosedPointTime();
                Blog.d("MessageFragment", "queryTeamMemberClosePointTime teamMemberClosePointTime:" + teamMemberClosePointTime);
                if (teamMemberClosePointTime == ParseUtil.DEFAULT_LONG_VALUE) {
                    queryTeam(teamId, teamMemberClosePointTime);
                } else {
                    queryTeam(teamId, teamMemberClosePointTime);
                }
            } else {
                Blog.d("MessageFragment", "closedTime == null");
            }
        } else {
            queryTeam(teamId, teamMemberClosePointTime);
        }
    }

    /**
     * Full load: a null response hides the banner. A non-empty list is stored keyed by client id,
     * so a repeated id keeps the later entry, and the first element goes under the special key
     * whose update time drives the next incremental query. An empty list stores nothing and stops,
     * leaving the banner as it was.
     */
    private void queryPointList(String teamId) {
        Blog.d("MessageFragment", "queryPointList teamId:" + teamId);
        queryPointDisposable = PointApiRepository.Companion.getInstance()
                .queryPointList(teamId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(queryPointList -> {
                    if (queryPointList == null) {
                        setTeamPointViewGone();
                        return;
                    }
                    List<PointChanged> allPointList = queryPointList.getPointList();
                    Blog.d("MessageFragment", "queryPointList allPointList:" + allPointList);
                    if (allPointList.size() > 0) {
                        HashMap<String, PointChanged> hashMap = new HashMap<>();
                        for (int i = 0; i < allPointList.size(); i++) {
                            PointChanged pointChanged = allPointList.get(i);
                            if (pointChanged != null) {
                                hashMap.put(pointChanged.getMessageIdClient(), pointChanged);
                            }
                        }
                        hashMap.put("time_saved_for_query_time_key", allPointList.get(0));
                        PointManager.getInstance().setPointMap(teamId, hashMap);
                        queryTeamMemberClosePointTime(teamId);
                    }

                }, throwable -> {
                    Blog.e("MessageFragment", "queryPointList error " + throwable.getMessage());
                });
    }

    /**
     * Applies changes in place to the map read from PointManager: deleted == 1 removes the entry,
     * deleted == 0 adds or replaces it, and other values are ignored. E.g. {A, B} with changes [C
     * deleted 0, A deleted 1] becomes {B, C} with C under the special key. An empty change list
     * keeps the map but still goes on to the member query.
     */
    private void queryChangedPointList(String teamId, Long  updateTime, HashMap<String, PointChanged> hashMap) {
        queryChangedPointDisposable = PointApiRepository.Companion.getInstance()
                .queryChangedPointList(teamId, updateTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(changedPointInfo -> {
                    if (changedPointInfo == null) {
                        return;
                    }
                    List<PointChanged> pointList = changedPointInfo.getPointChangedList();
                    Blog.d("MessageFragment", "queryChangedPointList pointList:" + pointList);
                    if (pointList.size() > 0) {
                        for (int i = 0; i < pointList.size(); i++) {
                            PointChanged pointChanged = pointList.get(i);
                            if (pointChanged != null) {
                                int deleted = pointChanged.getDeleted();
                                String messageClientId = pointChanged.getMessageIdClient();
                                if (deleted == 1) {
                                    hashMap.remove(messageClientId);
                                } else if (deleted == 0) {
                                    hashMap.put(messageClientId, pointChanged);
                                }
                            }
                        }
                        // The first changed entry becomes the new marker, so the next incremental
                        // query starts from its update time.
                        hashMap.put("time_saved_for_query_time_key", pointList.get(0));
                        PointManager.getInstance().setPointMap(teamId, hashMap);
                        queryTeamMemberClosePointTime(teamId);
                    } else {
                        Blog.d("MessageFragment", "queryChangedPointList pointList==0:");
                        queryTeamMemberClosePointTime(teamId);
                    }
                }, throwable -> {
                    Blog.e("MessageFragment", "queryChangedPointList error " + throwable.getMessage());
                });
    }

    /**
     * Client id, server id and creator code must all be non-empty. currentTeamPoint is set before
     * the creator's name is fetched, so cancel and revoke events can match it even if the lookup
     * returns no user and the banner stays unfilled.
     */
    private void showTeamView(String teamId, TeamPoint teamPoint) {
        Blog.d("MessageFragment", "showTeamView:" + teamPoint);

        final String messageClientId = teamPoint.getCId();
        final String messageServerId = String.valueOf(teamPoint.getSId());
        final String pointCreateImCode = teamPoint.getImCode();
        if (TextUtils.isEmpty(messageClientId) || TextUtils.isEmpty(messageServerId) || TextUtils.isEmpty(pointCreateImCode)) {
            Blog.e("MessageFragment", "showTeamView method params are not right!  messageClientId:" + messageClientId + " messageServerId:" + messageServerId + " pointCreateImCode:" + pointCreateImCode);
            return;
        } else {
            currentTeamPoint = teamPoint;
        }
        NimUIKit.getUserInfoProvider().getUserInfo(pointCreateImCode, new SimpleCallback<UserInfo>() {
            @Override
            public void onResult(boolean success, UserInfo user, int code) {
                // The callback can arrive after the fragment is gone, so the view is only updated
                // while FragmentUtil reports the fragment as safe.
                if (!FragmentUtil.isSafeFragment(TeamMessageFragment.this)) {
                    return;
                }
                if (user != null) {
                    String userNickName = user.getName();
                    Blog.d("MessageFragment", "getUserInfo name " + userNickName);
                    queryPointMessages(teamId, teamPoint, messageClientId, userNickName);
                }
            }
        });
    }

    /**
     * The creator's name is shown only when non-empty; the pointed message is then looked up by
     * client id and time. A null result shows the revoked text, a sticker shows its digest text,
     * and any other message is rendered through MoonUtil into the content view, with 0.36F and 0
     * passed through.
     */
    private void queryPointMessages(String teamId, TeamPoint teamPoint, String messageClientId, String userNickName) {
        if (!TextUtils.isEmpty(userNickName)) {
            messageTeamPointView.setNameAndVisible(userNickName);
        }
        SessionTypeEnum sessionTypeEnum = SessionTypeEnum.Team;
        long msgTime = teamPoint.getMsgTime();
        MessageHelper.queryOneMessageFromLocalAndServer(messageClientId, teamId, sessionTypeEnum, msgTime, replyMsg -> {
            if (!FragmentUtil.isSafeFragment(TeamMessageFragment.this)) {
                return;
            }
            Blog.d("MessageFragment", "replyMsg == null " + (replyMsg == null));
            if (null == replyMsg) {
                messageTeamPointView.setContentAndVisible(getString(R.string.this_message_has_been_revoke));
            } else {
                Blog.d("MessageFragment", "replyMsg.getMsgType():" + replyMsg.getMsgType());
                Blog.d("MessageFragment", "replyMsg.getAttachment():" + (replyMsg.getAttachment() instanceof EmoticonAttachment));
                String msgContent = MessageHelper.getMsgDigestInSession(replyMsg);
                if (MessageHelper.isStickerMessage(replyMsg)) {
                    Blog.d("MessageFragment", "msgContent EmoticonAttachment:" + msgContent);
                    messageTeamPointView.setContentAndVisible(msgContent);
                } else {
                    Blog.d("MessageFragment", "msgContent others:" + msgContent);
                    MoonUtil.identifyFaceExpression(requireContext(), messageTeamPointView.findViewById(R.id.messageTeamPointContent), msgContent, 0.36F, 0);
                }
            }
        });
    }

    /**
     * Runs the parent's hide, then clears currentTeamPoint and the restore flag so nothing brings
     * the banner back.
     */
    @Override
    public void hideTeamPointView() {
        super.hideTeamPointView();
        setTeamPointViewGone();
    }

    /**
     * Marks the banner for restoring and shows it again after 2550 ms; onDestroyView removes this
     * pending callback.
     */
    @Override
    public void restoreTeamPointView() {
        super.restoreTeamPointView();
        needRestoreTeamPointView = true;
        getHandler().postDelayed(this::showTeamPointView, 2550L);
    }

    /**
     * Shows only when a restore is pending, the team is not all-members and the banner already has
     * a name and content; the flag is cleared so the restore happens once.
     */
    private void showTeamPointView() {
        if (messageTeamPointView != null && needRestoreTeamPointView && !isAllMembersTeam && messageTeamPointView.hasNameAndContent()) {
            needRestoreTeamPointView = false;
            messageTeamPointView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing currentTeamPoint means later cancel or revoke events no longer match anything;
     * nothing is changed while the view is still null.
     */
    private void setTeamPointViewGone() {
        if (messageTeamPointView != null) {
            currentTeamPoint = null;
            needRestoreTeamPointView = false;
            messageTeamPointView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a thread mode this runs on the posting thread. Any event for this session reloads
     * points, which re-decides visibility through showTeamView. A cancel also hides the banner at
     * once, but only when both the client id and a non-zero server id match the current point.
     */
    @Subscribe
    public void doPointEvent(PointOrNotEvent pointEvent) {
        String teamId = pointEvent.getTeamId();
        Blog.d("MessageFragment", "doPointEvent teamId:" + teamId);
        if (TextUtils.isEmpty(teamId) || MessageHelper.isAllMembersTeam(teamId)) {
            Blog.e("MessageFragment", "PointOrNotEvent event params teamId is not right!");
            return;
        }
        Blog.d("MessageFragment", "doPointEvent event.getPointOrNot():" + pointEvent.getPointOrNot());
        if (sessionId.equals(teamId)) {
            queryTeamPoint(teamId);
            // setPoint 处理在showTeamView中处理了
            // cancelPoint 处理如下
            if (!pointEvent.getPointOrNot()) {
                Blog.d("MessageFragment", "doPointEvent cancelPoint teamId:" + teamId);
                String pointMessageClientId = pointEvent.getPointMessageClientId();
                long pointMessageServerId = pointEvent.getPointMessageServerId();
                if (TextUtils.isEmpty(pointMessageClientId) || pointMessageServerId == 0) {
                    return;
                }
                if (currentTeamPoint == null) {
                    return;
                }
                if (pointMessageClientId.equals(currentTeamPoint.getCId()) && pointMessageServerId == currentTeamPoint.getSId()) {
                    setTeamPointViewGone();
                }
            } else {
                Blog.d("MessageFragment", "doPointEvent setPoint teamId:" + teamId + " sessionId:" + sessionId);
            }
        }
    }

    /**
     * When an update includes the current user's own membership record, it posts a PointOrNotEvent
     * with true and that member's team id, so doPointEvent reloads points for this session but
     * skips its cancel branch; other members are only logged.
     */
    private Observer<List<TeamMember>> teamUpdateObserver = (List<TeamMember> members) -> {
        if (members == null || members.size() <= 0) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            TeamMember teamMember = members.get(i);
            if (teamMember == null) {
                Blog.e("MessageFragment", "teams teamUpdateObserver teamMember==null");
                continue;
            }
            if (teamMember.getAccount().equals(NimUIKit.getAccount())) {
                EventBus.getDefault().post(new PointOrNotEvent(true, teamMember.getTid(), 0L ,""));
            }
            Blog.d("MessageFragment", "teams teamUpdateObserver teamMember.getTid():" + teamMember.getTid());
        }
    };

    /**
     * True registers and false unregisters the same observer instance; initData and onDestroy pair
     * the two calls.
     */
    private void registerObserver(boolean register) {
        NIMClient.getService(TeamServiceObserver.class).observeMemberUpdate(teamUpdateObserver, register);
    }

    /**
     * Runs on the main thread; when the revoked message's uuid equals the current point's client
     * id, the banner content is replaced with the revoked text while the banner is kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setPointViewByRevokeMsg(MessageRevokeEvent revokeEvent){
        if (MessageHelper.isAllMembersTeam(sessionId)) {
            return;
        }
        if (messageTeamPointView != null && null != currentTeamPoint && FragmentUtil.isSafeFragment(this)) {
            String msgUUid = revokeEvent.getUuid();
            if (TextUtils.equals(msgUUid, currentTeamPoint.getCId())) {
                // 团队空间相关消息撤回
                messageTeamPointView.setContentAndVisible(getString(R.string.this_message_has_been_revoke));
            }
        }
    }

    /**
     * Removes every pending handler callback, including the delayed restore from
     * restoreTeamPointView, so it cannot run once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getHandler().removeCallbacksAndMessages(null);
    }

    /**
     * Each connect event re-sends the enter request for an all-members session, as onResume does;
     * normal teams send nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebSocketEvent(WebSocketConnect webSocketConnect) {
        Blog.d("MessageFragment", "onWebSocketEvent: webSocketConnect");
        enterAllMemberTeam();
    }

    private void enterAllMemberTeam() {
        if (isAllMembersTeam) {
            SocketApi.getInstance().sendAllMemberTeamEnterRequest(sessionId);
        }
    }

    /**
     * QuickCommentUtils.hashMap is cleared for every team type; only all-members teams also send
     * the socket exit request.
     */
    private void exitAllMemberTeam() {
        QuickCommentUtils.hashMap.clear();
        if (isAllMembersTeam) {
            SocketApi.getInstance().sendAllMemberTeamExitRequest(sessionId);
        }
    }
}
