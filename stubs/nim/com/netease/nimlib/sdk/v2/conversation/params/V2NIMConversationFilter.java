// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.conversation.params;

/** Which conversations an unread count covers. */
public class V2NIMConversationFilter implements java.io.Serializable {
}
