package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Use scene:
 * 1) e.g. dispatch session message change event to session message listeners
 *
 */
internal class RecentSessionChangeNotifier(
  private val changes: List<IMCustomSessionChange>
) :( IMRecentSessionListener )-> Unit{
  /**
   * Every listener receives the same list instance in a single call.
   */
  override fun invoke(listener: IMRecentSessionListener) {
    listener.onReceiveIMRecentSessionMessage(changes)
  }
}
