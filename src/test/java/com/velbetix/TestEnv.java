package com.velbetix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.stubs.server.BackendServer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the backend stand-in once per JVM and points the app's settings at it
 * before any app class reads them, then waits for and reads what the screen shows.
 */
public final class TestEnv {

    public static final BackendServer SERVER = BackendServer.start(0);

    /** Every XMPP connection the apps of this JVM opened: one app's session outlives its test. */
    private static final List<Connection> XMPP_CONNECTIONS = new CopyOnWriteArrayList<Connection>();

    static {
        System.setProperty("velbetix.server", SERVER.baseUrl());
        Connection.addConnectionCreationListener(XMPP_CONNECTIONS::add);
        if (System.getProperty("velbetix.xmpp") == null) {
            System.setProperty("velbetix.xmpp", "127.0.0.1:5222");
        }
    }

    private TestEnv() {
    }

    /**
     * The app keeps its database helpers in statics (MessageManager holds one too), so a helper
     * made in an earlier test still writes to that test's database. Drops the helpers that belong
     * to an earlier test's app; this test's own ones stay.
     */
    public static void freshDatabases() {
        try {
            dropIfStale("com.velbetix.db.BaseDBHelper");
            if (dropIfStale("com.velbetix.db.MessageDBHelper")) {
                Field manager = Class.forName("com.velbetix.db.MessageManager").getDeclaredField("instance");
                manager.setAccessible(true);
                manager.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean dropIfStale(String helperClass) throws ReflectiveOperationException {
        Field instance = Class.forName(helperClass).getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object helper = instance.get(null);
        if (helper == null) {
            return false;
        }
        Field context = SQLiteOpenHelper.class.getDeclaredField("mContext");
        context.setAccessible(true);
        if (((Context) context.get(helper)).getApplicationContext() == RuntimeEnvironment.getApplication()) {
            return false;
        }
        instance.set(null, null);
        return true;
    }

    /**
     * Closes the XMPP connections earlier tests' apps left open, so that they neither take the
     * messages of a user signed in again nor, each signing in as that user, keep throwing the
     * other out.
     */
    public static void closeXmppConnections() {
        for (Connection connection : XMPP_CONNECTIONS) {
            close(connection);
        }
        XMPP_CONNECTIONS.clear();
    }

    /**
     * Smack 3.2.1's disconnect closes the reader while the reader thread, blocked in a read, holds
     * its lock, and waits for ever when the server does not end the stream; the socket closed
     * first (with no reconnection) ends that read.
     */
    private static void close(Connection connection) {
        try {
            Field config = Connection.class.getDeclaredField("config");
            config.setAccessible(true);
            ((ConnectionConfiguration) config.get(connection)).setReconnectionAllowed(false);
            Field socket = XMPPConnection.class.getDeclaredField("socket");
            socket.setAccessible(true);
            if (socket.get(connection) != null) {
                ((Socket) socket.get(connection)).close();
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new AssertionError(e);
        }
        connection.disconnect();
    }

    /** Lets the main looper and the fake clock run, and real time pass, until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the visible TextViews (buttons and edit fields included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** What an activity's window shows, as one line of texts. */
    public static String screen(Activity activity) {
        return String.join(" | ", texts(activity.getWindow().getDecorView()));
    }

    /** The first visible view under root whose text equals the given text, or null. */
    public static View findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the whole width of the view is inside the window. */
    public static boolean onScreen(View view) {
        Rect shown = new Rect();
        return view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth();
    }

    /** Searches the side menu for a team and taps the first team found. */
    public static void openFirstTeamFound(Activity activity, String query) {
        ((EditText) activity.findViewById(R.id.sliding_menu_search_input)).setText(query);
        activity.findViewById(R.id.sliding_menu_search_button).performClick();
        ListView found = (ListView) activity.findViewById(R.id.sliding_menu_search_list);
        waitUntil("search result", () -> found.getAdapter().getCount() > 0);
        shadowOf(found).populateItems();
        shadowOf(found).performItemClick(0);
    }

    /** Waits for a view showing the text in the activity's window and clicks it. */
    public static void clickText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> findText(root, text) != null);
        findText(root, text).performClick();
    }

    /** Starts, the way the system would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
