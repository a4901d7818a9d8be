package com.velbetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

/**
 * The start command (README): `mvn -B -q test -Dtest=StartApp`. Starts the app under Robolectric
 * from the manifest's launcher activity, with the backend stand-in running in-process and the
 * settings pointing at it (TestEnv), prints the texts the screen shows and saves the screen as
 * target/screenshot.png. Not part of the test suite (excluded in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    static {
        // Reading SERVER runs TestEnv's static initializer; the returned URL itself is not used.
        TestEnv.SERVER.baseUrl();
    }

    /**
     * The chat server (velbetix.xmpp): Debian's prosody with stubs/xmpp/prosody.cfg.lua, started
     * by the XmppServer listener before the app; this tells whether it answers at that address.
     */
    private static String chatServer() {
        String xmpp = System.getProperty("velbetix.xmpp");
        String host = xmpp.substring(0, xmpp.lastIndexOf(':'));
        int port = Integer.parseInt(xmpp.substring(xmpp.lastIndexOf(':') + 1));
        try (Socket socket = new Socket()) {
            // The connect timeout is one second. Any IOException, whether refused or timed out,
            // reports the chat as off and the run goes on.
            socket.connect(new InetSocketAddress(host, port), 1000);
            return xmpp + " (running)";
        } catch (IOException e) {
            return xmpp + " (not running: chat is off)";
        }
    }

    @Test
    public void start() throws Exception {
        String chat = chatServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launch intent's component names the manifest's launcher activity, and loading that
        // class lets buildActivity create the same activity the system would.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        // let the first screen load what it asks the stand-in for
        for (int i = 0; i < 40; i++) {
            // Forty rounds of 50 ms fake time plus a 25 ms real sleep come to about 2 s of looper
            // time and 1 s of wall time. Background requests get to answer, and their posted
            // callbacks then run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }

        View decor = activity.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view, and the NATIVE graphics mode makes
        // draw() put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path resolves against the working directory. PNG is lossless, so the quality
        // argument of 100 has no effect.
        File png = new File("target", "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        StringBuilder report = new StringBuilder("\n==== Velbetix under Robolectric ====\n");
        report.append("launcher:   ").append(type.getName()).append('\n');
        report.append("backend:    ").append(TestEnv.SERVER.baseUrl()).append(" (stand-in)\n");
        report.append("chat:       ").append(chat).append('\n');
        // The finishing mark shows when the launcher activity has already handed off to another
        // one, whose texts then do not appear here.
        report.append("showing:    ").append(activity.getClass().getName())
                .append(activity.isFinishing() ? " (finishing)" : "").append('\n');
        report.append("screen texts:\n");
        for (String text : TestEnv.texts(decor)) {
            report.append("  ").append(text).append('\n');
        }
        report.append("screenshot: ").append(png.getAbsolutePath()).append(" (")
                .append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(")\n");
        System.out.println(report);
    }
}
