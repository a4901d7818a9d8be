/*
 * Plain data holder for one chat message, filled field by field and passed to MessageProvider when
 * a received message is stored.
 */
package com.velbetix.ui.msg;

/**
 * 类  名 ：VelbetixMessage<br>
 * 功能 ： 聊天消息实体<br>
 */
public class VelbetixMessage {
    public int id;                  /** 主键 **/
    public String fromAddr;         /** 发送方XMPPID **/
    public String toAddr;           /** 接收方XMPPID **/
    public String message;          /** 消息内容 **/
    public int msgType;             /** 消息类型 **/
    public String time;             /** 时间戳 **/
    /**
     * Received messages are saved with 0 here.
     */
    public int isRead;              /** 是否已经读取 **/
    public String fromUserId;       /** 发送方ID **/
    public String fromUserName;     /** 发送方名字 **/
    public String fromUserPicUrl;   /** 发送方头像 **/
    public String toUserId;         /** 接收方ID **/
    public String toUserName;       /** 接收方名字 **/
    public String toUserPicUrl;     /** 接收方头像 **/
}
