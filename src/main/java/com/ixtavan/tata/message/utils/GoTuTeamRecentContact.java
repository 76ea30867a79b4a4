/*
 * Presents an existing RecentContact together with a separately supplied last message as a team
 * session. Sender, type, status, content, time, attachment and message id are read from lastMsg,
 * while unread count, tag, extension and every setter go to the wrapped contact. getSessionType
 * returns Team whatever the wrapped contact's own type is.
 */
package com.ixtavan.tata.message.utils;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public class GoTuTeamRecentContact implements RecentContact{
	private final RecentContact recentContact;
	private final IMMessage lastMsg;
	
	/**
	 * Most getters call lastMsg or recentContact directly, so both should be non-null;
	 * getContactId, getRecentMessageId and getContent alone return "" instead of failing on null.
	 */
	public GoTuTeamRecentContact(RecentContact contact,IMMessage lastMsg) {
		recentContact = contact;
		this.lastMsg = lastMsg;
	}

	@Override
	public String getContactId() {
		// A null contact or null id both give "", so callers never receive null here.
		if(recentContact == null) return "";

		String contactId = recentContact.getContactId();
		if(contactId == null)
			contactId = "";
		return contactId;

	}

	@Override
	public String getFromAccount() {
		return lastMsg.getFromAccount();
	}

	@Override
	public String getFromNick() {
		return lastMsg.getFromNick();
	}

	@Override
	public SessionTypeEnum getSessionType() {
		return SessionTypeEnum.Team;
	}

	@Override
	public String getRecentMessageId() {
		// The message uuid serves as the recent message id, with "" when the message or its uuid
		// is null.
		if(lastMsg == null) return "";

		String uuid = lastMsg.getUuid();
		if(uuid == null)
			uuid = "";
		return uuid;
	}

	@Override
	public MsgTypeEnum getMsgType() {
		return lastMsg.getMsgType();
	}

	@Override
	public MsgStatusEnum getMsgStatus() {
		return lastMsg.getStatus();
	}

	@Override
	public void setMsgStatus(MsgStatusEnum msgStatusEnum) {
		recentContact.setMsgStatus(msgStatusEnum);
	}

	@Override
	public int getUnreadCount() {
		return recentContact.getUnreadCount();
	}

	@Override
	public String getContent() {
		if(lastMsg == null) return "";

		String content = lastMsg.getContent();
		if(content == null)
			content = "";
		return content;
		
	}

	@Override
	public long getTime() {
		return lastMsg.getTime();
	}

	@Override
	public MsgAttachment getAttachment() {
		return lastMsg.getAttachment();
	}

	@Override
	public void setTag(long tag) {
		recentContact.setTag(tag);
	}

	@Override
	public long getTag() {
		return recentContact.getTag();
	}

	@Override
	public Map<String, Object> getExtension() {
		return recentContact.getExtension();
	}

	@Override
	public void setExtension(Map<String, Object> map) {
		recentContact.setExtension(map);
	}

	@Override
	public boolean setLastMsg(IMMessage imMessage) {
		return recentContact.setLastMsg(imMessage);
	}

}
