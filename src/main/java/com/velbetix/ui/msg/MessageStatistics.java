/*
 * One conversation summary per friend: id, name, avatar URL, last message and its time, and total
 * and unread counts.
 */
package com.velbetix.ui.msg;

/**
 * 消息
 */
public class MessageStatistics {

	public String friendObjId;

	public String friendName;

	public String friendPicUrl;

	public String lastMsgTime;

	public String lastMsg;

	public int msgCount;

	public int msgUnreadCount;

}
