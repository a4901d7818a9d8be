/*
 * Test Application whose onCreate clears what earlier tests' apps left behind before the real
 * start-up runs.
 */
package com.velbetix;

import android.os.SystemClock;

/**
 * The app as Robolectric starts it for each test (Robolectric takes "Test" + the manifest's
 * application class): the XMPP sessions that earlier tests' apps left open are closed first, so
 * that none goes on signing in as the same user and throwing this test's session out, and the
 * response handlers held for earlier tests are let go. The host's clock, which Robolectric starts
 * in 1970, is set to the real time, so the app sees today's date.
 */
public class TestVelbetixApp extends VelbetixApp {
    @Override
    public void onCreate() {
        // This runs before super.onCreate, so the old sessions are gone before this app can sign
        // in as the same user.
        TestEnv.closeXmppConnections();
        HeldResponseHandler.release();
        // The clock is set before super.onCreate, so whatever the app reads during start-up
        // already sees the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        super.onCreate();
    }
}
