/*
 * Runs one chat room's enter lifecycle on top of the shared login state machine base. It turns the
 * base's state changes into chat room status events, report calls and the enter caller's
 * callbacks; those changes are connecting, waiting, connected, logged in, logged out and kicked. A
 * connect attempt goes from doConnect, which picks an address from RoomLinkLbs (sometimes only
 * after an asynchronous room token request), to doConnectAfterGetLink, then connectWithLink, then
 * connectLinkClient. loginWithAuth builds and sends the enter request. The volatile closing flag
 * is set by shutdown and checked at every step of that chain, so late callbacks stop early. The
 * lock field guards the link client reference and the count of connects in progress. The caller's
 * success and failure callbacks are stored on RoomLoginInfo; the notify helpers fire them on a
 * posted runnable and then clear them.
 */
package com.netease.nimlib.v2.chatroom.lbs;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.apm.ApmMonitor;
import com.netease.nimlib.biz.request.SessionAckRequest;
import com.netease.nimlib.chatroom.LogoutHelper;
import com.netease.nimlib.chatroom.RoomTokenHelper;
import com.netease.nimlib.chatroom.request.ChatroomLoginRequest;
import com.netease.nimlib.chatroom.request.ChatroomLogoutRequest;
import com.netease.nimlib.chatroom.response.KickedNotice;
import com.netease.nimlib.chatroom.response.LoginResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.trace.NetTraceManager;
import com.netease.nimlib.network.NetworkMonitor;
import com.netease.nimlib.network.NetworkUtils;
import com.netease.nimlib.ntp.NtpClient;
import com.netease.nimlib.push.net.LinkClient;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.notification.NotificationPacket;
import com.netease.nimlib.report.ReportHelper;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.constant.ReportErrorType;
import com.netease.nimlib.report.constant.ReportStatus;
import com.netease.nimlib.report.model.LbsEvent;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginAuthType;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomKickedReason;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomStatus;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomLoginOption;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomEnterParams;
import com.netease.nimlib.sdk.v2.chatroom.result.V2NIMChatroomEnterResult;
import com.netease.nimlib.thread.ThreadUtils;
import com.netease.nimlib.v2.chatroom.ChatroomProxy;
import com.netease.nimlib.v2.chatroom.model.ChatroomEnterInfo;
import com.netease.nimlib.v2.chatroom.model.ChatroomKickedInfo;
import com.netease.nimlib.v2.chatroom.notify.ChatroomNotificationCenter;
import com.netease.nimlib.v2.chatroom.session.ChatroomSessionManager;
import com.netease.nimlib.v2.error.V2ErrorImpl;
import com.netease.nimlib.v2.login.State;
import com.netease.nimlib.v2.login.machine.StateMachineBase;
import com.netease.nimlib.v2.login.machine.event.Outcome;
import com.netease.nimlib.v2.login.machine.event.Trigger;
import com.netease.nimlib.v2.login.machine.state.ConnectedState;
import com.netease.nimlib.v2.login.machine.state.ConnectingState;
import com.netease.nimlib.v2.login.machine.state.LoggedInState;
import com.netease.nimlib.v2.login.machine.state.LoginPendingState;
import com.netease.nimlib.v2.login.machine.state.StateChange;
import com.netease.nimlib.v2.login.machine.state.WaitingState;
import com.netease.nimlib.v2.login.util.NetErrorUtils;

/**
 * Bound to RoomLoginInfo, so every getLoginInfo result below is cast to it. Each room id sent in
 * notifications comes from the final chatroomProxy.
 */
public class ChatroomLoginStateMachine extends StateMachineBase<RoomLoginInfo> {
    /**
     * Supplies the room id for notifications. It also carries outgoing requests through
     * sendRequest and locally built failure responses through handleResponse.
     */
    private final ChatroomProxy chatroomProxy;
    /**
     * Created on the first login trigger that passes the base preprocessing, then kept. While it
     * is null, doConnect fails with an internal error code and getLinkAddressCount uses the base
     * count.
     */
    private RoomLinkLbs linkLbs;
    /**
     * Set when the logged-in state is entered with a LoginResponse. updateLoginState clears it on
     * any update where loggedIn is false.
     */
    private LoginResponse loginResponse;
    /**
     * Volatile so the room token callback and the connect finally block see shutdown without
     * taking the lock. This class sets it to true in shutdown and never resets it.
     */
    private volatile boolean closing = false;
    /**
     * Guards reads of linkClient and changes to inFlightConnectCount. The blocking connect call
     * itself runs outside this lock.
     */
    private final Object lock = new Object();
    /**
     * Number of connectLinkClient calls currently inside linkClient.connect. It is raised and
     * lowered under lock and read only for the shutdown log line.
     */
    private int inFlightConnectCount = 0;

    @Override
    public boolean isMainStateMachine() {
        return false;
    }

    @Override
    public int getMaxAutoRetryCount() {
        return -1;
    }

    /**
     * Null unless the last state update left the machine logged in; see updateLoginState.
     */
    public LoginResponse getLoginResponse() {
        return this.loginResponse;
    }

    public ChatroomLoginStateMachine(Context context, ChatroomProxy chatroomProxy, StateMachineBase.Config<RoomLoginInfo> config) {
        super(context, config);
        this.chatroomProxy = chatroomProxy;
    }

    @Override
    protected Object getProxy() {
        return this.chatroomProxy;
    }

    @Override
    public State createState(State.Params loginStateParams) {
        return new ChatroomLoginState(loginStateParams);
    }

    @Override
    public void shutdown() {
        this.closing = true;
        LinkClient linkClient;
        int inFlightCount;
        synchronized (this.lock) {
            linkClient = this.linkClient;
            inFlightCount = this.inFlightConnectCount;
        }
        super.shutdown();
        if (linkClient != null) {
            linkClient.close();
        }
        NimLog.d("V2ChatroomLoginStateMachine", "shutdown, inFlightConnectCount=" + inFlightCount);
        // Read once into a local so the null check and the shutdown call use the same reference.
        RoomLinkLbs rl = this.linkLbs;
        if (rl != null) {
            rl.shutdown();
        }
    }

    @Override
    protected void onTransition(StateChange from, StateChange to, Trigger trigger) {
        ApmMonitor.getInstance().onLoginStateChanged();
    }

    @Override
    protected boolean preprocessLoginEvent(LoggedInState<RoomLoginInfo> from, RoomLoginInfo eventLoginInfo) {
        NimLog.d("V2ChatroomLoginStateMachine", "preprocessLoginEvent V2LoginStateLoggedIn: " + this.getLoginInfo() + " " + eventLoginInfo);
        if (from.getResponse() instanceof LoginResponse) {
            if (eventLoginInfo.getSuccessCallback() != null) {
                V2NIMChatroomEnterResult loginResult = ((LoginResponse) from.getResponse()).getEnterInfo();
                invokeSuccessCallback(eventLoginInfo.getSuccessCallback(), loginResult);
            }
        } else {
            NimLog.e("V2ChatroomLoginStateMachine", "onLoginCalledWhenLoggedIn but getLoginResponse: " + from.getResponse());
            return false;
        }
        return true;
    }

    @Override
    protected void resetLoginFlag(RoomLoginInfo loginInfo) {
        loginFlag = false;
    }

    @Override
    protected synchronized void updateLoginState(boolean loggedIn, boolean changed, Integer code) {
        super.updateLoginState(loggedIn, changed, code);
        if (!loggedIn) {
            this.loginResponse = null;
        }
    }

    @Override
    protected boolean preprocessLoginTrigger(Trigger.Login event) {
        boolean preProcessed = super.preprocessLoginTrigger(event);
        if (preProcessed && this.linkLbs == null) {
            RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
            if (loginInfo == null) {
                NimLog.e("V2ChatroomLoginStateMachine", "preprocessLoginEvent true but loginInfo == null");
            } else {
                this.linkLbs = new RoomLinkLbs(loginInfo, this.chatroomProxy.getRoomId());
            }
        }
        // A user-triggered login to a non-fixed link clears provider links held from earlier
        // attempts. Automatic retries and fixed-link logins keep them.
        if (event.isUserTriggered() && !event.isFixedLink()) {
            RoomLinkLbs rl = this.linkLbs;
            if (rl != null) {
                rl.clearProviderLinks();
            }
        }
        return preProcessed;
    }

    @Override
    protected int getLinkAddressCount() {
        // With linkLbs present the count is links minus one plus extra retries. For example, 3
        // links and 2 extra retries give 3 - 1 + 2 = 4.
        int addressCount = this.linkLbs != null ?
                this.linkLbs.getLinkCount() - 1 + this.linkLbs.getExtraRetryCount() :
                super.getLinkAddressCount();
        return addressCount;
    }

    @Override
    public void onEnterConnecting(StateChange from,
                                  Trigger trigger,
                                  ConnectingState to) {
        // Base work runs first, then listeners get the CONNECTING status for this room.
        super.onEnterConnecting(from, trigger, to);
        ChatroomNotificationCenter
                .onChatroomStatus(chatroomProxy.getRoomId(),
                        V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_CONNECTING,
                        null);
    }

    @Override
    public void onEnterLoginPending(StateChange from,
                                    Trigger trigger,
                                    LoginPendingState to) {
        // Only delegates. No chat room status is sent for login-pending.
        super.onEnterLoginPending(from, trigger, to);
    }

    @Override
    public void onEnterWaiting(StateChange from,
                               Trigger trigger,
                               WaitingState to) {
        // The WAITING status is sent after the base has entered the waiting state.
        super.onEnterWaiting(from, trigger, to);
        ChatroomNotificationCenter
                .onChatroomStatus(chatroomProxy.getRoomId(),
                        V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_WAITING,
                        null);
    }

    @Override
    public void onEnterConnected(StateChange from,
                                 Trigger trigger,
                                 ConnectedState to) {
        // Listeners see CONNECTED and then, right after, ENTERING. The connection is up and room
        // entry has not finished yet.
        super.onEnterConnected(from, trigger, to);
        ChatroomNotificationCenter
                .onChatroomStatus(chatroomProxy.getRoomId(),
                        V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_CONNECTED,
                        null);
        ChatroomNotificationCenter
                .onChatroomStatus(chatroomProxy.getRoomId(),
                        V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_ENTERING,
                        null);
    }

    @Override
    public void onEnterLoggedIn(StateChange from,
                                Trigger trigger,
                                LoggedInState to) {
        // The base runs first. Everything else below happens only when the stored response is a
        // LoginResponse, except the NTP sync at the end, which runs either way.
        super.onEnterLoggedIn(from, trigger, to);

        if (to.getResponse() instanceof LoginResponse) {
            LoginResponse loginResponse = (LoginResponse) to.getResponse();
            this.loginResponse = loginResponse;
            ChatroomEnterInfo enterInfo = loginResponse.getEnterInfo();
            // The entered event fires only for a login that is not a reconnect. A reconnect still
            // gets the ENTERED status below.
            if ((to.isFromLogin()) && !to.isReconnect()) {
                ChatroomNotificationCenter.onChatroomEntered(this.chatroomProxy.getRoomId());
            }
            ChatroomNotificationCenter
                    .onChatroomStatus(this.chatroomProxy.getRoomId(),
                            V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_ENTERED,
                            null);

            // Both success reports use the room id from the server's enter info, not from
            // RoomLoginInfo.
            ReportManager.getInstance().reportLinkResult(enterInfo.getChatroom().getRoomId(),
                    V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), to.getLinkAddress(), "", true);

            ReportManager.getInstance().reportLoginResult(enterInfo.getChatroom().getRoomId(),
                    V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());

            // The notification packet may be absent. The session manager is told about entering
            // only when one came back.
            NotificationPacket packet = loginResponse.getNotificationPacket();
            if (packet != null) {
                ChatroomSessionManager.getInstance().onEnter(chatroomProxy, packet);
            }

            // Marks the link as good and posts the caller's success callback, which is then
            // cleared.
            notifySuccess(enterInfo);
        }
        NtpClient.sync(true);
    }

    @Override
    protected void onKicked(Outcome.Kicked event) {
        // Only a KickedNotice produces the kicked event and the EXITED status. Its reason code is
        // mapped through typeOfValue and sent with the notice's extension.
        super.onKicked(event);
        if (event.getNotice() instanceof KickedNotice) {
            KickedNotice kickedNotice = (KickedNotice) event.getNotice();
            V2NIMChatroomKickedReason reason = V2NIMChatroomKickedReason.typeOfValue(kickedNotice.getReason());
            ChatroomNotificationCenter
                    .onChatroomKicked(chatroomProxy.getRoomId(), new ChatroomKickedInfo(reason, kickedNotice.getExtension()));
            ChatroomNotificationCenter
                    .onChatroomStatus(chatroomProxy.getRoomId(),
                            V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED,
                            null);
        }
    }

    @Override
    protected void onEnterLoggedOut(LoginPendingState state) {
        // A pending enter call is failed with CANCELLED before the base handles the logout, so the
        // caller is not left waiting.
        if (hasPendingLogin()) {
            notifyFailure(new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CANCELLED.getCode()));
        }
        super.onEnterLoggedOut(state);
    }

    @Override
    protected void onEnterLoggedOutByLoginFailed(LoginPendingState state,
                                                 Outcome.Failed event) {
        // Reports the link result with the server's result code. Login info can be null at this
        // point, in which case nothing is reported.
        super.onEnterLoggedOutByLoginFailed(state, event);
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo != null) {
            ReportManager.getInstance().reportLinkResult(loginInfo.getRoomId(), event.getResponse().getResCode(),
                    event.getLinkAddress(), event.toString(), true);
        }
    }

    @Override
    protected void onEnterLoggedOutByDisconnect(StateChange from, LoginPendingState onState,
                                                Outcome.Disconnected event) {
        // Base first. Then the DISCONNECTED status is sent with the resolved error, which is null
        // when the reason type is unknown.
        super.onEnterLoggedOutByDisconnect(from, onState, event);
        V2ErrorImpl error = resolveError(from, event.getReason());
        ChatroomNotificationCenter
                .onChatroomStatus(this.chatroomProxy.getRoomId(),
                        V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_DISCONNECTED,
                        error);

        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo != null) {
            String roomId = loginInfo.getRoomId();
            LoginPendingState.DisconnectReason reason = event.getReason();
            // A null error is reported as DISCONNECTED with the text "can not get error". Either
            // way the reason's cause is appended when present.
            if (error != null) {
                ReportManager.getInstance().reportLinkResult(roomId, error.getCode(), event.getLinkAddress(),
                        appendCause(error.toString(), reason), true);
            } else {
                ReportManager.getInstance().reportLinkResult(roomId, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                        event.getLinkAddress(), appendCause("can not get error", reason), true);
            }

            // Network tracing runs only while the device reports a connection, so drops caused by
            // losing the network are not traced.
            boolean connected = NetworkUtils.isNetworkConnected(this.context);
            NimLog.d("V2ChatroomLoginStateMachine", "on connection broken, network connected " + connected);
            if (connected) {
                NimLog.d("V2ChatroomLoginStateMachine", "on connection broken, reason " + reason);
                if (reason instanceof LoginPendingState.DisconnectReason.ThrowableCause) {
                    // Passes whether the previous state was LoggedInState. A missing link address
                    // traces an empty host.
                    boolean beforeLoggedIn = from instanceof LoggedInState;
                    NetTraceManager.getInstance()
                            .traceConnectError(event.getLinkAddress(),
                                    event.getLinkAddress() != null ? event.getLinkAddress().host : "",
                                    roomId,
                                    reason.getCause(),
                                    beforeLoggedIn);
                } else if (reason instanceof LoginPendingState.DisconnectReason.Timeout) {
                    NetTraceManager.getInstance()
                            .traceTimeout(event.getLinkAddress() != null ? event.getLinkAddress().host : "", roomId);
                }
            }
        }
    }

    private String appendCause(String prefix, LoginPendingState.DisconnectReason reason) {
        // Appends the cause only when both the reason and its cause exist. For example, "err" with
        // a cause becomes "err, cause=" followed by the cause's text; with no cause it stays
        // "err".
        if (reason != null && reason.getCause() != null) {
            prefix += ", cause=" + reason.getCause();
        }
        return prefix;
    }

    @Override
    protected void onLoginFailed(LoginPendingState state,
                                 Outcome.Failed event,
                                 boolean autoRetry, boolean newLinkClientNeeded) {
        // Base first. The resolved error carries only the server's result code.
        super.onLoginFailed(state, event, autoRetry, newLinkClientNeeded);

        V2ErrorImpl error = new V2ErrorImpl(event.getResponse().getResCode());

        // When the base will retry, the room only goes to DISCONNECTED. Otherwise listeners get
        // the exited event and then the EXITED status.
        if (autoRetry) {
            ChatroomNotificationCenter
                    .onChatroomStatus(this.chatroomProxy.getRoomId(),
                            V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_DISCONNECTED,
                            error);
        } else {
            ChatroomNotificationCenter.onChatroomExited(this.chatroomProxy.getRoomId(), error);
            ChatroomNotificationCenter
                    .onChatroomStatus(this.chatroomProxy.getRoomId(),
                            V2NIMChatroomStatus.V2NIM_CHATROOM_STATUS_EXITED,
                            error);
        }
        // The caller's failure callback is posted in both branches, so a pending enter call fails
        // even when a retry follows.
        notifyFailure(new V2ErrorImpl(event.getResponse().getResCode()));
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo != null) {
            ReportManager.getInstance().reportLoginResult(loginInfo.getRoomId(), event.getResponse().getResCode());
        }
    }

    @Override
    protected void onEnterLoggedOutByLoginFailedTo399(LoginPendingState state,
                                                      Outcome.Failed event,
                                                      int code, boolean autoRetry) {
        NimLog.d("V2ChatroomLoginStateMachine", "onEnterLoggedOutByLoginFailedTo399 " + autoRetry);
        // With autoRetry, this is handled as a plain failed login that retries without a new link
        // client. Otherwise the current link source is marked failed and a retry on the same link
        // follows.
        if (autoRetry) {
            onLoginFailed(state, event, true, false);
        } else {
            if (this.linkLbs != null) {
                this.linkLbs.markLoginFailed();
            }
            onRetryAfterLoginFailed(event, false);
        }
    }

    @Override
    protected void onRetryAfterLoginFailed(Outcome.Failed event,
                                           boolean changeLink) {
        super.onRetryAfterLoginFailed(event, changeLink);
        // Reports the login result only when the retry keeps the link. A link change means another
        // attempt within the same login.
        if (!changeLink) {
            RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
            if (loginInfo != null) {
                ReportManager.getInstance().reportLoginResult(loginInfo.getRoomId(), event.getResponse().getResCode());
            }
        }
    }

    @Override
    protected void onEnterLoggedOutByConnectFailed(StateChange from,
                                                   LoginPendingState onState,
                                                   LoginPendingState.DisconnectReason reason,
                                                   boolean timeout, boolean resetByTimeout, boolean changeLink) {
        // error may be null. It is passed as-is to the failure callback, while the report
        // substitutes the DISCONNECTED code.
        super.onEnterLoggedOutByConnectFailed(from, onState, reason, timeout, resetByTimeout, changeLink);

        V2ErrorImpl error = resolveError(from, reason);

        notifyFailure(error);

        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo != null) {
            ReportManager.getInstance().reportLoginResult(loginInfo.getRoomId(),
                    error == null ? V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode() : error.getCode());
        }
    }

    @Override
    protected void onRetryAfterConnectFailed(StateChange from, LoginPendingState.DisconnectReason reason, boolean changeLink) {
        super.onRetryAfterConnectFailed(from, reason, changeLink);
        // Same rule as the login-failed retry: only a retry that keeps the link reports a login
        // result.
        if (!changeLink) {
            RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
            if (loginInfo != null) {
                V2ErrorImpl error = resolveError(from, reason);
                ReportManager.getInstance().reportLoginResult(loginInfo.getRoomId(),
                        error == null ? V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode() : error.getCode());
            }
        }
    }

    @Override
    public void doLogin(RoomLoginInfo loginInfo) {
        this.startLogin(loginInfo, true, false, false);
    }

    @Override
    public boolean handleLogin(Trigger.Login event, long tranId, boolean shouldResetLinkAddress, boolean mayToFixedLink) {
        RoomLoginInfo loginInfo = (RoomLoginInfo) event.getLoginInfo();
        boolean shouldLogin = event.shouldLogin();
        boolean fixedLink = event.isFixedLink();

        NimLog.d("V2ChatroomLoginStateMachine", "login " + loginInfo + " " + shouldLogin + " " + fixedLink);

        // shouldLogin is only logged. The connect uses the event's fixedLink flag plus the flags
        // passed in.
        return doConnect(tranId, shouldResetLinkAddress, mayToFixedLink, fixedLink);
    }

    private LinkClient getLinkClient() {
        // Reads under the same lock shutdown uses, so this read and the shutdown snapshot see a
        // consistent reference.
        synchronized (this.lock) {
            return this.linkClient;
        }
    }

    // Counts the running connect so shutdown can close the client once it returns.
    private void connectLinkClient(LinkAddress linkAddress) {
        // The closing check, the null check and the increment are done together under lock. A
        // connect that starts after shutdown's snapshot therefore does nothing, and one that
        // started earlier is counted.
        LinkClient linkClient;
        synchronized (this.lock) {
            if (this.closing) {
                NimLog.d("V2ChatroomLoginStateMachine", "connect ignored because state machine is closing");
                return;
            }
            linkClient = this.linkClient;
            if (linkClient == null) {
                NimLog.e("V2ChatroomLoginStateMachine", "connect ignored because linkClient is null");
                return;
            }
            this.inFlightConnectCount++;
        }
        // finally keeps the count balanced even when connect throws. It also closes this client if
        // shutdown began while connect was running.
        try {
            linkClient.connect(linkAddress);
        } finally {
            boolean stateMachineClosing;
            synchronized (this.lock) {
                this.inFlightConnectCount--;
                stateMachineClosing = this.closing;
            }
            if (stateMachineClosing) {
                linkClient.close();
            }
        }
    }

    @Override
    public synchronized boolean doConnect(long tranId, boolean shouldResetLinkAddress, boolean mayToFixedLink, boolean fixedLink) {
        if (this.closing) {
            NimLog.d("V2ChatroomLoginStateMachine", "doConnect ignored because state machine is closing");
            return false;
        }

        // Without login info nothing can be connected. The failure goes back through
        // sendErrorResult as a failed enter response.
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo == null) {
            NimLog.d("V2ChatroomLoginStateMachine", "doConnect, loginInfo is null: " + tranId + " " + mayToFixedLink);
            ReportHelper.report("36-2",
                    V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(),
                    ReportStatus.kFailed,
                    ReportErrorType.kApiException,
                    "doConnect loginInfo is null");
            sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(),
                    "doConnect, loginInfo is null! "  + tranId + " " + mayToFixedLink);
            return false;
        }

        String zone;
        // The zone comes from report tracking: a fresh login start for non-fixed links, a relogin
        // start for fixed ones. It is later stamped on the chosen address.
        if (!fixedLink) {
            zone = ReportManager.getInstance().onLoginStart(loginInfo.getRoomId(), loginInfo.getAccountId(), mayToFixedLink);
        } else {
            zone = ReportManager.getInstance().onReloginStart(loginInfo.getRoomId());
        }

        // Any previous client is closed before a new address is chosen.
        LinkClient linkClient = this.getLinkClient();
        if (linkClient != null) {
            linkClient.close();
        }
        if (this.linkLbs != null) {
            // getLink takes the room-token flag. A null result means no usable address is held,
            // which leads to one of the two paths below.
            LinkAddress address = this.linkLbs.getLink(loginInfo.isRoomTokenNeeded());
            if (address == null) {
                boolean mayUpdateLink = loginInfo.isRoomTokenNeeded();
                // With a room token needed, the address is chosen asynchronously. The method
                // returns true at once and the callback finishes the connect.
                if (mayUpdateLink) {
                    RoomTokenHelper.Callback callback = new RoomTokenHelper.Callback() {
                        @Override
                        public void onGetRoomToken(int code) {
                            // Shutdown may have happened while the token request was pending. Such
                            // a late callback does nothing.
                            if (ChatroomLoginStateMachine.this.closing) {
                                NimLog.d("V2ChatroomLoginStateMachine", "onGetRoomToken ignored because state machine is closing");
                                return;
                            }
                            try {
                                // On a failed token request, provider links are loaded, with
                                // default links as the backup. On success, the link source is
                                // marked as good.
                                if (code != V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                                    NimLog.d("V2ChatroomLoginStateMachine",
                                            "getLinkFromProvider after: " + code);
                                    if (!ChatroomLoginStateMachine.this.getLinkFromProvider(loginInfo)) {
                                        ChatroomLoginStateMachine.this.getLinkFromDefault();
                                    }
                                } else if (ChatroomLoginStateMachine.this.linkLbs != null) {
                                    ChatroomLoginStateMachine.this.linkLbs.markSuccess();
                                }
                                LinkAddress address = null;
                                if (ChatroomLoginStateMachine.this.linkLbs != null) {
                                    // A successful token uses the normal getLink(true) address; a
                                    // failure uses the fallback link. Either may be null, which
                                    // doConnectAfterGetLink reports as a connect failure.
                                    if (code == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                                        address = ChatroomLoginStateMachine.this.linkLbs.getLink(true);
                                    } else {
                                        address = ChatroomLoginStateMachine.this.linkLbs.getFallbackLink();
                                    }
                                }
                                // The zone is set only when it is non-empty, unlike the
                                // immediate-address path below, which always sets it.
                                if (address != null && !TextUtils.isEmpty(zone)) {
                                    address.setZone(zone);
                                }
                                ChatroomLoginStateMachine.this.doConnectAfterGetLink(code, address,
                                        loginInfo, tranId, shouldResetLinkAddress, mayToFixedLink);
                            } catch (Throwable e) {
                                NimLog.e("V2ChatroomLoginStateMachine", "onGetRoomToken", e);
                                if (!ChatroomLoginStateMachine.this.closing) {
                                    ChatroomLoginStateMachine.this.doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(),
                                            null, loginInfo, tranId, shouldResetLinkAddress, mayToFixedLink);
                                }
                            }
                        }
                    };
                    this.linkLbs.requestRoomToken(callback, loginInfo);
                    return true;
                } else {
                    // Without a room token, links are loaded synchronously from the provider or,
                    // failing that, from defaults, and the fallback link is used. No address gives
                    // CALLBACK_FAILED.
                    if (!this.getLinkFromProvider(loginInfo)) {
                        this.getLinkFromDefault();
                    }
                    address = this.linkLbs.getFallbackLink();
                    int code;
                    if (address == null) {
                        code = V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode();
                    } else {
                        code = V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode();
                        if (!TextUtils.isEmpty(zone)) {
                            address.setZone(zone);
                        }
                    }
                    this.doConnectAfterGetLink(code, address, loginInfo, tranId, shouldResetLinkAddress, mayToFixedLink);
                    return address != null;
                }
            } else {
                // An address was available right away. The zone is stamped even when it is empty.
                address.setZone(zone);
                this.doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(),
                        address, loginInfo, tranId, shouldResetLinkAddress, mayToFixedLink);
                return true;
            }
        } else {
            // No linkLbs means no address source. The attempt fails through onConnectFailed with
            // an internal error code, and false is returned.
            this.doConnectAfterGetLink(V2NIMErrorCode.V2NIM_ERROR_CODE_INTERNAL.getCode(),
                    null, loginInfo, tranId, shouldResetLinkAddress, mayToFixedLink);
        }
        return false;
    }

    private void doConnectAfterGetLink(int code, LinkAddress address,
                                       RoomLoginInfo loginInfo,
                                       long tranId, boolean shouldResetLinkAddress,
                                       boolean mayToFixedLink) {
        // Covers late arrivals from the room token callback after shutdown.
        if (this.closing) {
            NimLog.d("V2ChatroomLoginStateMachine", "doConnectAfterGetLink ignored because state machine is closing");
            return;
        }
        // With no address, the code is reported and a synthetic ThrowableCause carrying that code
        // is fed to onConnectFailed, with a null address.
        if (address == null) {
            ReportHelper.report("36-2",
                    code,
                    ReportStatus.kFailed,
                    ReportErrorType.kApiException,
                    "no linkAddress available");
            Throwable throwable = new Throwable("no linkAddress after requestRoomToken: " + code);
            onConnectFailed(new LoginPendingState.DisconnectReason.ThrowableCause(throwable), address);
        } else {
            connectWithLink(loginInfo, address, tranId, shouldResetLinkAddress, mayToFixedLink);
        }
    }

    private boolean getLinkFromProvider(RoomLoginInfo loginInfo) {
        // Returns false during shutdown without sending the get-link reports.
        if (this.closing) {
            NimLog.d("V2ChatroomLoginStateMachine", "getLinkFromProvider ignored because state machine is closing");
            return false;
        }
        boolean success = false;
        // The provider load is wrapped in start and end reports tagged as user-sourced. The end
        // report carries SUCCESS or CALLBACK_FAILED according to the load result.
        ReportManager.getInstance().onGetLinkStart(loginInfo.getRoomId());
        String error = "";
        if (this.linkLbs != null) {
            success = this.linkLbs.loadProviderLinks();
        } else {
            error = "no roomLinkLbs";
        }
        ReportManager.getInstance().onGetLinkEnd(loginInfo.getRoomId(), success ?
                        V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode() :
                        V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                LbsEvent.ReportSource.USER,
                error);
        NimLog.d("V2ChatroomLoginStateMachine", "getLinkFromProvider " + success + " " + error);
        return success;
    }

    private boolean getLinkFromDefault() {
        // Unlike the provider path, loading default links sends no reports. It returns false when
        // closing or when linkLbs is null.
        if (this.closing) {
            NimLog.d("V2ChatroomLoginStateMachine", "getLinkFromDefault ignored because state machine is closing");
            return false;
        }
        boolean success = false;
        String error = "";
        if (this.linkLbs != null) {
            success = this.linkLbs.loadDefaultLinks();
        } else {
            error = "no default roomLink";
        }
        NimLog.d("V2ChatroomLoginStateMachine", "getLinkFromDefault " + success + " " + error);
        return success;
    }

    public void connectWithLink(RoomLoginInfo loginInfo, LinkAddress linkAddress,
                                long tranId, boolean shouldResetLinkAddress,
                                boolean mayToFixedLink) {
        if (this.closing) {
            NimLog.d("V2ChatroomLoginStateMachine", "doConnect ignored because state machine is closing");
            return;
        }

        NimLog.d("V2ChatroomLoginStateMachine", "doConnect server "
                + linkAddress + " " + currentState + " " + tranId + " " + shouldResetLinkAddress + " " + mayToFixedLink);
        // The report and network refresh happen before the connect. connectLinkClient may still
        // drop the attempt if shutdown wins the race.
        ReportManager.getInstance().onConnectLink(loginInfo.getRoomId(), linkAddress.toString());
        NetworkMonitor.refresh();

        // The transaction id is set on a new LinkAddress built from the chosen one, not on the
        // chosen object itself.
        LinkAddress requestAddress = new LinkAddress(linkAddress);
        requestAddress.setTranId(tranId);

        this.connectLinkClient(requestAddress);
    }

    @Override
    public void loginWithAuth(RoomLoginInfo loginInfo,
                              boolean useCustomBackupIps) {

        // loginInfo must carry enter params with a login option. The switch below turns the auth
        // type into a token and custom login data, or stops with a failed response.
        V2NIMChatroomEnterParams params = loginInfo.getEnterParams();
        V2NIMChatroomLoginOption loginOption = params.getLoginOption();
        V2NIMLoginAuthType authType = params.getLoginOption().getAuthType();

        String token = null;
        String customLoginData = null;
        String loginData = "";
        switch (authType) {
            // Default auth uses the token from the params. The extension provider is optional, and
            // its result may stay null here.
            case V2NIM_LOGIN_AUTH_TYPE_DEFAULT:
                token = params.getToken();
                if (loginOption.getLoginExtensionProvider() != null) {
                    customLoginData = loginOption.getLoginExtensionProvider()
                            .getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                }
                break;
            case V2NIM_LOGIN_AUTH_TYPE_DYNAMIC_TOKEN:
                // Dynamic token auth requires a token provider. A missing provider, a thrown
                // exception or a null token each send a failed enter result and stop.
                if (loginOption.getTokenProvider() == null) {
                    ReportHelper.report("36-2",
                            V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(),
                            ReportStatus.kFailed,
                            ReportErrorType.kApiException,
                            "dynamic token missing tokenProvider");
                    sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(),
                            "getTokenProvider is null: " + loginInfo);
                    return;
                }
                try {
                    // Called with the room id first, then the account id.
                    token = loginOption.getTokenProvider().getToken(loginInfo.getRoomId(), loginInfo.getAccountId());
                } catch (Exception e) {
                    NimLog.e("V2ChatroomLoginStateMachine", "getToken", e);
                    ReportHelper.report("36-2",
                            V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                            ReportStatus.kFailed,
                            ReportErrorType.kApiException,
                            "dynamic token getToken exception");
                    sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                            "getToken exception: " + e);
                    return;
                }

                if (token == null) {
                    ReportHelper.report("36-2",
                            V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                            ReportStatus.kFailed,
                            ReportErrorType.kApiException,
                            "dynamic token tokenProvider returned null");
                    sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                            "getToken is null: " + loginInfo);
                    return;
                }
                if (loginOption.getLoginExtensionProvider() != null) {
                    customLoginData = loginOption.getLoginExtensionProvider()
                            .getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                }
                break;
            case V2NIM_LOGIN_AUTH_TYPE_THIRD_PARTY:
                // For third-party auth the token provider is optional. When present, it must
                // return a non-null token without throwing.
                if (loginOption.getTokenProvider() != null) {
                    try {
                        // Called with the account id first, then the room id.
                        token = loginOption.getTokenProvider().getToken(loginInfo.getAccountId(), loginInfo.getRoomId());
                    } catch (Exception e) {
                        NimLog.e("V2ChatroomLoginStateMachine", "getToken", e);
                        ReportHelper.report("36-2",
                                V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                ReportStatus.kFailed,
                                ReportErrorType.kApiException,
                                "third party getToken exception");
                        sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                "getToken exception: " + e);
                        return;
                    }
                    if (token == null) {
                        ReportHelper.report("36-2",
                                V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                ReportStatus.kFailed,
                                ReportErrorType.kApiException,
                                "third party tokenProvider returned null");
                        sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                "getToken is null: " + loginInfo);
                        return;
                    }
                }

                // When an extension provider is set in third-party auth, a null extension is an
                // error. Without a provider, the extension becomes an empty string.
                if (loginOption.getLoginExtensionProvider() != null) {
                    customLoginData = loginOption.getLoginExtensionProvider()
                            .getLoginExtension(loginInfo.getAccountId(), loginInfo.getRoomId());
                    if (customLoginData == null) {
                        ReportHelper.report("36-2",
                                V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                ReportStatus.kFailed,
                                ReportErrorType.kApiException,
                                "third party loginExtensionProvider returned null");
                        sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_CALLBACK_FAILED.getCode(),
                                "getLoginExtension is null: " + loginInfo);
                        return;
                    }
                }
                if (customLoginData == null) {
                    customLoginData = "";
                }
                break;
            default:
                // Any auth type not handled above is rejected as an invalid parameter.
                ReportHelper.report("36-2",
                        V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(),
                        ReportStatus.kFailed,
                        ReportErrorType.kApiException,
                        "unknown authType: " + authType);
                sendErrorResult(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(),
                        "loginAuthType is invalid: " + loginInfo);
                return;
        }

        // token can still be null only in default auth or third-party auth without a provider. It
        // is sent as an empty string in those cases.
        loginData = token != null ? token : "";

        ReportManager.getInstance().onLoginRequest(loginInfo.getRoomId());

        // Login and member properties are both built from the same login data and extension.
        ChatroomLoginRequest request = new ChatroomLoginRequest(
                LoginParams.buildLoginProperty(useCustomBackupIps, loginInfo, loginData, customLoginData),
                LoginParams.buildMemberProperty(loginInfo, loginData, customLoginData));
        request.setFromV2Api(true);
        this.chatroomProxy.sendRequest(request);
    }

    @Override
    public void doLogout() {
        // Without login info there is no room session to leave, so nothing is sent.
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo == null) {
            NimLog.d("V2ChatroomLoginStateMachine", "doLogout skip, loginInfo is null");
            return;
        }

        // The session manager is told about the logout before the logout request goes out. The
        // request packet gets its serial id from LogoutHelper.
        ChatroomSessionManager.getInstance().onLogout(this.chatroomProxy.getRoomId());
        SessionAckRequest request = new ChatroomLogoutRequest();
        request.getPacket().setSerialId(LogoutHelper.nextSerialId());
        this.chatroomProxy.sendRequest(request);
    }

    /**
     * Posts the callback through ThreadUtils. Unlike notifySuccess, it does not require a failure
     * callback and does not clear either callback.
     */
    private void invokeSuccessCallback(V2NIMSuccessCallback<V2NIMChatroomEnterResult> callback, V2NIMChatroomEnterResult result) {
        if (callback == null) {
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void notifySuccess(V2NIMChatroomEnterResult result) {
        // Login info is read now and captured by the runnable. Callbacks replaced after this call
        // are not the ones fired.
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo == null) {
            NimLog.d("V2ChatroomLoginStateMachine", "callbackSuccess skip, loginInfo is null");
            return;
        }
        RoomLinkLbs rl = this.linkLbs;
        // Tells the link source that the current link worked, before the caller is notified.
        if (rl != null) {
            rl.markSuccess();
        }

        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // Fires only when both callbacks are set. It then clears both, so a later
                // notifySuccess or notifyFailure for the same login info fires nothing.
                if (loginInfo.getSuccessCallback() != null && loginInfo.getFailureCallback() != null) {
                    loginInfo.getSuccessCallback().onSuccess(result);
                }
                loginInfo.setSuccessCallback((V2NIMSuccessCallback) null);
                loginInfo.setFailureCallback((V2NIMFailureCallback) null);
            }
        });
    }

    private void notifyFailure(V2NIMError error) {
        // Mirrors notifySuccess but does not mark the link source. error may be null and is passed
        // through unchanged.
        RoomLoginInfo loginInfo = (RoomLoginInfo) this.getLoginInfo();
        if (loginInfo == null) {
            NimLog.d("V2ChatroomLoginStateMachine", "callbackSuccess skip, loginInfo is null");
            return;
        }
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // The same both-set rule and clearing as notifySuccess, so only the first of the
                // two notify calls reaches the caller.
                if (loginInfo.getSuccessCallback() != null && loginInfo.getFailureCallback() != null) {
                    loginInfo.getFailureCallback().onFailure(error);
                }
                loginInfo.setSuccessCallback((V2NIMSuccessCallback) null);
                loginInfo.setFailureCallback((V2NIMFailureCallback) null);
            }
        });
    }

    // Feeds a locally built failed login response back through the proxy.
    @SuppressWarnings("rawtypes")
    private void sendErrorResult(int errorCode, String errorMessage) {
        // Only the packet's result code carries meaning. This request is never passed to
        // sendRequest, so its null properties are never sent.
        ChatroomLoginRequest request = new ChatroomLoginRequest(null, null);
        request.setFromV2Api(true);
        Packet packet = request.getPacket();
        packet.setResCode(errorCode);
        LoginResponse result = new LoginResponse();
        result.setPacket(packet);
        NimLog.e("V2ChatroomLoginStateMachine", "code: " + errorCode + " desc: " + errorMessage);
        this.chatroomProxy.handleResponse(result);
    }

    // Maps a disconnect reason to the error reported to callers; null when the reason is unknown.
    private static V2ErrorImpl resolveError(StateChange<RoomLoginInfo> from, LoginPendingState.DisconnectReason reason) {
        // Worked cases. A non-timeout throwable while connecting gives CONNECT_FAILED; the same
        // from any other state gives DISCONNECTED. A timeout throwable gives CONNECT_TIMEOUT
        // whatever the previous state.
        if (reason instanceof LoginPendingState.DisconnectReason.ThrowableCause) {
            boolean timedOut = NetErrorUtils.isTimeout(reason.getCause());
            if (!timedOut) {
                if (from instanceof ConnectingState) {
                    return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CONNECT_FAILED.getCode());
                } else {
                    return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode());
                }
            } else {
                return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_CONNECT_TIMEOUT.getCode());
            }
        } else if (reason instanceof LoginPendingState.DisconnectReason.Timeout) {
            if (((LoginPendingState.DisconnectReason.Timeout) reason).isOverallTimeout()) {
                return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.getCode());
            } else {
                return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_PROTOCOL_TIMEOUT.getCode());
            }
        } else {
            return null;
        }
    }
}
