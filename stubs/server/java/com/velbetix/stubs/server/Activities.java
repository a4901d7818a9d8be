/* Stand-in for Velbetix's backend web services (test and demo use): hall posts, likes, comments, timelines, news and banners. */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The activity service. Posts, likes and comments are kept in memory; seed posts come from
 * users.json, news items from content.json (news share the id space of posts, so they can be
 * liked and commented on too). Lists answer in the shape JsonPkgParser.parseGetUserActivityResult,
 * parseGetUserTimeLine, parseUserActivityList, parseActivityComment and parseBannerData read.
 */
class Activities {

    private static final String TAG = Activities.class.getSimpleName();

    /** Times as the app shows them: parseUserActivity cuts "T" and the milliseconds. */
    private static final DateTimeFormatter LOCAL_ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter LOCAL_PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    private static final int DEFAULT_PAGE_SIZE = 20;

    private final BackendServer mServer;
    private final Map<String, Post> mPosts = new LinkedHashMap<String, Post>();
    private int mNextId = 1;

    static class Post {
        String id;
        int type;
        String content;
        String matchId;
        String teamId;
        String fromUserId;
        String fromUserName;
        String profilePicture;
        String photoUrl;
        String linkUrl;
        String newsChannel;
        String toUserId;
        String toUserName;
        Instant createdAt;
        Instant updatedAt;
        final Set<String> likes = new LinkedHashSet<String>();
        final List<JSONObject> comments = new ArrayList<JSONObject>();
        /** News items: their teams, title and text (shown at /news/{id}.html). */
        boolean news;
        final List<Integer> newsTeams = new ArrayList<Integer>();
        String body;
    }

    Activities(BackendServer server) {
        mServer = server;
        Seed seed = server.mSeed;
        try {
            for (JSONObject p : Seed.objects(seed.userSeed.getJSONArray("posts"))) {
                Post post = new Post();
                post.id = p.getString("id");
                post.type = 0;
                post.content = p.getString("content");
                post.matchId = p.has("match") ? String.valueOf(p.getInt("match")) : null;
                post.teamId = p.has("team") ? String.valueOf(p.getInt("team")) : null;
                post.fromUserId = p.getString("from");
                post.createdAt = dated(seed, post.matchId, p.optInt("days"), p.has("minutes") ? p.getInt("minutes") : null);
                post.updatedAt = post.createdAt;
                JSONArray likes = p.getJSONArray("likes");
                for (int i = 0; i < likes.length(); i++) {
                    post.likes.add(likes.getString(i));
                }
                int minute = 1;
                for (JSONObject c : Seed.objects(p.getJSONArray("comments"))) {
                    post.comments.add(comment(c.getString("content"),
                            LOCAL_PLAIN.format(post.createdAt.plusSeconds(60L * minute++)), c.getString("from"), null, null));
                }
                put(post);
            }
            for (JSONObject n : seed.news) {
                Post post = new Post();
                post.id = n.getString("id");
                post.news = true;
                post.type = 0;
                post.content = n.getString("title");
                post.body = n.getString("body");
                post.newsChannel = n.getString("channel");
                post.matchId = n.has("match") ? String.valueOf(n.getInt("match")) : null;
                JSONArray teams = n.getJSONArray("teams");
                for (int i = 0; i < teams.length(); i++) {
                    post.newsTeams.add(teams.getInt(i));
                }
                post.teamId = post.newsTeams.isEmpty() ? null : String.valueOf(post.newsTeams.get(0));
                post.photoUrl = n.getBoolean("photo") ? "/newsphoto/" + post.id + ".jpg" : null;
                post.linkUrl = "/news/" + post.id + ".html";
                post.createdAt = dated(seed, post.matchId, n.getInt("days"), n.has("minutes") ? n.getInt("minutes") : null);
                post.updatedAt = post.createdAt;
                put(post);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(TAG + ": bad seed posts or news: " + e.getMessage(), e);
        }

        server.route("ActivityWebService", "GetHallActivity", this::hall);
        server.route("ActivityWebService", "LikeActivity", this::like);
        server.route("ActivityWebService", "PostActivity", this::postActivity);
        server.route("ActivityWebService", "GetActivityComment", this::comments);
        server.route("ActivityWebService", "CommentActivity", this::addComment);
        server.route("ActivityWebService", "GetMatchRalatedTimeline", this::matchTimeline);
        server.route("ActivityWebService", "GetActivity", this::activity);
        server.route("ActivityWebService", "GetUserTimeline", this::userTimeline);
        server.route("ActivityWebService", "GetRalatedNewsTimeline", this::relatedNewsTimeline);
        server.route("ActivityWebService", "GetBanner", this::banners);
        server.route("newswebservice", "related_news", this::relatedNews);
        server.routePrefix("news", this::newsPage);
    }

    /**
     * Seed time: an item about a played match is dated minutes (default 180) after its kickoff,
     * others days and minutes from the server's start.
     */
    private static Instant dated(Seed seed, String matchId, int days, Integer minutes) {
        Seed.Fixture f = matchId == null ? null : seed.fixtures.get(Seed.parseInt(matchId, -1));
        if (f != null && f.played) {
            return Instant.ofEpochMilli(f.kickoffMillis()).plusSeconds(60L * (minutes == null ? 180 : minutes));
        }
        return seed.at(days, minutes == null ? 0 : minutes);
    }

    private void put(Post post) {
        mPosts.put(post.id, post);
        int numeric = Seed.parseInt(post.id, 0);
        if (numeric >= mNextId) {
            mNextId = numeric + 1;
        }
    }

    /**
     * GET ActivityWebService/GetHallActivity/{page},{size}[,{relationtype},{ids}]: the hall, newest
     * first; relationtype from_userid (AsynGetUserActivityTask) or match (AsyncGetHallTimeLineTask).
     */
    private Reply hall(Call call) throws JSONException {
        int page = call.fieldInt(0, 1);
        int size = call.fieldInt(1, DEFAULT_PAGE_SIZE);
        String relation = call.field(2).toLowerCase(Locale.ROOT);
        Set<String> ids = new LinkedHashSet<String>(call.fields(3, call.fields.size()));
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts()) {
            if (p.news) {
                continue;
            }
            if ("from_userid".equals(relation) && !ids.contains(p.fromUserId)) {
                continue;
            }
            if ("match".equals(relation) && !ids.contains(p.matchId)) {
                continue;
            }
            list.add(p);
        }
        return Reply.json(page(list, page, size, null, false));
    }

    /**
     * GET ActivityWebService/LikeActivity/{activityId},{userId}: toggles the user's like and answers
     * the new count as a bare integer; "failure" for an unknown post or user.
     */
    private Reply like(Call call) {
        Post post = mPosts.get(call.field(0));
        String userId = call.field(1);
        if (post == null || mServer.mUsers.get(userId) == null) {
            return Reply.bare("failure");
        }
        if (!post.likes.remove(userId)) {
            post.likes.add(userId);
        }
        return Reply.bare(post.likes.size());
    }

    /**
     * POST ActivityWebService/PostActivity (JsonPackager.pkgPostActivityData): stores the post and
     * answers its id as a JSON string; an empty answer (the app's failure) for an unknown author
     * or an empty post.
     */
    private Reply postActivity(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        Users.User author = mServer.mUsers.get(body.optString("from_userid", null));
        String content = body.optString("activity_content", "");
        String photo = body.optString("photo_url", "");
        if (author == null || (content.trim().isEmpty() && photo.isEmpty())) {
            return Reply.bare("");
        }
        Post post = new Post();
        post.id = String.valueOf(mNextId);
        post.type = body.optInt("type", 0);
        post.content = content;
        post.matchId = body.optString("activity_matchid", null);
        post.teamId = body.optString("activity_teamid", null);
        post.fromUserId = author.objectId;
        post.fromUserName = body.optString("from_username", null);
        post.profilePicture = body.optString("profile_picture", null);
        post.photoUrl = photo.isEmpty() ? null : photo;
        post.linkUrl = body.optString("link_url", null);
        post.newsChannel = body.optString("news_channel", null);
        post.toUserId = body.optString("to_user_id", null);
        post.toUserName = body.optString("to_user_name", null);
        post.createdAt = Instant.now();
        post.updatedAt = post.createdAt;
        put(post);
        return Reply.quoted(post.id);
    }

    /** GET ActivityWebService/GetActivityComment/{activityId}: {"activityComment":[...]} (parseActivityComment). */
    private Reply comments(Call call) throws JSONException {
        Post post = mPosts.get(call.field(0));
        return Reply.json(commentList(post, call.field(0)));
    }

    /**
     * POST ActivityWebService/CommentActivity (pkgAddCommentData): adds the comment and answers the post's whole comment list; "[]" (the app's failure) for an
     * unknown post or an empty comment.
     */
    private Reply addComment(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        Post post = mPosts.get(body.optString("activityId", ""));
        JSONArray added = body.optJSONArray("activityComment");
        if (post == null || added == null || added.length() == 0) {
            return Reply.bare("[]");
        }
        for (JSONObject c : Seed.objects(added)) {
            String content = c.optString("content", "");
            if (content.trim().isEmpty() || content.equals("null")) {
                return Reply.bare("[]");
            }
            post.comments.add(comment(content, given(c.optString("createdAt", null)),
                    given(c.optString("fromUserId", null)), given(c.optString("fromUserName", null)),
                    given(c.optString("fromUserProfilePicture", null))));
        }
        post.updatedAt = Instant.now();
        return Reply.json(commentList(post, post.id));
    }

    private JSONObject comment(String content, String createdAt, String fromUserId, String fromUserName,
                               String picture) throws JSONException {
        JSONObject c = new JSONObject();
        c.put("content", content);
        c.put("createdAt", createdAt == null ? LOCAL_PLAIN.format(Instant.now()) : createdAt);
        c.put("fromUserId", fromUserId);
        c.put("fromUserName", fromUserName);
        c.put("fromUserProfilePicture", picture);
        return c;
    }

    private JSONObject commentList(Post post, String id) throws JSONException {
        JSONArray list = new JSONArray();
        if (post != null) {
            for (JSONObject c : post.comments) {
                // names and pictures as they are now, for the seed comments that carry none
                JSONObject shown = new JSONObject(c.toString());
                Users.User user = mServer.mUsers.get(c.optString("fromUserId", null));
                if (user != null) {
                    if (shown.isNull("fromUserName")) {
                        shown.put("fromUserName", user.displayName);
                    }
                    if (shown.isNull("fromUserProfilePicture")) {
                        shown.put("fromUserProfilePicture", mServer.mUsers.picture(user));
                    }
                }
                list.put(shown);
            }
        }
        JSONObject o = new JSONObject();
        o.put("activityComment", list);
        o.put("activityId", id);
        return o;
    }

    /**
     * GET ActivityWebService/GetMatchRalatedTimeline/{userId},{page},{scheduleId}: the posts about a
     * match. Read by JsonUtil into stats.Post (StatsActivity: ActivityContent, FromUserId) and by
     * parseGetUserActivityResult (AsyncGetMatchRalatedTimelineTask), so each item has both keys.
     */
    private Reply matchTimeline(Call call) throws JSONException {
        String viewer = call.field(0);
        int page = call.fieldInt(1, 1);
        String matchId = call.field(2);
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts()) {
            if (!p.news && matchId.equals(p.matchId)) {
                list.add(p);
            }
        }
        return Reply.json(page(list, page, DEFAULT_PAGE_SIZE, viewer, true));
    }

    /**
     * GET ActivityWebService/GetActivity/{league},{teamIds...},{userid},{page},{timestamp},{lang}
     * (AsyncGetUserTimelineTask, no user): posts about the teams and the news with a photo of those
     * teams, as {normalActivity, topNewsActivity}.
     */
    private Reply activity(Call call) throws JSONException {
        int n = call.fields.size();
        int page = Seed.parseInt(call.fieldFromEnd(2), 1);
        String viewer = call.fieldFromEnd(3);
        Set<Integer> teams = teamIds(call.fields(1, n - 4));
        return Reply.json(timeline(teams, null, viewer, page));
    }

    /**
     * GET activitywebservice/GetUserTimeline/{userid},{page},{timestamp},{teamIds...},{lang}: the
     * posts of the user, of the users followed and about the teams, and the teams' news.
     */
    private Reply userTimeline(Call call) throws JSONException {
        int n = call.fields.size();
        String userId = call.field(0);
        int page = call.fieldInt(1, 1);
        Set<Integer> teams = teamIds(call.fields(3, n - 1));
        Users.User user = mServer.mUsers.get(userId);
        Set<String> authors = new LinkedHashSet<String>();
        if (user != null) {
            authors.add(user.objectId);
            authors.addAll(user.following);
        }
        return Reply.json(timeline(teams, authors, userId, page));
    }

    private JSONObject timeline(Set<Integer> teams, Set<String> authors, String viewer, int page) throws JSONException {
        List<Post> normal = new ArrayList<Post>();
        List<Post> top = new ArrayList<Post>();
        for (Post p : posts()) {
            if (p.news) {
                if (p.photoUrl != null && aboutTeams(p, teams)) {
                    top.add(p);
                }
            } else if ((authors != null && authors.contains(p.fromUserId)) || aboutTeams(p, teams)) {
                normal.add(p);
            }
        }
        JSONObject o = new JSONObject();
        o.put("normalActivity", page(normal, page, DEFAULT_PAGE_SIZE, viewer, false));
        o.put("topNewsActivity", page == 1 ? page(top, 1, DEFAULT_PAGE_SIZE, viewer, false) : new JSONArray());
        return o;
    }

    /**
     * GET activitywebservice/GetRalatedNewsTimeline/{userId},{scheduleId},{home'visit},{lang}
     * (FavoriteFragment2): the posts about the match and the news of its teams.
     */
    private Reply relatedNewsTimeline(Call call) throws JSONException {
        String viewer = call.field(0);
        String matchId = call.field(1);
        Set<Integer> teams = new LinkedHashSet<Integer>(Seed.ids(call.field(2)));
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts()) {
            if (p.news ? aboutTeams(p, teams) : matchId.equals(p.matchId)) {
                list.add(p);
            }
        }
        return Reply.json(page(list, 1, DEFAULT_PAGE_SIZE, viewer, false));
    }

    /**
     * GET newswebservice/related_news/{teamIds...} (FavoriteFragment2): {"news_list":[...]} with the
     * news of those teams (all news when no team is given).
     */
    private Reply relatedNews(Call call) throws JSONException {
        Set<Integer> teams = teamIds(call.fields);
        List<Post> list = new ArrayList<Post>();
        for (Post p : posts()) {
            if (p.news && (teams.isEmpty() || aboutTeams(p, teams))) {
                list.add(p);
            }
        }
        JSONObject o = new JSONObject();
        o.put("news_list", page(list, 1, DEFAULT_PAGE_SIZE, null, false));
        return Reply.json(o);
    }

    /**
     * GET ActivityWebService/GetBanner/{category}[,{lang}]. With a language (FavoriteFragment2,
     * category 1): the new API's array for parseBannerData. Without (GamblingTopListPresenter,
     * category 0): {"results":[...]} with capitalised keys for JsonUtil and the game under "schedule".
     */
    private Reply banners(Call call) throws JSONException {
        int category = call.fieldInt(0, 0);
        boolean newApi = call.fields.size() > 1;
        Seed seed = mServer.mSeed;
        JSONArray list = new JSONArray();
        for (JSONObject b : seed.banners) {
            if (b.getInt("category") != category) {
                continue;
            }
            String image = mServer.baseUrl() + "/banner/" + b.getString("id") + ".jpg";
            Seed.Fixture fixture = b.has("match") ? seed.fixtures.get(b.getInt("match")) : null;
            String when = Users.ISO.format(seed.at(b.optInt("days"), 0));
            JSONObject o = new JSONObject();
            if (newApi) {
                o.put("objectId", b.getString("id"));
                o.put("image", image);
                o.put("banner_title", b.getString("title"));
                if (fixture != null) {
                    o.put("related_match_Id", String.valueOf(fixture.id));
                }
                o.put("category", category);
                o.put("created_at", when);
                o.put("updated_at", when);
            } else {
                o.put("BannerType", fixture != null ? 1 : 0);
                o.put("ImageUrl", image);
                o.put("LinkUrl", b.has("news") ? mServer.baseUrl() + "/news/" + b.getString("news") + ".html" : JSONObject.NULL);
                o.put("schedule", fixture != null ? mServer.mSportsOldApi.game(fixture) : JSONObject.NULL);
            }
            list.put(o);
        }
        if (newApi) {
            return Reply.json(list);
        }
        JSONObject o = new JSONObject();
        o.put("results", list);
        return Reply.json(o);
    }

    /** GET /news/{id}.html: the page a news item or banner links to (opened in a WebView). */
    private Reply newsPage(Call call) {
        String name = call.segments.size() > 1 ? call.segments.get(1) : "";
        Post post = mPosts.get(name.replaceAll("\\.html?$", ""));
        if (post == null || !post.news) {
            return Reply.notFound();
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(post.content)).append("</title></head><body><h2>").append(escape(post.content))
                .append("</h2><p>").append(escape(post.newsChannel)).append(" ")
                .append(LOCAL_PLAIN.format(post.createdAt)).append("</p>");
        if (post.photoUrl != null) {
            html.append("<img src=\"").append(post.photoUrl).append("\" width=\"100%\">");
        }
        html.append("<p>").append(escape(post.body)).append("</p></body></html>");
        return Reply.html(html.toString());
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The number of hall posts about a match (Match.activityCount). */
    int postCount(String matchId) {
        int n = 0;
        for (Post p : mPosts.values()) {
            if (!p.news && matchId.equals(p.matchId)) {
                n++;
            }
        }
        return n;
    }

    /** All posts and news, newest first. */
    private List<Post> posts() {
        List<Post> list = new ArrayList<Post>(mPosts.values());
        Collections.sort(list, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                int c = b.createdAt.compareTo(a.createdAt);
                return c != 0 ? c : b.id.compareTo(a.id);
            }
        });
        return list;
    }

    private boolean aboutTeams(Post p, Set<Integer> teams) {
        if (teams.isEmpty()) {
            return true;
        }
        if (p.news) {
            for (Integer t : p.newsTeams) {
                if (teams.contains(t)) {
                    return true;
                }
            }
            return false;
        }
        if (p.teamId != null && teams.contains(Seed.parseInt(p.teamId, -1))) {
            return true;
        }
        Seed.Fixture f = p.matchId == null ? null : mServer.mSeed.fixtures.get(Seed.parseInt(p.matchId, -1));
        return f != null && (teams.contains(f.home) || teams.contains(f.away));
    }

    /** Team ids from path fields ("101", "101'102", "null" and blanks are skipped). */
    private static Set<Integer> teamIds(List<String> fields) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String f : fields) {
            ids.addAll(Seed.ids(f));
        }
        return ids;
    }

    private JSONArray page(List<Post> list, int page, int size, String viewer, boolean withCapitalKeys)
            throws JSONException {
        JSONArray array = new JSONArray();
        int from = Math.max(page - 1, 0) * Math.max(size, 1);
        for (int i = from; i < list.size() && i < from + size; i++) {
            array.put(toJson(list.get(i), viewer, withCapitalKeys));
        }
        return array;
    }

    /** One post as parseUserActivity reads it; liked is known only when the request names a user. */
    private JSONObject toJson(Post p, String viewer, boolean withCapitalKeys) throws JSONException {
        Users.User author = mServer.mUsers.get(p.fromUserId);
        String name = author != null ? author.displayName : p.fromUserName;
        if (p.news) {
            name = p.newsChannel;
        }
        String picture = p.profilePicture != null && p.profilePicture.startsWith("http") ? p.profilePicture
                : author != null ? mServer.mUsers.picture(author) : mServer.baseUrl() + "/avatar/news.jpg";
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("type", p.type);
        o.put("activity_content", p.content);
        put(o, "activity_matchid", p.matchId);
        put(o, "activity_teamid", p.teamId);
        o.put("from_userid", p.news ? "0" : p.fromUserId);
        o.put("from_username", name == null ? "" : name);
        o.put("profile_picture", picture);
        String photo = absolute(p.photoUrl);
        put(o, "photo_url", photo);
        o.put("withPhoto", photo != null);
        put(o, "link_url", absolute(p.linkUrl));
        put(o, "news_channel", p.newsChannel);
        put(o, "to_user_id", p.toUserId);
        put(o, "to_user_name", p.toUserName);
        o.put("comment_amount", p.comments.size());
        o.put("like_amount", p.likes.size());
        o.put("like_users", new JSONArray(p.likes));
        o.put("liked", viewer != null && p.likes.contains(viewer));
        o.put("create_at", LOCAL_ISO.format(p.createdAt));
        o.put("update_at", LOCAL_ISO.format(p.updatedAt));
        if (withCapitalKeys) {
            o.put("ActivityContent", p.content);
            o.put("FromUserId", p.news ? "0" : p.fromUserId);
        }
        return o;
    }

    /** Seed paths ("/news/n1.html") get this server's base; full URLs stay as they are. */
    private String absolute(String url) {
        if (url == null || url.isEmpty() || url.equals("null")) {
            return null;
        }
        return url.startsWith("/") ? mServer.baseUrl() + url : url;
    }

    private static void put(JSONObject o, String key, String value) throws JSONException {
        if (value != null && !value.isEmpty() && !value.equals("null")) {
            o.put(key, value);
        }
    }

    /** The app sends the text "null" for a missing value (String.valueOf in pkgAddCommentData). */
    private static String given(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null") ? null : s;
    }
}
