/*
 * Supplies the app key and the user token headers from an injected authorization, and merges in
 * headers built for an optional agent user.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.service.NEInjectedAuthorization

class InjectedAuthorizationProvider(
  private val injectedAuthorization: NEInjectedAuthorization,
  private val agentUserAuthorization: UserAuthorization? = null
) : AuthorizationProvider {

  override val appKeyProvider = AppKeyProvider { injectedAuthorization.appKey }
  override val userTokenHeadersProvider = UserTokenHeadersProvider {
    UserTokenHeadersProvider.buildWith(
      injectedAuthorization.user,
      injectedAuthorization.token
    )
      .plus(
        if (agentUserAuthorization != null) {
          // Map plus lets these agent entries replace same-named user entries. With no agent, the
          // empty map adds nothing.
          UserTokenHeadersProvider.buildWith(agentUserAuthorization, true)
        } else {
          emptyMap()
        }
      )
  }
}
