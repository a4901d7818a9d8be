/*
 * Drives the app's private chat end to end under Robolectric, against a local web service and XMPP
 * server started once in the static block. It covers sign-up and automatic sign-in, sending a
 * typed message with a face, receiving while the chat is closed or backgrounded, and the inbox
 * list. Each test picks an Application subclass through @Config, which resets the static database
 * singletons and can store a user before the app's own start-up runs. A friend logs in on a
 * separate plain XMPP client, and that client's packet collector captures what the app sends.
 * tearDown closes every connection so no session keeps posting into later tests.
 */
package com.velbetix.ui;

import static com.velbetix.TestEnv.clickText;
import static com.velbetix.TestEnv.findText;
import static com.velbetix.TestEnv.screen;
import static com.velbetix.TestEnv.texts;
import static com.velbetix.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.TestEnv;
import com.velbetix.TestVelbetixApp;
import com.velbetix.VelbetixApp;
import com.velbetix.XmppServer;
import com.velbetix.db.BaseDBHelper;
import com.velbetix.db.MessageDBHelper;
import com.velbetix.db.MessageManager;
import com.velbetix.db.MessageProvider;
import com.velbetix.db.UserProvider;
import com.velbetix.ui.model.User;
import com.velbetix.ui.msg.VelbetixMessage;
import com.velbetix.ui.msg.XmppConnectionMgr;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Private chat over prosody: accounts, send, receive, inbox. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    static {
        // Calls baseUrl() for its side effect on the shared test server before the XMPP server
        // starts. Both run once, when the class loads, ahead of any test's app.
        TestEnv.SERVER.baseUrl();
        XmppServer.start();
    }

    /**
     * Account ids of the three users. An id plus DOMAIN is the bare XMPP address the assertions
     * expect, and a full address adds "/" and a resource after it.
     */
    static final String ZHANG = "5301a0c1e4b0f1a2b3c4d501";
    static final String LI = "5301a0c1e4b0f1a2b3c4d502";
    static final String CHEN = "5301a0c1e4b0f1a2b3c4d503";
    static final String DOMAIN = "@127.0.0.1";

    /**
     * The app as a fresh install starts: the process-wide database helpers (static singletons, still
     * on an earlier test's database) are dropped first.
     */
    public static class FreshApp extends TestVelbetixApp {
        /**
         * Runs on every test's app start, so each test begins with helpers built against its own
         * database.
         */
        @Override
        public void onCreate() {
            try {
                // The field names must match the helper classes exactly. A renamed or missing
                // field surfaces as the AssertionError below and fails the test at start-up.
                for (Field field : new Field[] {BaseDBHelper.class.getDeclaredField("mInstance"),
                        MessageDBHelper.class.getDeclaredField("mInstance"),
                        MessageManager.class.getDeclaredField("instance")}) {
                    field.setAccessible(true);
                    // A null receiver addresses the static field itself, which is left null.
                    field.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // Runs before super.onCreate() so the user is already in the new database when the
            // app's start-up looks for one.
            storeUser();
            super.onCreate();
        }

        /**
         * Hook for subclasses; a fresh install stores no user.
         */
        void storeUser() {
        }
    }

    /** The app as it starts with a stored user (国安老张). */
    public static class ZhangApp extends FreshApp {
        /**
         * Not final, so ChenApp's constructor can overwrite these after the field initializers
         * run; storeUser reads them later, during onCreate.
         */
        String mId = ZHANG;
        String mName = "国安老张";

        @Override
        void storeUser() {
            User user = new User();
            user.objectId = mId;
            // The username is derived from the id, e.g. ZHANG + "@example.com".
            user.username = mId + "@example.com";
            user.displayName = mName;
            new UserProvider(this).insertUser(user);
        }
    }

    /** The app as it starts with the stored user 恒大阿陈, whom no other test stores. */
    public static class ChenApp extends ZhangApp {
        public ChenApp() {
            mId = CHEN;
            mName = "恒大阿陈";
        }
    }

    /**
     * The friend's own XMPP connection, set by friendOnline. Tests that never call friendOnline
     * leave it null.
     */
    private XMPPConnection mFriend;

    @After
    public void tearDown() {
        // no session of this test's apps, nor the friend's, may go on reconnecting and posting
        // into later tests
        TestEnv.closeXmppConnections();
        // The app's manager is disconnected and its session unregistered so nothing reconnects in
        // the background after the test.
        VelbetixApp.mXmppConnectionMgr.disconnect();
        XmppConnectionMgr.unregisterSession();
    }

    @Test
    @Config(application = FreshApp.class)
    public void signUpRegistersAndSignsInTheXmppAccount() throws Exception {
        WelcomeActivity welcome = launch();
        clickText(welcome, "注册");
        // The form is inflated after the click, so its fields are awaited before they are filled.
        waitUntil("sign-up form", () -> welcome.findViewById(R.id.et_sign_name) != null);
        ((EditText) welcome.findViewById(R.id.et_sign_name)).setText("chat.xiaowang@example.com");
        ((EditText) welcome.findViewById(R.id.et_sign_pd)).setText("654321");
        welcome.findViewById(R.id.btn_sign_login).performClick();

        // Sign-up stores the user locally. The stored objectId then names the XMPP account that
        // must sign in.
        waitUntil("user stored", () -> new UserProvider(welcome).getUser() != null);
        String id = new UserProvider(welcome).getUser().objectId;
        waitUntil("signed in over XMPP", () -> signedIn(id));
        assertEquals("\"" + id + DOMAIN + "\"", get("/UserWebService/GetAddress/" + id));
    }

    @Test
    @Config(application = ChenApp.class)
    public void storedUserAtStartIsRegisteredAndSignedIn() throws Exception {
        // Nothing is tapped: ChenApp's start-up alone must register and sign in this account,
        // since no other test creates it.
        waitUntil("signed in over XMPP", () -> signedIn(CHEN));
        assertEquals("\"" + CHEN + DOMAIN + "\"", get("/UserWebService/GetAddress/" + CHEN));
    }

    @Test
    @Config(application = ZhangApp.class)
    public void hallRowChatSendsTypedMessageWithFaceToFriend() throws Exception {
        // The friend is online before the app starts, and the collector exists before anything is
        // sent, so the message is not missed.
        PacketCollector friendInbox = friendOnline(LI);
        MainActivity main = startMain().get();
        waitUntil("signed in over XMPP", () -> signedIn(ZHANG));
        main.findViewById(R.id.sliding_menu_hall).performClick();
        clickText(main, "足协杯申花加油！");
        // Item 2 of the row's dialog opens the chat; TestEnv.startNext builds the activity that
        // click started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ChatFormActivity chat = TestEnv.startNext(main);
        waitUntil("friend's name", () -> screen(chat).contains("申花小李"));

        EditText input = (EditText) chat.findViewById(R.id.edit_input);
        input.setText("周末见 ");
        // The cursor is moved to the end so the face token lands after the typed text.
        input.setSelection(input.length());
        chat.findViewById(R.id.img_face).performClick();
        // The face picker is a popup window, and its GridView is found by walking the popup's view
        // tree.
        GridView faces = findGrid(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        waitUntil("faces", () -> faces.getChildCount() > 0);
        faces.getChildAt(0).performClick();
        assertEquals("周末见 [cool]", input.getText().toString());
        clickText(chat, "发送");

        // Waits up to 10 seconds on the friend's collector; on a timeout nextResult returns null
        // and getBody fails.
        Message got = (Message) friendInbox.nextResult(10000);
        assertEquals("周末见 [cool]", got.getBody());
        // getFrom is a full address with a resource, so only the bare-address prefix is checked.
        assertTrue(got.getFrom(), got.getFrom().startsWith(ZHANG + DOMAIN));
        ListView list = (ListView) chat.findViewById(R.id.listview);
        // One row appears; the assertions below expect own messages on the right-hand side of the
        // row layout.
        waitUntil("message on the right", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.right).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.left).getVisibility());
        assertEquals("周末见 [cool]", ((TextView) row.findViewById(R.id.message)).getText().toString());
        waitUntil("message stored", () -> MessageManager.getInstance(chat).getMessageByFriendId(LI) != null);
        VelbetixMessage stored = MessageManager.getInstance(chat).getMessageByFriendId(LI).get(0);
        // msgType 1 marks a message this user sent, matching ZHANG's own reply in the inbox
        // fixture below.
        assertEquals(1, stored.msgType);
        assertEquals("周末见 [cool]", stored.message);
    }

    @Test
    @Config(application = ZhangApp.class)
    public void friendsMessageIsNotifiedWhileClosedAndShownInOpenChatBackFromTheBackground() throws Exception {
        friendOnline(LI);
        MainActivity main = startMain().get();
        waitUntil("signed in over XMPP", () -> signedIn(ZHANG));
        TextView count = (TextView) main.findViewById(R.id.sliding_menu_msg_count);
        // The unread badge is hidden until a message arrives.
        assertEquals(View.GONE, count.getVisibility());

        // The body mixes XML-special characters with a face token, and the assertions below check
        // it is stored unchanged.
        mFriend.getChatManager().createChat(ZHANG + DOMAIN, null).sendMessage("<加油> & 周末见[cool]");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        waitUntil("unread count in the menu", () -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("收到申花小李的消息：", shadowOf(notification).getContentTitle().toString());
        VelbetixMessage stored = MessageManager.getInstance(main).getMessageByFriendId(LI).get(0);
        assertEquals("<加油> & 周末见[cool]", stored.message);
        // isRead 0, because no chat with the friend was open when the message arrived.
        assertEquals(0, stored.isRead);

        // The notification's PendingIntent is unwrapped to its saved Intent, which starts the chat
        // the way a tap on the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ActivityController<ChatFormActivity> chatScreen = Robolectric.buildActivity(ChatFormActivity.class, open).setup();
        ChatFormActivity chat = chatScreen.get();
        waitUntil("friend's name", () -> screen(chat).contains("申花小李"));
        // back from the background: the open chat still shows the friend's message
        chatScreen.pause().stop().restart().start().resume();
        mFriend.getChatManager().createChat(ZHANG + DOMAIN, null).sendMessage("到了吗");
        ListView list = (ListView) chat.findViewById(R.id.listview);
        // Two rows are expected: the message stored earlier and the new one.
        waitUntil("both messages", () -> list.getChildCount() == 2 && texts(list).contains("到了吗"));
        // Incoming messages sit on the left side of their row.
        View item = rowOf(findText(list, "到了吗"));
        assertEquals(View.VISIBLE, item.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.right).getVisibility());

        // left chat: the next message is stored once, as unread
        chat.onBackPressed();
        // The chat is fully destroyed so the next message arrives with no chat open.
        chatScreen.pause().stop().destroy();
        mFriend.getChatManager().createChat(ZHANG + DOMAIN, null).sendMessage("还在吗");
        waitUntil("unread count again", () -> count.getVisibility() == View.VISIBLE);
        // Once the badge shows, a further second passes so a second stored copy of the message
        // would already be counted below.
        long settle = System.nanoTime() + 1_000_000_000L;
        waitUntil("a second", () -> System.nanoTime() > settle);
        List<VelbetixMessage> all = MessageManager.getInstance(main).getMessageByFriendId(LI);
        // The list holds 3 messages: two shown while the chat was open and this one. Only this
        // last one is unread.
        assertEquals(3, all.size());
        assertEquals(1, MessageManager.getInstance(main).getUnReadMsgCount());
    }

    @Test
    @Config(application = ZhangApp.class)
    public void inboxListsConversationsOpensChatMarksReadAndClears() throws Exception {
        friendOnline(LI);
        // Four messages are stored directly before the main screen starts: a read one from CHEN,
        // two unread from LI, and ZHANG's own read reply to LI.
        Context app = RuntimeEnvironment.getApplication();
        MessageProvider store = new MessageProvider(app);
        store.insertMessage(message(CHEN, "恒大阿陈", ZHANG, "恭喜恭喜", 0, 1, "2024-05-01 10:00:00"));
        store.insertMessage(message(LI, "申花小李", ZHANG, "在吗", 0, 0, "2024-05-02 09:00:00"));
        store.insertMessage(message(LI, "申花小李", ZHANG, "周末看球？", 0, 0, "2024-05-02 09:01:00"));
        store.insertMessage(message(ZHANG, "国安老张", LI, "好啊[cool]", 1, 1, "2024-05-02 09:05:00"));

        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        main.findViewById(R.id.sliding_menu_msg).performClick();
        View frame = main.findViewById(R.id.main_content_frame);
        waitUntil("inbox", () -> texts(frame).contains("恭喜恭喜"));
        String inbox = String.join(" | ", texts(frame));
        // ZHANG's own reply adds no conversation under his name. LI's row shows the unread count
        // (2) with the time and text of LI's latest message, not the later reply. CHEN's read
        // message shows no count.
        assertFalse(inbox, inbox.contains("国安老张"));
        assertTrue(inbox, inbox.contains("申花小李 | (2) | 2024-05-02 09:01:00 | 周末看球？"));
        assertTrue(inbox, inbox.contains("恒大阿陈 | 2024-05-01 10:00:00 | 恭喜恭喜"));

        // The tap goes to the list row holding the name, not to the text view itself.
        rowOf(findText(main.getWindow().getDecorView(), "申花小李")).performClick();
        ChatFormActivity chat = TestEnv.startNext(main);
        waitUntil("history", () -> texts(chat.findViewById(R.id.listview)).contains("在吗"));
        // Opening LI's chat marks both unread messages read, so the total unread count reaches 0.
        waitUntil("marked read", () -> MessageManager.getInstance(app).getUnReadMsgCount() == 0);
        // MainActivity goes through stop and resume, after which the inbox must no longer show the
        // (2).
        controller.pause().stop().restart().start().resume();
        waitUntil("no unread count", () -> !texts(frame).contains("(2)"));

        // Clearing removes every conversation and shows a toast. countTotalMessage then yields
        // null rather than 0.
        clickText(main, "清空");
        waitUntil("empty inbox", () -> !texts(frame).contains("恭喜恭喜") && !texts(frame).contains("申花小李"));
        assertEquals("删除完毕", ShadowToast.getTextOfLatestToast());
        assertEquals(null, MessageManager.getInstance(app).countTotalMessage());
    }

    /**
     * msgType 1 marks a message ZHANG sent and 0 one he received. isRead uses 1 for read.
     */
    private static VelbetixMessage message(String from, String fromName, String to, String text,
            int msgType, int isRead, String time) {
        VelbetixMessage m = new VelbetixMessage();
        m.fromUserId = from;
        m.fromUserName = fromName;
        m.toUserId = to;
        // Only LI is told apart; any other recipient gets ZHANG's display name.
        m.toUserName = to.equals(LI) ? "申花小李" : "国安老张";
        m.message = text;
        m.msgType = msgType;
        m.isRead = isRead;
        m.time = time;
        return m;
    }

    private static WelcomeActivity launch() {
        // The launcher Intent of the app's package starts WelcomeActivity as a home-screen tap
        // would, and setup() takes it to resumed.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.bop42.velbetix");
        return Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    /** The launcher, which goes straight on to MainActivity with the stored user. */
    private static ActivityController<MainActivity> startMain() {
        // Takes whatever activity WelcomeActivity started during its setup and runs that Intent as
        // MainActivity.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static boolean signedIn(String id) {
        // Reads the app's static connection, which is null before the app first connects.
        XMPPConnection connection = XmppConnectionMgr.connection;
        // The trailing "/" requires a full address with a bound resource, not merely a matching
        // prefix.
        return connection != null && connection.isAuthenticated()
                && connection.getUser().startsWith(id + DOMAIN + "/");
    }

    /** The friend on a plain Smack client (account made if missing); collects what reaches him. */
    private PacketCollector friendOnline(String id) throws XMPPException {
        // The velbetix.xmpp property holds host:port. Only the text after the first ':' is parsed,
        // as the port; a missing property fails with NullPointerException.
        String xmpp = System.getProperty("velbetix.xmpp");
        mFriend = new XMPPConnection(new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(xmpp.substring(xmpp.indexOf(':') + 1))));
        mFriend.connect();
        try {
            // Every XMPPException here is swallowed, so an account that cannot be made shows up
            // only as a failed login below.
            mFriend.getAccountManager().createAccount(id, XmppConnectionMgr.DEFAULT_PSW);
        } catch (XMPPException alreadyThere) {
            // 409: made by an earlier test
        }
        mFriend.login(id, XmppConnectionMgr.DEFAULT_PSW, "test");
        // Only Message packets are collected, starting from this call; anything that reached the
        // friend earlier is not in the collector.
        return mFriend.createPacketCollector(new PacketTypeFilter(Message.class));
    }

    /** The list row holding a view. */
    private static View rowOf(View view) {
        // Climbs parent by parent until the view is a direct child of a ListView, so the given
        // view must sit inside one.
        while (!(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search in child order that returns the first GridView, or null when there is
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                GridView found = findGrid(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String get(String path) throws Exception {
        // Reads the whole response body as UTF-8. An HTTP error status makes openStream throw,
        // which fails the calling test.
        try (InputStream in = new URL(TestEnv.SERVER.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
