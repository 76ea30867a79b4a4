/*
 * Manages the login session of the room kit. The static-token, IM and dynamic-token logins all go
 * through doLoginInner. It moves an atomic state from initial to processing, fetches account info
 * through AuthRepository, then logs into IM through IMRepository and marks the session logged in.
 * The stored tokens and authType feed getCurrentUserAuthorization, which supplies the HTTP auth
 * headers. Auth events reach listeners once onInitializeComplete has wired the collectors, and an
 * unrecoverable IM event forces a logout.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.corekit.report.ApiEvent
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.model.NERoomIMAuthType
import com.netease.yunxin.kit.roomkit.api.service.NEAuthEvent
import com.netease.yunxin.kit.roomkit.api.service.NEAuthListener
import com.netease.yunxin.kit.roomkit.api.service.NEAuthService
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.onResult
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.orEmpty
import com.netease.yunxin.kit.roomkit.impl.CallbackExt.successWith
import com.netease.yunxin.kit.roomkit.impl.im.IMAuthEvent
import com.netease.yunxin.kit.roomkit.impl.im.IMRepository
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import com.netease.yunxin.kit.roomkit.impl.model.onFailure
import com.netease.yunxin.kit.roomkit.impl.model.onSuccessWithData
import com.netease.yunxin.kit.roomkit.impl.repository.AccountInfo
import com.netease.yunxin.kit.roomkit.impl.repository.AuthRepository
import com.netease.yunxin.kit.roomkit.impl.repository.RepositoryCenter
import com.netease.yunxin.kit.roomkit.impl.repository.RetrofitServiceRepository
import com.netease.yunxin.kit.roomkit.impl.utils.CoroutineRunner
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import java.util.concurrent.atomic.AtomicInteger

internal class AuthServiceImpl(private val authorizationProvider: AuthorizationProvider) :
  CoroutineRunner(), InitializeAwareService, NEAuthService, UserTokenHeadersProvider {
  /**
   * Created lazily on first use, and receives the authorizationProvider this service was built
   * with.
   */
  private val authRepository: AuthRepository by lazy {
    RepositoryCenter.ofRepo(AuthRepository::class.java, authorizationProvider)
  }
  private val imRepository: IMRepository by lazy {
    RepositoryCenter.ofRepo(IMRepository::class.java)
  }

  // whether IM has been logged in before
  @Volatile private var isIMLoggedIn: Boolean = false
  /**
   * Holds one of STATE_INITIAL, STATE_PROCESSING or STATE_LOGIN. Only doLoginInner leaves INITIAL,
   * and only doIMLogin or clearLoginState leave the other two.
   */
  private val loginState = AtomicInteger(STATE_INITIAL)
  /**
   * A plain HashSet. Every dispatch iterates a toList snapshot, so a listener that adds or removes
   * itself during a callback does not disturb the loop.
   */
  private val authListenerRegistry = HashSet<NEAuthListener>()
  /**
   * Starts as LOGGED_OUT, and its collector drops that first value. Because StateFlow conflates
   * equal values, writing the same event twice in a row notifies listeners once.
   */
  private val authEventFlow = MutableStateFlow(NEAuthEvent.LOGGED_OUT)
  @Volatile private var accessToken: String = ""
  @Volatile var accountInfo: AccountInfo? = null
  @Volatile private var authType: String? = null
  @Volatile private var iMStaticToken: String = ""
  @Volatile private var iMDynamicToken: String? = null

  /**
   * Returns no headers until doIMLogin has stored account info.
   */
  override fun getUserTokenHeaders(): Map<String, String> {
    return accountInfo?.let {
      UserTokenHeadersProvider.buildWith(getCurrentUserAuthorization())
    } ?: emptyMap()
  }

  internal fun getCurrentUserAuthorization(): UserAuthorization {
    val uuid = accountInfo?.userUuid
    // "3" and "4" are set by loginByIM for static and dynamic IM tokens, and "1" by
    // loginByDynamicToken. Any other value, including null after login(), uses accessToken if
    // non-empty, else the account's userToken.
    val token = when (authType) {
      "3" -> iMStaticToken
      "4" -> iMDynamicToken ?: ""
      "1" -> accessToken
      else -> accessToken.takeUnless(String::isEmpty) ?: accountInfo?.userToken
    }
    return UserAuthorization(uuid, token, authType)
  }

  override fun onInitializeComplete(isFirstInitialize: Boolean) {
    // Only the first initialization subscribes, so the collectors and the IM listener are not
    // registered twice.
    if (!isFirstInitialize) {
      return
    }
    launch {
      // Every HTTP error seen while logged in is reported to listeners as TOKEN_EXPIRED. The login
      // state is not changed and no logout happens.
      RepositoryCenter.ofRepo(RetrofitServiceRepository::class.java)
        .httpErrorEvents
        .collect {
          if (isLoggedIn()) {
            handleTokenExpiredEvent(NEAuthEvent.TOKEN_EXPIRED)
          }
        }
    }
    launch {
      // drop(1) skips the value a StateFlow replays on subscription, so listeners only hear later
      // changes.
      authEventFlow.drop(1).collect { event ->
        authListenerRegistry.toList().forEach { it.onAuthEvent(event) }
      }
    }
    imRepository.addAuthListener { evt ->
      val loggedIn = isLoggedIn()
      RoomLog.i(TAG, "handle IM auth event=$evt, loggedIn=$loggedIn")
      if (!isLoggedIn()) return@addAuthListener
      // IM LOGGED_IN becomes null through takeIf and is routed to reconnect handling. The other
      // mapped events are unrecoverable, and unmapped IM events are ignored.
      val event =
        when (evt) {
            IMAuthEvent.LOGGED_IN -> NEAuthEvent.LOGGED_IN
            IMAuthEvent.LOGGED_OUT -> NEAuthEvent.LOGGED_OUT
            IMAuthEvent.ACCOUNT_TOKEN_ERROR -> NEAuthEvent.ACCOUNT_TOKEN_ERROR
            IMAuthEvent.KICK_OUT -> NEAuthEvent.KICK_OUT
            IMAuthEvent.FORBIDDEN -> NEAuthEvent.FORBIDDEN
            else -> return@addAuthListener
          }
          .takeIf { evt != IMAuthEvent.LOGGED_IN }
      if (event == null) {
        handleReconnectedAuthEvent()
      } else {
        handleUnrecoverableAuthEvent(event)
      }
    }
  }

  private fun handleReconnectedAuthEvent() {
    // The first IM LOGGED_IN after a login only sets the flag, and each later one is announced as
    // RECONNECTED. clearLoginState resets the flag for the next session.
    if (isIMLoggedIn) {
      RoomLog.i(TAG, "on IM auth event: Reconnected")
      authListenerRegistry.toList().forEach { it.onAuthEvent(NEAuthEvent.RECONNECTED) }
    }
    isIMLoggedIn = true
  }

  private fun handleUnrecoverableAuthEvent(event: NEAuthEvent) {
    if (isLoggedIn()) {
      // The event is published before the logout is posted, so listeners see it, for example
      // KICK_OUT. On a successful IM logout, clearLoginState then emits LOGGED_OUT.
      authEventFlow.value = event
      postLaunch { logoutInner() }
    }
  }

  private fun handleTokenExpiredEvent(event: NEAuthEvent) {
    RoomLog.i(TAG, "on IM auth event: $event")
    // Bypasses authEventFlow, so repeated expirations each reach the listeners and leave the
    // flow's value unchanged.
    authListenerRegistry.toList().forEach { it.onAuthEvent(event) }
  }

  override fun login(account: String, token: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "login")
    val apiEvent = ApiEvent("login")
    apiEvent.addParam("account", account)
    val event = ApiEventCallback(RoomReporter, apiEvent, callback)
    // The type string is only attached to the interval report as its source.
    doLoginInner(account, "static_token", event) {
      authRepository.login(account, token)
    }
  }

  override fun loginByIM(
    account: String,
    staticToken: String,
    dynamicToken: String?,
    imAuthType: NERoomIMAuthType,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "loginByIM")
    val apiEvent = ApiEvent("loginByIM")
    apiEvent.addParam("account", account)
    apiEvent.addParam("imAuthType", imAuthType)
    val event = ApiEventCallback(RoomReporter, apiEvent, callback)
    doLoginInner(account, "IM", event) {
      authRepository
        .loginByIM(account, staticToken, dynamicToken, imAuthType)
        .onSuccessWithData {
          iMStaticToken = staticToken
          iMDynamicToken = dynamicToken
          // A null or empty dynamic token selects "3", so headers use staticToken; otherwise "4"
          // uses dynamicToken.
          authType = if (dynamicToken.isNullOrEmpty()) "3" else "4"
        }
    }
  }

  override fun loginByDynamicToken(account: String, token: String, callback: NECallback<Unit>?) {
    // Delegates with authType "1", which makes getCurrentUserAuthorization send accessToken.
    loginByDynamicToken(account, token, "1", callback)
  }

  override fun loginByDynamicToken(
    account: String,
    token: String,
    authType: String,
    callback: NECallback<Unit>?
  ) {
    RoomLog.api(TAG, "loginByDynamicToken: authType=$authType")
    val apiEvent = ApiEvent("loginByDynamicToken")
    apiEvent.addParam("account", account)
    apiEvent.addParam("type", authType)
    val event = ApiEventCallback(RoomReporter, apiEvent, callback)
    doLoginInner(account, "dynamic_token", event) {
      authRepository
        .loginByDynamicToken(account, token, authType)
        .onSuccessWithData {
          // The token and type are stored only after the server accepts the login.
          accessToken = token
          this.authType = authType
        }
    }
  }

  override fun renewToken(token: String, callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "renewToken")
    // This path checks initialization but not the login state. Under "3" the renewed accessToken
    // is stored but headers keep sending iMStaticToken. Under "4" the IM dynamic token is replaced
    // as well.
    performActionIfInitializedOrFail(callback.orEmpty()) {
      launch(callback) {
        authRepository.renewToken(token).onSuccessWithData {
          accessToken = token
          if (authType == "4") iMDynamicToken = token
        }
      }
    }
  }

  override fun logout(callback: NECallback<Unit>?) {
    RoomLog.api(TAG, "logout")
    val apiEvent = ApiEvent("logout")
    val event = ApiEventCallback(RoomReporter, apiEvent, callback)
    performActionIfInitializedOrFail(event) { logoutInner(event) }
  }

  /**
   * Called with no callback from handleUnrecoverableAuthEvent.
   */
  private fun logoutInner(callback: NECallback<Unit>? = null) {
    RoomLog.i(TAG, "logoutInner: state=${loginState.get()}")
    //当是已登录的情况下才调用im的注销
    if (loginState.get() == STATE_LOGIN) {
      // If the IM logout fails, the session stays logged in and the failure code goes to the
      // caller. In the initial or processing state, success is reported without touching any
      // state.
      imRepository.logout { code, msg, _ ->
        if (code == 0) {
          clearLoginState()
        }
        callback?.onResult(code, msg)
      }
    } else {
      callback?.successWith(Unit)
    }
  }

  private fun clearLoginState() {
    accessToken = ""
    iMStaticToken = ""
    iMDynamicToken = null
    authType = null
    accountInfo = null
    isIMLoggedIn = false
    // compareAndSet moves only LOGIN to INITIAL, so a login already in PROCESSING is left alone.
    loginState.compareAndSet(STATE_LOGIN, STATE_INITIAL)
    authEventFlow.value = NEAuthEvent.LOGGED_OUT
  }

  override fun addAuthListener(listener: NEAuthListener) {
    RoomLog.api(TAG, "addAuthListener: $listener")
    authListenerRegistry.add(listener)
  }

  override fun removeAuthListener(listener: NEAuthListener) {
    RoomLog.api(TAG, "removeAuthListener: $listener")
    authListenerRegistry.remove(listener)
  }

  override fun isLoggedIn(): Boolean {
    return loginState.get() == STATE_LOGIN
  }

  private fun doLoginInner(
    account: String,
    loginType: String,
    callback: NECallback<Unit>,
    fetchAccountInfoAction: suspend () -> NEResult<AccountInfo>
  ) {
    RoomLog.i(TAG, "do login inner, state=$loginState")
    performActionIfInitializedOrFail(callback) {
      // The CAS lets only one login run at a time. A concurrent call gets -1 "Logging", and a call
      // while logged in gets success without re-login, even for another account.
      if (loginState.compareAndSet(STATE_INITIAL, STATE_PROCESSING)) {
        launch {
          // The interval callback tags the report with the account and the login source before the
          // suspend fetch runs.
          val ev = IntervalEventCallback<Unit>(callback)
          ev.addParam("account", account)
          ev.addParam("source", loginType)
          doIMLogin(fetchAccountInfoAction(), ev)
        }
      } else {
        if (loginState.get() == STATE_LOGIN) {
          callback.onResult(0, "")
        } else {
          callback.onResult(-1, "Logging")
        }
      }
    }
  }

  private fun doIMLogin(result: NEResult<AccountInfo>, callback: IntervalEventCallback<Unit>) {
    RoomLog.i(TAG, "do IM login")
    result
      .onSuccessWithData { info ->
        accountInfo = info
        imRepository.login(info.imAccid, info.imToken) { code, msg, _ ->
          if (code == 0) {
            loginState.set(STATE_LOGIN)
            authEventFlow.value = NEAuthEvent.LOGGED_IN
          } else {
            // A failure at either step returns PROCESSING to INITIAL, so the next login call can
            // start again.
            loginState.compareAndSet(STATE_PROCESSING, STATE_INITIAL)
          }
          callback.onResult(code, msg)
        }
      }
      .onFailure { code, msg ->
        RoomLog.i(TAG, "IM login error: code=$code, msg=$msg")
        loginState.compareAndSet(STATE_PROCESSING, STATE_INITIAL)
        callback.onResult(code, msg)
      }
  }

  companion object {
    /**
     * The states are plain ints so that loginState can use AtomicInteger compareAndSet
     * transitions.
     */
    private const val TAG = "AuthService"
    private const val STATE_INITIAL = 0
    private const val STATE_PROCESSING = 1
    private const val STATE_LOGIN = 2
  }
}
