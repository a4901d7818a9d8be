/*
 * Holds the app id and requested permissions for the Facebook SDK, plus helpers that return a
 * usable Session and compare permission sets.
 */
package com.velbetix.network.client;

import android.content.Context;

import com.facebook.Session;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FaceBookClient {
    public static String app_id= "YOUR_FACEBOOK_APP_ID";
    public static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

    /**
     * Reuses the active session unless there is none or it is closed. Otherwise it builds one with
     * app_id and makes it active, so later calls return that same object.
     */
    public static Session createSession(Context ctx) {
        Session session = Session.getActiveSession();
        if (session == null || session.getState().isClosed()) {
            session = new Session.Builder(ctx).setApplicationId(app_id).build();
            Session.setActiveSession(session);
        }
        return session;
    }

    /**
     * Returns true when every element of subset is in superset, so an empty subset always yields
     * true.
     */
    public static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
}
