/*
 * Keeps one static XMPP connection shared by every XmppConnectionMgr object, and wraps opening,
 * registering, logging in and closing it. Incoming packets pass through mPacketFilter: for a chat
 * message from anyone but the friend in currentUserObjId, a worker thread resolves the sender
 * (cache first, then an HTTP lookup), builds a VelbetixMessage, inserts it, and hands the display
 * data to handler. The handler, on the thread that built this object, shows a notification and
 * broadcasts an unread-count request. The usual order is openConnection or reconnect, then
 * register, then login, and onRegister runs that sequence off the calling thread.
 */
package com.velbetix.ui.msg;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.velbetix.db.MessageManager;
import com.velbetix.db.MessageProvider;
import com.velbetix.db.UserProvider;
import com.velbetix.network.client.JsonPkgParser;
import com.velbetix.network.client.VelbetixHttpClient;
import com.velbetix.ui.fragments.SlidingMenuFragment;
import com.velbetix.ui.model.User;
import com.velbetix.util.NotificationUtil;
import com.velbetix.util.TimeRender;
import com.velbetix.stack.utils.Configuration;

import java.util.HashMap;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;

/**
 * 类  名 ：XmppConnectionMgr<br>
 * 功能 ： 监听XMPPConnection状态，发送和接收消息<br>
 */
public class XmppConnectionMgr {
    private static XmppConnectionMgr instance;

    /**
     * Created on the first incoming chat message and then shared by all instances.
     */
    private static MessageManager mMessageManager;

    /**
     * Local user, loaded from UserProvider on the first incoming chat message and reused; it
     * supplies toUserId and toUserPicUrl.
     */
    private static User mUser;

    /**
     * Host and port are read once when the class loads, so every openConnection dials the same
     * endpoint.
     */
    static String hostAddr = Configuration.xmppHost("203.0.113.10");

    static int port = Configuration.xmppPort(5222);

    /**
     * Static and public, so all instances and outside code share one connection; openConnection
     * replaces it, while disconnect and closeConnection set it to null.
     */
    public static XMPPConnection connection = null;

    /**
     * Object ID of the friend whose chat is open; the filter skips packets from that ID.
     * registerSession sets it and unregisterSession clears it to null, after which all senders are
     * handled.
     */
    public static String currentUserObjId = "KEY_CURRENT_USER";// 当前聊天对象

    private static final String TYPE_START = "type=\"";

    private static final String TYPE_END = "\"><body>";

    private static final String BODY_START = "<body>";

    private static final String BODY_END = "</body>";

    /**
     * Used as the password for every account that register creates and that onRegister logs in.
     */
    public static final String DEFAULT_PSW = "123456";

    private static HashMap<String, String> regitserSessionMap = new HashMap<String, String>();

    /**
     * Each call constructs a new object, so mCtx, the friend cache, filter and handler belong to
     * that object alone; only the static fields are shared. Because handler is created with the
     * object, call this on a thread that has a Looper, normally the main thread.
     */
    public static XmppConnectionMgr getInstance() {
        instance = new XmppConnectionMgr();
        return instance;
    }

    /**
     * 保存上下文
     * @param ctx
     */
    public void setContext(Context ctx) {
        // Needed before any chat arrives: the filter's worker thread uses mCtx for UserProvider,
        // MessageManager, MessageProvider and the notification.
        mCtx = ctx;
    }

    public ChatManager getChatManager() {
        return connection.getChatManager();
    }

    /**
     * @param username
     * @param password
     * @return 成功后返回用户名，失败返回null
     */

    public String login(String username, String password) {
        // Result is the full JID the server reports after login, or null when there is no
        // connection or login fails for another reason.
        String name = null;
        try {
            if (connection != null) {
                // The third argument is the XMPP resource, so the returned JID ends in /velbetix.
                connection.login(username, password, "velbetix");
                Log.i("XMPPClient", "Logged in as " + connection.getUser());
                // Sent right after login so the account shows as available.
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
                name = connection.getUser();
            }
        } catch (Exception e) {
            String ex = e.getMessage();
            // A repeated login counts as success and returns the existing JID.
            if (ex.contains("Already")) {
                Log.e("login", "用户已登录");
                name = connection.getUser();
            } else {
                Log.e("login", "其他登录错误");
            }
        }
        return name;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        // Cleared even when already null, so a later reconnect or getConnection opens a new
        // connection.
        connection = null;
        instance = null;
    }

    public boolean isConnected() {
        return (connection != null ? connection.isConnected() : false);
    }

    public void reconnect() {
        // Opens a fresh connection only when none exists or the old one dropped; a live connection
        // is kept.
        if (connection == null || !connection.isConnected()) {
            openConnection();
        }
    }

    public void onRegister(String objId) {
        final String userid = objId;

        // Runs on a new thread because connecting, registering and logging in block on the
        // network. The order matters: register needs an open connection and login needs the
        // account to exist; login runs whatever register returned.
        new Thread() {
            @Override
            public void run() {
                reconnect();
                register(userid);
                login(userid, DEFAULT_PSW);
            }
        }.start();

    }

    /**
     * @param userObjId 用户的持久对象ID
     * @return 注册成功或用户已存在时返回true
     */
    public boolean register(String userObjId) {
        boolean flag = false;

        // Tries once to reconnect a dropped connection; connection must not be null at this point.
        if (!connection.isConnected()) {
            try {
                connection.connect();
            } catch (XMPPException e) {
                e.printStackTrace();
            }
        }

        String account = userObjId;
        String pwd = DEFAULT_PSW;

        Registration reg = new Registration();

        reg.setType(IQ.Type.SET);

        // In-band registration is an IQ addressed to the server's own service name.
        reg.setTo(connection.getServiceName());

        Log.e("connection.getServiceName()", "connection.getServiceName():" + connection.getServiceName());
        HashMap<String, String> attributes = new HashMap<String, String>();
        attributes.put("username", account);// 注意这里创建的参数是username，而不是jid

        attributes.put("password", pwd);

        // 标记为android手机创建的帐号
        attributes.put("android", "geolo_createUser_android");
        reg.setAttributes(attributes);

        System.out.println("reg:" + reg);

        // Matches only the IQ reply that carries this request's packet ID.
        PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()),
                new PacketTypeFilter(IQ.class));

        // The collector exists before sendPacket, so a fast reply is not missed.
        PacketCollector collector = connection.createPacketCollector(filter);
        try {
            connection.sendPacket(reg);

            // Blocks up to Smack's reply timeout; null means no answer arrived.
            IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            if (result == null) {
                Log.e("register", "服务器无反馈");
            } else if (result.getType() == IQ.Type.ERROR) {
                // 409 means the account already exists, which still counts as success so login can
                // proceed; any other error, including 500, leaves false.
                if (result.getError().getCode() == 409) {
                    Log.e("register", "用户已经存在");
                    flag = true;
                } else if (500 == result.getError().getCode()) {
                    Log.e("register", "注册帐号错误");
                }
            } else if (result.getType() == IQ.Type.RESULT) {
                Log.e("register", "注册成功");
                flag = true;
            }
        } catch (Exception e) {

        }
        return flag;
    }

    PacketListener mPacketListener = new PacketListener() {

        @Override
        public void processPacket(Packet packet) {

        }
    };

    public void openConnection() {
        try {
            // Every call builds a new XMPPConnection and overwrites the static field, even if one
            // was open.
            ConnectionConfiguration connConfig = new ConnectionConfiguration(hostAddr, port);
            connection = new XMPPConnection(connConfig);
            connection.connect();
            // Listeners are attached only after a successful connect; if connect throws,
            // connection stays assigned but unconnected.
            if (connection.isConnected()) {
                connection.addConnectionListener(mConnectionListener);
                connection.addPacketListener(mPacketListener, mPacketFilter);
            }
        } catch (XMPPException xe) {
            xe.printStackTrace();
        }
    }

    public XMPPConnection getConnection() {
        // Unlike reconnect, returns the connection, which may still be unconnected if
        // openConnection failed.
        if (connection == null || !connection.isConnected()) {
            openConnection();
        }
        return connection;
    }

    public void closeConnection() {
        // Unlike disconnect, leaves instance as it is.
        connection.disconnect();
        connection = null;
    }

    public static void registerSession(String friendObjId) {
        XmppConnectionMgr.currentUserObjId = friendObjId;
    }

    public static void unregisterSession() {
        XmppConnectionMgr.currentUserObjId = null;
    }

    /**
     * Shared by all instances and attached by openConnection after each successful connect; it
     * only logs state changes.
     */
    static ConnectionListener mConnectionListener = new ConnectionListener() {
        public void reconnectingIn(int seconds) {
            Log.e("mConnectionListener", "reconnectingIn");
        }

        public void reconnectionSuccessful() {
            Log.e("mConnectionListener", "reconnectionSuccessful");
        }

        public void reconnectionFailed(Exception e) {
            Log.e("mConnectionListener", "reconnectionFailed");
        }

        public void connectionClosed() {
            Log.e("mConnectionListener", "connectionClosed");
        }

        public void connectionClosedOnError(Exception e) {
            Log.e("mConnectionListener", "connectionClosedOnError");
        }
    };

    PacketFilter mPacketFilter = new PacketFilter() {

        @Override
        public boolean accept(final Packet packet) {
            boolean flag = false;
            // Sender JID such as abc123@service/res; packets with no sender or no @ are rejected.
            final String form = packet.getFrom();
            Log.e("form", "form:"+form);
            if (null == form || !form.contains("@")) {
                return flag;
            }
            // Takes the text before @, so abc123@service/res gives friendObjId abc123.
            final String friendObjId = form.substring(0, form.indexOf("@"));

            // 正在与该好友聊天时不处理
            if (currentUserObjId != null && friendObjId.equals(currentUserObjId)) {
                // Returning false stores nothing for the open chat partner and keeps the packet
                // from mPacketListener.
                return flag;
            }
            // The lookup and insert move to a new thread so Smack's packet processing is not
            // blocked; accept returns true at once, before the type check below has run.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    // Loaded on first need and kept in the static field for later messages.
                    if (mUser == null) {
                        mUser = new UserProvider(mCtx).getUser();
                    }
                    if (!(packet instanceof org.jivesoftware.smack.packet.Message)
                            || ((org.jivesoftware.smack.packet.Message) packet).getType() != org.jivesoftware.smack.packet.Message.Type.chat) {
                        /** 非chat消息不处理 **/
                        return;
                    }

                    String message = ((org.jivesoftware.smack.packet.Message) packet).getBody();

                    User friend = null;
                    // Senders not yet cached are looked up over HTTP; an unknown sender ends the
                    // thread with nothing stored.
                    if (!friendObjMap.containsKey(friendObjId)) {
                        friend = getUserByLWObjId(friendObjId);
                        if (null == friend) {
                            return;
                        }
                    } else {
                        friend = friendObjMap.get(friendObjId);
                    }

                    if (null == mMessageManager) {
                        mMessageManager = MessageManager.getInstance(mCtx);
                    }
                    VelbetixMessage mVelbetixMessage = new VelbetixMessage();
                    mVelbetixMessage.fromAddr = form;
                    mVelbetixMessage.fromUserId = friendObjId;
                    // A cached entry without objectId is fetched again, and the result replaces it
                    // in the cache below.
                    if (null == friend.objectId) {
                        friend = getUserByLWObjId(friendObjId);
                        if (null == friend) {
                            return;
                        }
                    }
                    // Caching the resolved friend lets later messages from the same sender skip
                    // the HTTP call.
                    friendObjMap.put(friendObjId, friend);
                    // Name falls back from displayName to username and then to a fixed
                    // unknown-user label.
                    if (null != friend.displayName && friend.displayName.length() > 0) {
                        mVelbetixMessage.fromUserName = friend.displayName;
                    } else if (null != friend.username && friend.username.length() != 0) {
                        mVelbetixMessage.fromUserName = friend.username;
                    } else {
                        mVelbetixMessage.fromUserName = "未知用户";
                    }
                    mVelbetixMessage.fromUserPicUrl = friend.profilePicture;
                    // Received messages are stored as type 0.
                    mVelbetixMessage.msgType = 0;
                    mVelbetixMessage.time = TimeRender.getDate();
                    mVelbetixMessage.toUserId = mUser.objectId;
                    mVelbetixMessage.toUserPicUrl = mUser.profilePicture;
                    mVelbetixMessage.message = message;
                    // The recipient address comes from SlidingMenuFragment rather than from the
                    // packet.
                    mVelbetixMessage.toAddr = SlidingMenuFragment.userAddr;
                    mVelbetixMessage.isRead = 0;
                    // 已在工作线程：同步保存，下面的未读数广播才能数到这条
                    new MessageProvider(mCtx).insertMessage(mVelbetixMessage);

                    /** 通知handler弹出notification **/
                    Message msg = new Message();
                    // 0 is the only what value the handler acts on.
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("username", mVelbetixMessage.fromUserName);
                    bundle.putString("message", mVelbetixMessage.message);
                    bundle.putString("friendObjId", friendObjId);
                    bundle.putString("form", form);
                    msg.setData(bundle);
                    // Posts to the thread that created this object, so the notification and
                    // broadcast run there rather than on the worker.
                    handler.sendMessage(msg);

                }
            }.start();

            return true;
        }
    };

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    String _username = msg.getData().getString("username");
                    String _message = msg.getData().getString("message");
                    String _friendObjId = msg.getData().getString("friendObjId");
                    String _form = msg.getData().getString("form");
                    // Uses the same mCtx as the worker thread, so setContext must have been called
                    // on this object before messages arrive.
                    NotificationUtil.notification(mCtx, "收到" + _username + "的消息：", _message,
                            2 * 500, _friendObjId, _form);
                    NotificationUtil.sendGetUnReadMessageBroadCase(mCtx);
                }
                    break;
            }
        }
    };

    /**
     * Per-instance cache from sender ID to User, filled by the filter's worker threads; each new
     * object from getInstance starts with it empty.
     */
    private HashMap<String, User> friendObjMap = new HashMap<String, User>();

    private Context mCtx;

    /**
     * Appends the object ID to the configured user-info base URL and parses the JSON reply into a
     * User; returns null when no data comes back.
     */
    private User getUserByLWObjId(String objId) {
        String url = Configuration.url("http://users.example:90/userwebservice/userid-info/") + objId;
        String ret = VelbetixHttpClient.getDataFromUrl(null, url);
        if (ret != null) {
            return JsonPkgParser.parseLoginResultPkg(ret);
        }
        return null;
    }
}
