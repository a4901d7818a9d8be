/*
 * Process-wide front for message storage that forwards each call to one MessageProvider. Saves run
 * on a new background thread. Counts, queries, read marking and clearing run on the caller's
 * thread.
 */
package com.velbetix.db;

import android.content.Context;

import com.velbetix.ui.msg.MessageStatistics;
import com.velbetix.ui.msg.VelbetixMessage;

import java.util.List;

public class MessageManager {
    
    private static MessageManager instance;
    
    /**
     * Static, but assigned only by the constructor, which getInstance runs once. The context from
     * the first getInstance call therefore decides which provider is used.
     */
    private static MessageProvider mMessageProvider;

    private MessageManager (Context ctx) {
        mMessageProvider = new MessageProvider(ctx);
    }
    
    public static MessageManager getInstance (Context ctx) {
        if (instance == null) {
            instance = new MessageManager(ctx);
        }
        return instance;
    }
    
    /**
     * Returns before the insert finishes, so a read made right afterwards may not yet include msg.
     */
    public void onSaveMsg(final VelbetixMessage msg) {
        new Thread() {
            @Override
            public void run() {
                mMessageProvider.insertMessage(msg);
            }
        }.start();
    }
    
    public List<MessageStatistics> countTotalMessage() {
        return mMessageProvider.countTotalMessage();
    }

    public int getUnReadMsgCount() {
        return mMessageProvider.getUnReadMsgCount();
    }

    public List<MessageStatistics> getCountMessageMap(boolean isRead) {
        return mMessageProvider.countMessage(isRead);
    }
    
    public void clearMsg(){
        mMessageProvider.clearMsg();
    }
    
    public List<VelbetixMessage> getMessageByFriendId(String friendId) {
        return mMessageProvider.getMessageByFriendId(friendId);
    }

    public void setMsgRead(int msgId) {
        mMessageProvider.setMsgRead(msgId);
    }
    
}
