/*
 * Fetches banners and ranking pages through the shared HTTP client from Engine and hands the
 * parsed results back to GamblingTopListActivity. The three int constants select the ranking type
 * in the request path. loadTopList answers with show, passing the user's own stats when the reply
 * gives a positive rank, and loadMoreTopList answers with showMore. When JSON parsing fails, the
 * stack trace is printed and nothing reaches the view.
 */
package com.velbetix.ui.gambling;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.ui.model.Game;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamblingTopListPresenter {
	private GamblingTopListActivity mView;
	/**
	 * These values are sent as the type segment of the ranking path and compared with currentType
	 * in the activity.
	 */
	public static final int ONHAND_MONEY = 0;
	public static final int GAMBLING_MONEY = 1;
	public static final int WIN_RATE = 2;

	static {
		TAG = GamblingTopListPresenter.class.getSimpleName();
	}

	private static final String TAG;

	public GamblingTopListPresenter(GamblingTopListActivity view) {
		mView = view;
	}

	public void loadBanner() {
		String url = Configuration.url("http://203.0.113.10:8999/ActivityWebService/GetBanner/0");
		Log.d(TAG, "url:" + url);
		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObject) {
				Log.d(TAG, "succeed load banners");
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					List<Banner> banners = new ArrayList<Banner>();
					for (int i = 0; i < jsonArray.length(); i++) {
						Banner banner = JsonUtil.fromJson(
								Banner.class, jsonArray.getJSONObject(i));
						Log.d(TAG, jsonArray.getJSONObject(i).toString());
						// A present, non-null "schedule" object becomes banner.game. Otherwise
						// game stays null, which the activity treats as an advertisement link.
						if (!jsonArray.getJSONObject(i).isNull("schedule")) {
							Log.d(TAG, "it has schedule");
							banner.game = JsonUtil.fromJson(Game.class,
									jsonArray.getJSONObject(i).getJSONObject(
											"schedule"));
						} else {
							Log.d(TAG, "doesn't have schedule");
						}
						banners.add(banner);
					}
					// The view gets the list only after every entry has parsed; a JSONException on
					// any entry drops the whole batch.
					mView.showBanners(banners);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFinish() {
				Log.d(TAG, "load banner done");
			}
		});
	}

	public void loadTopList(String userId, final int type, int page) {
		// The path ends in "userId,type,page", for example "0,2,1" for no stored user, win rate,
		// first page.
		String url = (new StringBuilder(Configuration.url("http://203.0.113.10:8999"))).append("/CreditWebService/GetUserOnRankingList/")
				.append(userId).append(",").append(type).append(",")
				.append(page).toString();
		Log.d(TAG, "url:" + url);
		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObject) {
				Log.d(TAG, "get the top list ");
				List<Credit> credits = JsonUtil.listFromJson(Credit.class,
						jsonObject, "creditList");
				Log.d(TAG, "total credits " + credits.size());
				try {
					// This local shadows the type parameter, so the view receives the rankType
					// from the reply, not the requested type.
					int type = jsonObject.getInt("rankType");
					int rank = jsonObject.getInt("userOrder");
					Log.d(TAG, (new StringBuilder("type:")).append(type)
							.toString());
					// A positive userOrder means the user is ranked; the userStats object is then
					// parsed and passed with the rank so the self row can be filled.
					if (rank > 0) {
						Log.d(TAG, "has user stats");
						JSONObject jsonUserStats = jsonObject
								.getJSONObject("userStats");
						if (jsonUserStats != null) {
							Log.d(TAG,
									(new StringBuilder("user order:"))
											.append(rank).toString());
							Credit userCredit = JsonUtil.fromJson(
									Credit.class, jsonUserStats);
							Log.d(TAG, (new StringBuilder("credit value:"))
									.append(userCredit.creditValue)
									.append(" TotalCount:")
									.append(userCredit.totalCount).toString());
							mView.show(credits, type, userCredit, rank);
						} else {
							mView.show(credits, type);
						}
					} else {
						Log.d(TAG, "no user stats");
						mView.show(credits, type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the same endpoint as loadTopList but routes the reply to showMore, which appends
	 * rows instead of replacing the list.
	 */
	public void loadMoreTopList(String userId, final int type, int page) {
		String url = Configuration.url("http://203.0.113.10:8999/CreditWebService/GetUserOnRankingList/")
				+ userId + "," + type + "," + page;
		Log.d(TAG, "url:" + url);
		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {
			public void onSuccess(JSONObject jsonObject) {
				Log.d(TAG, "get more for the top list ");
				List<Credit> credits = JsonUtil.listFromJson(Credit.class,
						jsonObject, "creditList");
				Log.d(TAG, "total credits " + credits.size());
				try {
					int type = jsonObject.getInt("rankType");
					Log.d(TAG, (new StringBuilder("type:")).append(type)
							.toString());
					mView.showMore(credits);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
