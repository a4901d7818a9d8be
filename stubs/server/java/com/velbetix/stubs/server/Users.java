/* Stand-in for Velbetix's backend web services (test and demo use): users, sign-in, profiles, follows, XMPP addresses and push installations. */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The user service: e-mail sign-up and login (JsonPackager.pkgSignUpOrLoginPkg, answered as
 * JsonPkgParser.parseLoginResultPkg reads it), Weibo/Facebook login (pkgWeiboLoginData,
 * parseSocialLoginResult), set-profile (pkgSetProfileData), userid-info, reset password,
 * follows, the XMPP address and the push installation.
 */
class Users {

    private static final String TAG = Users.class.getSimpleName();

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);

    private static final SecureRandom sRandom = new SecureRandom();

    private final BackendServer mServer;
    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
    private final Map<String, JSONObject> mInstallations = new LinkedHashMap<String, JSONObject>();

    static class User {
        String objectId;
        String username;
        String email;
        String password;
        String displayName;
        String gender;
        String phone;
        String profilePicture;
        /** "1" e-mail, "2" Weibo, "3" Facebook; the app reads "0" as a failed login. */
        String channel;
        String newsChannel;
        String powerLevel = "0";
        String token;
        Instant createdAt;
        Instant updatedAt;
        long weiboId = -1;
        long facebookId = -1;
        String weiboToken;
        String facebookToken;
        final Set<String> following = new LinkedHashSet<String>();
    }

    Users(BackendServer server) {
        mServer = server;
        Seed seed = server.mSeed;
        try {
            for (JSONObject u : Seed.objects(seed.userSeed.getJSONArray("users"))) {
                User user = new User();
                user.objectId = u.getString("objectId");
                user.email = u.getString("email");
                user.username = user.email;
                user.password = u.getString("password");
                user.displayName = u.getString("displayName");
                user.gender = u.optString("gender", "1");
                user.channel = "1";
                user.createdAt = seed.at(u.optInt("days"), 0);
                user.updatedAt = user.createdAt;
                mUsers.put(user.objectId, user);
            }
            JSONArray follows = seed.userSeed.getJSONArray("follows");
            for (int i = 0; i < follows.length(); i++) {
                JSONArray pair = follows.getJSONArray(i);
                mUsers.get(pair.getString(0)).following.add(pair.getString(1));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(TAG + ": bad users.json: " + e.getMessage(), e);
        }

        server.route("userwebservice", "signup", this::signUp);
        server.route("userwebservice", "login", this::login);
        server.route("userwebservice", "set-profile", this::setProfile);
        server.route("userwebservice", "userid-info", this::userInfo);
        server.route("UserWebService", "GetAddress", this::address);
        server.route("UserWebService", "ResetPassword", this::resetPassword);
        server.route("UserWebService", "RelationChange", this::relationChange);
        server.route("UserWebService", "GetFollowingUsers", this::following);
        server.route("InstallationWebService", "Setup", this::installationSetup);
    }

    User get(String objectId) {
        return objectId == null ? null : mUsers.get(objectId);
    }

    Collection<User> all() {
        return mUsers.values();
    }

    /** The picture the app shows for a user: the uploaded one, else the server's avatar path. */
    String picture(User user) {
        if (user.profilePicture != null && !user.profilePicture.isEmpty()) {
            return user.profilePicture;
        }
        return mServer.baseUrl() + "/avatar/" + user.objectId + ".jpg";
    }

    /**
     * POST userwebservice/signup {username, password, socialid, type, language}. Answers the new
     * objectId as a JSON string; "0" for missing fields, "-1" when the e-mail is taken
     * (SignUpFragment, LoginDialogActivity).
     */
    private Reply signUp(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        String username = body.optString("username", "").trim();
        String password = body.optString("password", "");
        if (username.isEmpty() || username.equals("null") || password.isEmpty() || password.equals("null")) {
            return Reply.quoted("0");
        }
        if (findByName(username) != null) {
            return Reply.quoted("-1");
        }
        User user = newUser();
        user.username = username;
        user.email = username.contains("@") ? username : null;
        user.password = password;
        user.displayName = username.contains("@") ? username.substring(0, username.indexOf('@')) : username;
        user.channel = "1";
        mUsers.put(user.objectId, user);
        return Reply.quoted(user.objectId);
    }

    /**
     * POST userwebservice/login. Type 1 (Weibo) and 2 (Facebook) find or create the user of that
     * social id (LoginDialogActivity, LoginSelectFragment); otherwise an e-mail login
     * (AsyncLoginTask). A refused login answers channel "0".
     */
    private Reply login(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        int type = body.optInt("type", 0);
        if (type == 1 || type == 2) {
            return socialLogin(body, type);
        }
        String username = body.optString("username", "").trim();
        String password = body.optString("password", "");
        User user = findByName(username);
        if (user == null || user.password == null || !user.password.equals(password)) {
            JSONObject refused = new JSONObject();
            refused.put("channel", "0");
            return Reply.json(refused);
        }
        user.token = newToken();
        return Reply.json(toJson(user, true));
    }

    private Reply socialLogin(JSONObject body, int type) throws JSONException {
        long socialId = body.has("socialId") ? body.optLong("socialId", -1) : body.optLong("socialid", -1);
        String username = body.optString("username", "").trim();
        String token = body.optString("password", "");
        if (socialId <= 0) {
            JSONObject refused = new JSONObject();
            refused.put("channel", "0");
            return Reply.json(refused);
        }
        User user = null;
        for (User u : mUsers.values()) {
            if ((type == 1 && u.weiboId == socialId) || (type == 2 && u.facebookId == socialId)) {
                user = u;
                break;
            }
        }
        if (user == null) {
            user = newUser();
            user.username = username.isEmpty() || username.equals("null") ? "user" + socialId : username;
            user.displayName = user.username;
            user.channel = type == 1 ? "2" : "3";
            mUsers.put(user.objectId, user);
        }
        if (type == 1) {
            user.weiboId = socialId;
            user.weiboToken = token;
        } else {
            user.facebookId = socialId;
            user.facebookToken = token;
        }
        user.updatedAt = Instant.now();
        user.token = newToken();
        return Reply.json(toJson(user, true));
    }

    /**
     * POST userwebservice/set-profile (pkgSetProfileData: only the fields the user has). Answers
     * "1" when saved; "2" when the display name belongs to another user: then the name is kept
     * and the other fields are saved (UserUsedEditActivity tells the user the name is taken, the
     * older screens count "2" as done). "0" for an unknown user.
     */
    private Reply setProfile(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        User user = get(body.optString("user_id", null));
        if (user == null) {
            return Reply.quoted("0");
        }
        String answer = "1";
        String name = body.optString("display_name", null);
        if (name != null) {
            User holder = findByDisplayName(name.trim());
            if (holder != null && holder != user) {
                answer = "2";
            } else {
                user.displayName = name.trim();
            }
        }
        if (body.has("profile_picture")) {
            user.profilePicture = body.getString("profile_picture");
        }
        if (body.has("email")) {
            user.email = body.getString("email");
        }
        if (body.has("phone")) {
            user.phone = body.getString("phone");
        }
        if (body.has("news_channel")) {
            user.newsChannel = body.getString("news_channel");
        }
        if (body.has("gender")) {
            user.gender = body.getString("gender");
        }
        user.updatedAt = Instant.now();
        return Reply.quoted(answer);
    }

    /** GET userwebservice/userid-info/{objectId}: the user (parseLoginResultPkg, parseGetUserByObjectId), or null. */
    private Reply userInfo(Call call) throws JSONException {
        User user = get(call.field(0));
        return user == null ? Reply.bare("null") : Reply.json(toJson(user, false));
    }

    /**
     * GET UserWebService/GetAddress/{objectId}: the user's XMPP address as a JSON string,
     * "{objectId}@{xmpp host}" (host from velbetix.xmpp, default 127.0.0.1). An unknown user
     * answers null, on which VelbetixApp registers the account.
     */
    private Reply address(Call call) {
        User user = get(call.field(0));
        if (user == null) {
            return Reply.bare("null");
        }
        return Reply.quoted(user.objectId + "@" + xmppDomain());
    }

    static String xmppDomain() {
        String setting = System.getProperty("velbetix.xmpp");
        if (setting == null || setting.trim().isEmpty()) {
            return "127.0.0.1";
        }
        String host = setting.trim();
        int colon = host.lastIndexOf(':');
        return colon > 0 ? host.substring(0, colon) : host;
    }

    /** POST UserWebService/ResetPassword {username, oldpassword, newpassword}: "1" done, "0" refused. */
    private Reply resetPassword(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        User user = findByName(body.optString("username", "").trim());
        String oldPassword = body.optString("oldpassword", "");
        String newPassword = body.optString("newpassword", "");
        if (user == null || !oldPassword.equals(user.password) || newPassword.isEmpty()) {
            return Reply.bare("0");
        }
        user.password = newPassword;
        user.updatedAt = Instant.now();
        return Reply.bare("1");
    }

    /** GET UserWebService/RelationChange/{from},{to},{add|remove}: "1" done, "0" refused (FriendShipActionTask). */
    private Reply relationChange(Call call) {
        User from = get(call.field(0));
        User to = get(call.field(1));
        String action = call.field(2).toLowerCase(Locale.ROOT);
        if (from == null || to == null || from == to) {
            return Reply.bare("0");
        }
        if ("add".equals(action)) {
            from.following.add(to.objectId);
        } else if ("remove".equals(action)) {
            from.following.remove(to.objectId);
        } else {
            return Reply.bare("0");
        }
        return Reply.bare("1");
    }

    /** GET UserWebService/GetFollowingUsers/{objectId}: the users followed (parseGetFollowingResultPkg). */
    private Reply following(Call call) throws JSONException {
        User user = get(call.field(0));
        List<Object> list = new ArrayList<Object>();
        if (user != null) {
            for (String id : user.following) {
                User followed = get(id);
                if (followed != null) {
                    list.add(toJson(followed, false));
                }
            }
        }
        return Reply.json(BackendServer.array(list));
    }

    /** POST InstallationWebService/Setup (PushPresenter): kept by device token; the app only logs the answer. */
    private Reply installationSetup(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        String token = body.optString("device_token", "");
        if (token.isEmpty()) {
            return Reply.bare("0");
        }
        body.put("updatedAt", ISO.format(Instant.now()));
        mInstallations.put(token, body);
        return Reply.bare("1");
    }

    JSONObject installation(String deviceToken) {
        return mInstallations.get(deviceToken);
    }

    /** The user as the app's user parsers read it; the session token only on login answers. */
    JSONObject toJson(User user, boolean withToken) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("user_id", user.objectId);
        o.put("objectId", user.objectId);
        o.put("username", user.username);
        if (user.email != null) {
            o.put("email", user.email);
        }
        o.put("displayName", user.displayName);
        o.put("gender", user.gender == null ? "1" : user.gender);
        if (user.phone != null) {
            o.put("phone", user.phone);
        }
        o.put("profilePicture", picture(user));
        o.put("channel", user.channel);
        if (user.newsChannel != null) {
            o.put("newsChannel", user.newsChannel);
        }
        o.put("PowerLevel", user.powerLevel);
        o.put("CreditsId", user.objectId);
        o.put("emailVerified", false);
        if (user.weiboId > 0) {
            o.put("weiboId", user.weiboId);
        }
        if (user.facebookId > 0) {
            o.put("facebookId", user.facebookId);
        }
        o.put("createdAt", ISO.format(user.createdAt));
        o.put("updatedAt", ISO.format(user.updatedAt));
        if (withToken) {
            o.put("token", user.token);
        }
        return o;
    }

    /** By login name or e-mail, without regard to case. */
    private User findByName(String name) {
        for (User u : mUsers.values()) {
            if ((u.username != null && u.username.equalsIgnoreCase(name))
                    || (u.email != null && u.email.equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    private User findByDisplayName(String name) {
        for (User u : mUsers.values()) {
            if (name.equals(u.displayName)) {
                return u;
            }
        }
        return null;
    }

    private User newUser() {
        User user = new User();
        do {
            user.objectId = hex(12);
        } while (mUsers.containsKey(user.objectId));
        user.createdAt = Instant.now();
        user.updatedAt = user.createdAt;
        return user;
    }

    private static String newToken() {
        return hex(16);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        sRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
