package com.netease.yunxin.kit.roomkit.impl.im

// Passes the observed login state through unchanged.
internal class LoggedInPredicate : suspend (Boolean) -> Boolean {
  /**
   * Identity step that returns the input unchanged and never suspends.
   */
  override suspend fun invoke(loggedIn: Boolean): Boolean {
    return loggedIn
  }
}
