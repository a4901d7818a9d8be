/*
 * Keeps every loopj response handler that sends a message strongly reachable by recording it in a
 * static list, then lets the library's own sendMessage run unchanged. The shadow intercepts
 * sendMessage, adds the real handler once and forwards through a reflector whose @Direct method
 * skips the shadow. TestVelbetixApp calls release() at the start of each app to empty the list.
 */
package com.velbetix;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * loopj 1.4.4's Handler holds the response handler only weakly: once the request thread is done,
 * nothing else holds it, and a garbage collection before the main looper takes its messages drops
 * the callbacks. In a test the main looper runs only while the test waits, so each response handler
 * that sends a message is held here until the next app starts (TestVelbetixApp). Registered, with
 * loopj's package instrumented, in robolectric.properties.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler", isInAndroidSdk = false)
public class HeldResponseHandler {

    /**
     * Filled from request threads and emptied from the test thread, so a copy-on-write list lets
     * both happen without locking.
     */
    private static final List<Object> HELD = new CopyOnWriteArrayList<Object>();

    @RealObject
    private Object mHandler;

    @Implementation
    protected void sendMessage(Message message) {
        // The contains check stores each handler once, however many messages it sends.
        if (!HELD.contains(mHandler)) {
            HELD.add(mHandler);
        }
        // @Direct reaches the unshadowed method, so the message is sent as the library would send
        // it; calling sendMessage on mHandler itself would come back into this shadow.
        reflector(ResponseHandler.class, mHandler).sendMessage(message);
    }

    static void release() {
        HELD.clear();
    }

    @ForType(className = "com.loopj.android.http.AsyncHttpResponseHandler")
    interface ResponseHandler {
        @Direct
        void sendMessage(Message message);
    }
}
