/* Stand-in for Velbetix's backend web services (test and demo use): quizzes, stakes, credit balances, the credit ranking, products and billing. */
package com.velbetix.stubs.server;

import com.velbetix.stubs.server.BackendServer.Call;
import com.velbetix.stubs.server.BackendServer.Reply;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The quiz and credit services and the billing stand-in.
 *
 * Every fixture with "quiz" odds in the seed has three quizzes (the kinds in content.json), with
 * ids "{fixtureId}-{type}". A stake (MapUserQuiz) lowers the balance at once and is settled from
 * the fixture's result: a winning stake pays stake x odds. New users start with the grant of
 * users.json. Credits are bought only with an order the billing stand-in (/paypal/orders) reports
 * COMPLETED, and each order grants its product once (PostAcquire).
 */
class QuizCredit {

    private static final String TAG = QuizCredit.class.getSimpleName();

    /** Stakes close an hour before kickoff, as GamblingHelper.isNotAllowToVote has it. */
    private static final long CLOSE_BEFORE_KICKOFF_MS = 60 * 60 * 1000L;

    private static final int RANKING_PAGE_SIZE = 20;

    /** The salt GamblingDetailPresenter.getToken puts before userId + productId + timestamp. */
    private static final String TOKEN_SALT = "TOKEN_SALT_PLACEHOLDER";

    private static final SecureRandom sRandom = new SecureRandom();

    private final BackendServer mServer;
    private final int mNewUserCredits;
    private final Map<String, Long> mBalances = new HashMap<String, Long>();
    private final List<Stake> mStakes = new ArrayList<Stake>();
    private final Map<String, JSONObject> mOrders = new LinkedHashMap<String, JSONObject>();
    private final Set<String> mUsedOrders = new HashSet<String>();

    static class Stake {
        String userId;
        int fixtureId;
        int type;
        int option;
        int amount;
        double odds;
        String optionName;
        Instant at;
    }

    QuizCredit(BackendServer server) {
        mServer = server;
        Seed seed = server.mSeed;
        try {
            mNewUserCredits = seed.userSeed.getInt("new_user_credits");
            for (JSONObject s : Seed.objects(seed.userSeed.getJSONArray("stakes"))) {
                Seed.Fixture f = seed.fixtures.get(s.getInt("match"));
                Stake stake = new Stake();
                stake.userId = s.getString("user");
                stake.fixtureId = f.id;
                stake.type = s.getInt("type");
                stake.option = s.getInt("option");
                stake.amount = s.getInt("amount");
                stake.odds = odds(f, stake.type)[stake.option];
                stake.optionName = options(stake.type).getString(stake.option);
                stake.at = Instant.ofEpochMilli(f.kickoffMillis() - 24 * 3600 * 1000L);
                mStakes.add(stake);
                setBalance(stake.userId, balance(stake.userId) - stake.amount + payout(stake));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(TAG + ": bad quiz seed: " + e.getMessage(), e);
        }

        server.route("QuizWebService", "QueryQuizList", this::quizList);
        server.route("QuizWebService", "QueryQuizListByScheduleId", this::quizListOfFixture);
        server.route("QuizWebService", "MapUserQuiz", this::mapUserQuiz);
        server.route("QuizWebService", "GetUserQuizs2", this::userQuizzes);
        server.route("CreditWebService", "Query", this::query);
        server.route("CreditWebService", "GetUserOnRankingList", this::rankingList);
        server.route("CreditWebService", "GetUserRankingInfo", this::rankingInfo);
        server.route("CreditWebService", "QueryProductList", this::products);
        server.route("CreditWebService", "PostAcquire", this::postAcquire);
        server.routePrefix("paypal", this::paypal);
    }

    // ---- balances --------------------------------------------------------------------------

    /** The user's credits; a user's account opens with the grant the first time it is needed. */
    long balance(String userId) {
        Long balance = mBalances.get(userId);
        return balance == null ? mNewUserCredits : balance;
    }

    private void setBalance(String userId, long balance) {
        mBalances.put(userId, balance);
    }

    // ---- quizzes ---------------------------------------------------------------------------

    private JSONObject quizType(int type) throws JSONException {
        for (JSONObject t : mServer.mSeed.quizTypes) {
            if (t.getInt("type") == type) {
                return t;
            }
        }
        throw new JSONException("no quiz type " + type);
    }

    private JSONArray options(int type) throws JSONException {
        return quizType(type).getJSONArray("options");
    }

    private static double[] odds(Seed.Fixture f, int type) throws JSONException {
        JSONArray a = f.quiz.getJSONArray("odds").getJSONArray(type);
        double[] odds = new double[a.length()];
        for (int i = 0; i < odds.length; i++) {
            odds[i] = a.getDouble(i);
        }
        return odds;
    }

    /** The winning option of a quiz, or -1 while the fixture is not played. */
    private int outcome(Seed.Fixture f, int type) throws JSONException {
        if (!f.played) {
            return -1;
        }
        int home = f.homeGoals();
        int away = f.awayGoals();
        JSONObject kind = quizType(type);
        if (kind.has("line")) {
            return home + away > kind.getDouble("line") ? 0 : 1;
        }
        int handicapped = home + kind.optInt("handicap", 0);
        return handicapped > away ? 0 : handicapped == away ? 1 : 2;
    }

    /** What a stake pays back: stake x odds when it won, else 0 (also while unsettled). */
    private long payout(Stake s) throws JSONException {
        Seed.Fixture f = mServer.mSeed.fixtures.get(s.fixtureId);
        return outcome(f, s.type) == s.option ? Math.round(s.amount * s.odds) : 0;
    }

    /** 1 won, -1 lost, 0 not settled yet (Bet.winOrLost). */
    private int winOrLost(Stake s) throws JSONException {
        int outcome = outcome(mServer.mSeed.fixtures.get(s.fixtureId), s.type);
        return outcome < 0 ? 0 : outcome == s.option ? 1 : -1;
    }

    private boolean open(Seed.Fixture f) {
        return f.quiz != null && !f.played && f.kickoffMillis() - Instant.now().toEpochMilli() > CLOSE_BEFORE_KICKOFF_MS;
    }

    /**
     * GET QuizWebService/QueryQuizList/{userId} ("0" without a user): the open quizzes as
     * {scheduleList:[Game], quizList:[{Key, Value:[Quiz x3]}]}, one group per game in the same
     * order (GamblingPresenter).
     */
    private Reply quizList(Call call) throws JSONException {
        List<Seed.Fixture> list = new ArrayList<Seed.Fixture>();
        for (Seed.Fixture f : mServer.mSeed.fixturesOf(null, null)) {
            if (open(f)) {
                list.add(f);
            }
        }
        return Reply.json(quizGroups(list, call.field(0)));
    }

    /** GET QuizWebService/QueryQuizListByScheduleId/{userId},{scheduleId}: that game's quizzes, open or not. */
    private Reply quizListOfFixture(Call call) throws JSONException {
        List<Seed.Fixture> list = new ArrayList<Seed.Fixture>();
        Seed.Fixture f = mServer.mSeed.fixtures.get(call.fieldInt(1, -1));
        if (f != null && f.quiz != null) {
            list.add(f);
        }
        return Reply.json(quizGroups(list, call.field(0)));
    }

    private JSONObject quizGroups(List<Seed.Fixture> fixtures, String userId) throws JSONException {
        JSONArray schedules = new JSONArray();
        JSONArray groups = new JSONArray();
        for (Seed.Fixture f : fixtures) {
            schedules.put(mServer.mSportsOldApi.game(f));
            JSONArray quizzes = new JSONArray();
            for (JSONObject kind : mServer.mSeed.quizTypes) {
                quizzes.put(quiz(f, kind.getInt("type"), userId));
            }
            JSONObject group = new JSONObject();
            group.put("Key", String.valueOf(f.id));
            group.put("Value", quizzes);
            groups.put(group);
        }
        JSONObject o = new JSONObject();
        o.put("scheduleList", schedules);
        o.put("quizList", groups);
        return o;
    }

    /**
     * One quiz with the keys JsonUtil maps onto QuizGroup.Quiz: the share of all stakes per option
     * (VotingStatus) and the user's own stake per option (UserVoted).
     */
    private JSONObject quiz(Seed.Fixture f, int type, String userId) throws JSONException {
        JSONObject kind = quizType(type);
        JSONArray options = kind.getJSONArray("options");
        double[] odds = odds(f, type);
        long[] total = new long[options.length()];
        int[] mine = new int[options.length()];
        long all = 0;
        boolean voted = false;
        for (Stake s : mStakes) {
            if (s.fixtureId == f.id && s.type == type) {
                total[s.option] += s.amount;
                all += s.amount;
                if (s.userId.equals(userId)) {
                    mine[s.option] += s.amount;
                    voted = true;
                }
            }
        }
        JSONArray oddsJson = new JSONArray();
        JSONArray shares = new JSONArray();
        JSONArray userVoted = new JSONArray();
        for (int i = 0; i < options.length(); i++) {
            oddsJson.put(odds[i]);
            shares.put(all == 0 ? 0 : Math.round(10000.0 * total[i] / all) / 10000.0);
            userVoted.put(mine[i]);
        }
        JSONObject q = new JSONObject();
        q.put("Id", f.id + "-" + type);
        q.put("QuizType", type);
        q.put("QuizTitle", kind.getString("title"));
        q.put("QuizOptions", options);
        q.put("QuizOdds", oddsJson);
        q.put("QuizMinCost", f.quiz.getInt("min"));
        q.put("QuizMaxCost", f.quiz.getInt("max"));
        q.put("HasVoted", voted);
        q.put("UserVoted", userVoted);
        q.put("VotingStatus", shares);
        return q;
    }

    /**
     * POST QuizWebService/MapUserQuiz {QuizId, UserId, UserPayout, UserResult, UserResultStr,
     * QuizTitle, QuizType, ScheduleId} (GamblingDetailPresenter.submit). Answers the new balance as
     * a bare integer; -1 when the stake is outside the quiz's limits or above the balance, -2 for
     * an unknown user, quiz or option, -3 when stakes are closed.
     */
    private Reply mapUserQuiz(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        String userId = body.optString("UserId", "");
        Users.User user = mServer.mUsers.get(userId);
        String[] quizId = body.optString("QuizId", "").split("-");
        Seed.Fixture f = mServer.mSeed.fixtures.get(Seed.parseInt(quizId[0], body.optInt("ScheduleId", -1)));
        int type = quizId.length > 1 ? Seed.parseInt(quizId[1], -1) : body.optInt("QuizType", -1);
        int option = body.optInt("UserResult", -1);
        int amount = body.optInt("UserPayout", 0);
        if (user == null || f == null || f.quiz == null || type < 0 || type >= mServer.mSeed.quizTypes.size()
                || option < 0 || option >= options(type).length()) {
            return Reply.bare(-2);
        }
        if (!open(f)) {
            return Reply.bare(-3);
        }
        long balance = balance(userId);
        if (amount < f.quiz.getInt("min") || amount > f.quiz.getInt("max") || amount > balance) {
            return Reply.bare(-1);
        }
        Stake stake = new Stake();
        stake.userId = userId;
        stake.fixtureId = f.id;
        stake.type = type;
        stake.option = option;
        stake.amount = amount;
        stake.odds = odds(f, type)[option];
        stake.optionName = options(type).getString(option);
        stake.at = Instant.now();
        mStakes.add(stake);
        setBalance(userId, balance - amount);
        return Reply.bare(balance - amount);
    }

    /**
     * GET quizwebservice/GetUserQuizs2/{userId}: the user's stakes, newest first, as
     * {userQuizMapList:[Bet keys + "schedule": Game]} (BetFragment).
     */
    private Reply userQuizzes(Call call) throws JSONException {
        String userId = call.field(0);
        List<Stake> list = new ArrayList<Stake>();
        for (Stake s : mStakes) {
            if (s.userId.equals(userId)) {
                list.add(s);
            }
        }
        Collections.sort(list, new Comparator<Stake>() {
            @Override
            public int compare(Stake a, Stake b) {
                return b.at.compareTo(a.at);
            }
        });
        JSONArray array = new JSONArray();
        for (Stake s : list) {
            Seed.Fixture f = mServer.mSeed.fixtures.get(s.fixtureId);
            int result = winOrLost(s);
            JSONObject o = new JSONObject();
            o.put("QuizType", s.type);
            o.put("UserResult", s.option);
            o.put("UserResultStr", s.optionName);
            o.put("UserResultOdd", s.odds);
            o.put("UserPayout", s.amount);
            o.put("WinOrLost", result);
            o.put("WinOrLostValue", result == 0 ? 0 : result > 0 ? payout(s) - s.amount : -s.amount);
            o.put("schedule", mServer.mSportsOldApi.game(f));
            array.put(o);
        }
        JSONObject o = new JSONObject();
        o.put("userQuizMapList", array);
        return Reply.json(o);
    }

    // ---- credits and ranking ---------------------------------------------------------------

    /** GET CreditWebService/Query/{userId}: the balance as a bare integer; -2 for an unknown user. */
    private Reply query(Call call) {
        String userId = call.field(0);
        if (mServer.mUsers.get(userId) == null) {
            return Reply.bare(-2);
        }
        return Reply.bare(balance(userId));
    }

    /** A user's figures for the ranking. */
    private class Standing {
        Users.User user;
        long balance;
        long paid;
        long profit;
        int count;
        int won;
        int settled;

        double winningRate() {
            return settled == 0 ? 0 : Math.round(10000.0 * won / settled) / 10000.0;
        }
    }

    private List<Standing> standings(final int type) throws JSONException {
        List<Standing> list = new ArrayList<Standing>();
        for (Users.User u : mServer.mUsers.all()) {
            Standing s = new Standing();
            s.user = u;
            s.balance = balance(u.objectId);
            for (Stake stake : mStakes) {
                if (!stake.userId.equals(u.objectId)) {
                    continue;
                }
                s.count++;
                s.paid += stake.amount;
                int result = winOrLost(stake);
                if (result != 0) {
                    s.settled++;
                    s.profit += payout(stake) - stake.amount;
                    if (result > 0) {
                        s.won++;
                    }
                }
            }
            list.add(s);
        }
        Collections.sort(list, new Comparator<Standing>() {
            @Override
            public int compare(Standing a, Standing b) {
                int c;
                if (type == 1) {
                    c = Long.compare(b.paid, a.paid);
                } else if (type == 2) {
                    c = Double.compare(b.winningRate(), a.winningRate());
                } else {
                    c = Long.compare(b.balance, a.balance);
                }
                if (c == 0) {
                    c = Long.compare(b.balance, a.balance);
                }
                return c != 0 ? c : a.user.objectId.compareTo(b.user.objectId);
            }
        });
        return list;
    }

    /** A ranking row with the keys JsonUtil maps onto gambling.Credit (String fields as strings). */
    private JSONObject credit(Standing s) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("Id", s.user.objectId);
        o.put("UserId", s.user.objectId);
        o.put("UserName", s.user.username);
        o.put("DisplayName", s.user.displayName);
        o.put("CreditValue", String.valueOf(s.balance));
        o.put("CreditPaidValue", String.valueOf(s.paid));
        o.put("CreditWinningValue", (int) s.profit);
        o.put("CreditState", 0);
        o.put("TotalCount", s.count);
        o.put("WinningRate", s.winningRate());
        return o;
    }

    /**
     * GET CreditWebService/GetUserOnRankingList/{userId},{type},{page}: type 0 by balance, 1 by
     * credits staked, 2 by winning rate; pages of 20 from 1. Answers {creditList, rankType,
     * userOrder (the user's place, 0 when unknown), userStats} (GamblingTopListPresenter).
     */
    private Reply rankingList(Call call) throws JSONException {
        String userId = call.field(0);
        int type = call.fieldInt(1, 0);
        int page = Math.max(call.fieldInt(2, 1), 1);
        List<Standing> list = standings(type);
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * RANKING_PAGE_SIZE; i < list.size() && i < page * RANKING_PAGE_SIZE; i++) {
            rows.put(credit(list.get(i)));
        }
        int order = 0;
        Object stats = JSONObject.NULL;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).user.objectId.equals(userId)) {
                order = i + 1;
                stats = credit(list.get(i));
            }
        }
        JSONObject o = new JSONObject();
        o.put("creditList", rows);
        o.put("rankType", type);
        o.put("userOrder", order);
        o.put("userStats", stats);
        return Reply.json(o);
    }

    /**
     * GET creditwebservice/GetUserRankingInfo/{userId}: {userOrder, userStats:{CreditValue,
     * WinningRate}} with the place by balance (parseCreditData); "-1" for an unknown user.
     */
    private Reply rankingInfo(Call call) throws JSONException {
        String userId = call.field(0);
        List<Standing> list = standings(0);
        for (int i = 0; i < list.size(); i++) {
            Standing s = list.get(i);
            if (s.user.objectId.equals(userId)) {
                JSONObject stats = new JSONObject();
                stats.put("CreditValue", s.balance);
                stats.put("WinningRate", s.winningRate());
                stats.put("TotalCount", s.count);
                JSONObject o = new JSONObject();
                o.put("userOrder", i + 1);
                o.put("userStats", stats);
                return Reply.json(o);
            }
        }
        return Reply.quoted("-1");
    }

    // ---- products and billing --------------------------------------------------------------

    private JSONObject product(String id) throws JSONException {
        for (JSONObject p : mServer.mSeed.products) {
            if (p.getString("id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** GET creditwebservice/QueryProductList/{platform}: the products as JsonUtil maps them onto BuyItem. */
    private Reply products(Call call) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject p : mServer.mSeed.products) {
            JSONObject o = new JSONObject();
            o.put("ObjectId", p.getString("id"));
            o.put("ProductName", p.getString("name"));
            o.put("CNYCost", p.getInt("cny"));
            o.put("Amount", p.getInt("credits"));
            array.put(o);
        }
        return Reply.json(array);
    }

    /**
     * POST CreditWebService/PostAcquire {AcquireOrderId, ProductId, UserId, Timestamp, Token, ...}
     * (GamblingDetailPresenter.chargeSafely). Grants the product's credits when the token matches,
     * the billing order is COMPLETED (for that product, when the order names one) and was not used
     * before; answers the new balance as a bare integer. Refusals answer -1 (-2 for an unknown
     * user or product) with a non-2xx status, so the app's success handler does not run.
     */
    private Reply postAcquire(Call call) throws JSONException {
        JSONObject body = call.bodyJson();
        String userId = body.optString("UserId", "");
        String productId = body.optString("ProductId", "");
        String orderId = body.optString("AcquireOrderId", "");
        JSONObject product = product(productId);
        if (mServer.mUsers.get(userId) == null || product == null) {
            BackendServer.log(TAG + ": PostAcquire refused: unknown user or product");
            return Reply.bare(400, -2);
        }
        String expected = md5(TOKEN_SALT + userId + productId + body.optString("Timestamp", ""));
        if (!sameHex(expected, body.optString("Token", ""))) {
            BackendServer.log(TAG + ": PostAcquire refused: bad token");
            return Reply.bare(403, -1);
        }
        JSONObject order = mOrders.get(orderId);
        if (order == null || !"COMPLETED".equals(order.getString("status"))
                || (order.has("product_id") && !productId.equals(order.optString("product_id")))) {
            BackendServer.log(TAG + ": PostAcquire refused: order " + orderId + " is not a paid order of " + productId);
            return Reply.bare(402, -1);
        }
        if (!mUsedOrders.add(orderId)) {
            BackendServer.log(TAG + ": PostAcquire refused: order " + orderId + " was used already");
            return Reply.bare(409, -1);
        }
        long balance = balance(userId) + product.getInt("credits");
        setBalance(userId, balance);
        return Reply.bare(balance);
    }

    /**
     * The billing stand-in: POST /paypal/orders {product_id, amount, currency} creates an order
     * {id, status: CREATED}; GET /paypal/orders/{id} reports it. Only markOrderPaid completes one,
     * at creation while a test has turned markOrdersPaidOnCreate on.
     */
    private Reply paypal(Call call) throws JSONException {
        List<String> seg = call.segments;
        if (seg.size() < 2 || !"orders".equals(seg.get(1).toLowerCase(Locale.ROOT))) {
            return Reply.notFound();
        }
        if (seg.size() == 2 || (seg.size() == 3 && seg.get(2).isEmpty())) {
            if (!"POST".equals(call.httpMethod)) {
                return Reply.status(405, "method not allowed");
            }
            JSONObject body = call.bodyText().trim().isEmpty() ? new JSONObject() : call.bodyJson();
            JSONObject order = new JSONObject();
            String id;
            do {
                id = "ORDER-" + hex(6).toUpperCase(Locale.ROOT);
            } while (mOrders.containsKey(id));
            order.put("id", id);
            order.put("status", "CREATED");
            if (body.has("product_id")) {
                order.put("product_id", body.get("product_id").toString());
            }
            if (body.has("amount")) {
                order.put("amount", body.get("amount"));
            }
            order.put("currency", body.optString("currency", "CNY"));
            order.put("create_time", Users.ISO.format(Instant.now()));
            mOrders.put(id, order);
            if (BackendServer.sOrdersPaidOnCreate) {
                markOrderPaid(id);
            }
            return Reply.json(order);
        }
        JSONObject order = mOrders.get(seg.get(2));
        if (order == null) {
            JSONObject error = new JSONObject();
            error.put("name", "RESOURCE_NOT_FOUND");
            return Reply.json(404, error);
        }
        return Reply.json(order);
    }

    /**
     * PayPal's Orders API marks an order COMPLETED only after the buyer approves it and it is
     * captured. This stub has no approve or capture step: a request to /paypal/orders/{id}/capture
     * just answers the order unchanged. Here an order turns COMPLETED through this method, which
     * paypal calls at creation while sOrdersPaidOnCreate is on.
     */
    boolean markOrderPaid(String orderId) {
        JSONObject order = mOrders.get(orderId);
        if (order == null) {
            return false;
        }
        try {
            order.put("status", "COMPLETED");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hex digests compared without regard to case or leading zeros (md5 helpers differ there). */
    private static boolean sameHex(String a, String b) {
        String x = a.toLowerCase(Locale.ROOT).replaceFirst("^0+", "");
        String y = b.trim().toLowerCase(Locale.ROOT).replaceFirst("^0+", "");
        return !y.isEmpty() && x.equals(y);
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
