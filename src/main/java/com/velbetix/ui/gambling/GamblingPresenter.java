/*
 * Fetches quiz data for the gambling fragment and hands it back to it. Either overload builds a
 * request URL from the user id, and optionally a schedule id, then issues an asynchronous GET
 * through the shared client. A successful JSON reply is parsed into schedules and quiz groups
 * before the view's show is called. Failed requests and malformed replies leave the view
 * untouched.
 */
package com.velbetix.ui.gambling;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.QuizGroup;
import com.velbetix.stack.utils.Configuration;
import com.upyun.api.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamblingPresenter {

	private GamblingFragment mView;
	private static final String TAG = GamblingPresenter.class.getSimpleName();

	public GamblingPresenter(GamblingFragment view) {

		mView = view;
	}

	/**
	 * Both ids are joined with a comma into the last path segment, so user 12 and schedule 7 give
	 * a path ending in 12,7.
	 */
	public void loadQuizsList(String userId, int scheduleId) {

		String url = Configuration.url("http://203.0.113.10:8999/QuizWebService/QueryQuizListByScheduleId/") + userId + "," + scheduleId;

		Log.d(TAG, "url:" + url);

		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {

			// Only the JSONObject success callback is overridden, so errors and non-object replies
			// fall to the handler's defaults and the view is not updated.
			@Override
			public void onSuccess(JSONObject jsonObject) {

				Log.d(TAG, "get the quiz list");

				performDataAndChangeView(jsonObject);
			}
		});
	}

	private void performDataAndChangeView(JSONObject jsonObject) {

		try {
			// The reply must contain both scheduleList and quizList arrays; a missing one throws
			// JSONException and the whole update is dropped.
			List<Game> listSchedule = JsonUtil.listFromJsonArray(Game.class, jsonObject.getJSONArray("scheduleList"));
			JSONArray jsonQuizList = jsonObject.getJSONArray("quizList");

			ArrayList<QuizGroup> quizGroups = new ArrayList<QuizGroup>();

			for (int i = 0; i < jsonQuizList.length(); i++) {

				JSONObject jsonQuizGroup = jsonQuizList.getJSONObject(i);
				QuizGroup quizGroup = JsonUtil.fromJson(QuizGroup.class, jsonQuizGroup);
				// Each group's quizzes sit under its Value array and are parsed separately, then
				// assigned to quizs.
				quizGroup.quizs = JsonUtil.listFromJsonArray(QuizGroup.Quiz.class, jsonQuizGroup.getJSONArray("Value"));
				quizGroups.add(quizGroup);

				Log.d(TAG, "quiz count:" + quizGroup.quizs.size());
			}

			Log.d(TAG, "total quiz group:" + quizGroups.size());
			Log.d(TAG, "total quiz schedules:" + listSchedule.size());

			// The reply arrives asynchronously, so the fragment may no longer be attached; show is
			// only called while it is added and not detached.
			if (mView.isAdded() && !mView.isDetached()) {

				mView.show(quizGroups, listSchedule);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the schedule overload, against the endpoint that lists all quizzes for the
	 * user.
	 */
	public void loadQuizsList(String userId) {
		
		String url = Configuration.url("http://203.0.113.10:8999/QuizWebService/QueryQuizList/") + userId;

		Log.d(TAG, "url:" + url);

		Engine.getHttpClient().get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {

				Log.d(TAG, "get the quiz list");

				performDataAndChangeView(jsonObject);
			}
		});
	}
}
