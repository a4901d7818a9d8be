/*
 * Keeps the user's followed teams (at most five) and loads per-league team lists for the selection
 * fragment. Every change to the followed teams is saved as Gson JSON under the "followed_team"
 * configuration key. Each save also re-registers push notifications from the cached "push_score"
 * and "push_reminder" flags, with the user's objectId when a user exists. Team lists appear twice:
 * first from a file cache keyed by the MD5 of the league teams URL, then from a network fetch that
 * redraws the list and rewrites that cache.
 */
package com.velbetix.ui.myteamselection;

import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.velbetix.Engine;
import com.velbetix.db.UserProvider;
import com.velbetix.stack.services.IVelbetixFileBasedCacheService;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.EncyptUtil;
import com.velbetix.ui.menu.PushPresenter;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamSelectionPresenter {
	private static final String TAG = MyTeamSelectionPresenter.class
			.getSimpleName();

	/**
	 * Followed teams in the order they were picked; any earlier in-memory picks are replaced when
	 * loadSelectedTeams finds saved JSON.
	 */
	private List<Team> mSelectedTeams = new ArrayList<Team>();
	private MyTeamSelectionFragment mView;
	private IVelbetixFileBasedCacheService mCacheService;
	private User mUser;

	public MyTeamSelectionPresenter(MyTeamSelectionFragment view) {
		this.mCacheService = Engine.getInstance().getFileBasedCacheService();
		this.mView = view;
		this.mSelectedTeams = new ArrayList<Team>();
		// The user is read once here; a null user makes saveSelectedTeams register push without an
		// object id.
		UserProvider up = new UserProvider(view.getActivity());
		mUser = up.getUser();
	}

	/**
	 * when the team is selected ,will save the selected team
	 * 
	 */
	public void selectTeam(Team team) {
		// Duplicates are matched by teamID, so a different Team object with the same id counts as
		// already followed.
		if (isAlreadySelected(team)) {
			Log.d(TAG, "do nothing, it's selected before");
		} else if (mSelectedTeams.size() >= 5) {
			Log.d(TAG,
					"do nothing, slot is full, slot size:"
							+ mSelectedTeams.size());
		} else {
			Log.d(TAG, "okay, we can add this selected team");
			mSelectedTeams.add(team);
			// refresh view
			mView.showSelectedTeams(team, -1);

			// Saved only after the view is refreshed, so storage and push registration always
			// follow the in-memory list.
			saveSelectedTeams();
		}
	}

	private boolean isAlreadySelected(Team team) {
		boolean selected = false;
		for (Team selectedTeam : mSelectedTeams) {
			if (selectedTeam.teamID == team.teamID) {
				selected = true;
				break;
			}
		}
		return selected;
	}

	/**
	 * operate on the fav slot when user click the selectted slot, will remove
	 * on that slot
	 * 
	 * @param team
	 */
	public void deSelectTeam(Team team) {
		Log.d(TAG, "deselect the team ");
		for (int i = 0; i < mSelectedTeams.size(); i++) {
			Team selectedTeam = mSelectedTeams.get(i);
			// Every entry with the same teamID is a removal candidate, not the same object
			// instance.
			if (selectedTeam.teamID == team.teamID) {// if the selected team is
				// as the same as
				// argument team
				mSelectedTeams.remove(i);
			}
		}

		// The view is told about the deselection whether or not a matching entry was found.
		mView.updateForDeselectedTeam(team);

		saveSelectedTeams();
	}

	private void saveSelectedTeams() {
		Gson gson = new Gson();
		String teams = gson.toJson(mSelectedTeams);
		Log.d(TAG, "saving selected teams:" + teams);
		Engine.getInstance().getVelbetixConfigurationService().putString("followed_team", teams, true);

		// Boolean.parseBoolean gives false for null or any text other than "true" (case ignored),
		// so a missing cache entry turns that push type off.
		boolean isPushScore = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_score"));
		boolean isPushReminder = Boolean.parseBoolean(Engine.getInstance()
				.getFileBasedCacheService().load("push_reminder"));

		if (mUser != null) {
			PushPresenter.setupPushNotifcatifionWithUserObjId(isPushScore,
					isPushReminder, mUser.objectId);
		} else {
			PushPresenter.setupPushNotifcatifion(isPushScore, isPushReminder);
		}
	}

	public void loadSelectedTeams() {
		Log.d(TAG, "loading selected teams");
		String teams = Engine.getInstance().getVelbetixConfigurationService()
				.getString("followed_team", "");
		Log.d(TAG, "loaded teams:" + teams);
		// A blank or missing value leaves the current list and the view unchanged.
		if (StringUtils.isBlank(teams)) {
			Log.d(TAG, "no teams saved before");
		} else {
			Log.d(TAG, "teams found that the user saved before");
			mSelectedTeams = Team.teamsFromGson(teams);

			Log.d(TAG, "teams from gson, teams size:" + mSelectedTeams.size());

			mView.showSelectedTeams(mSelectedTeams);
		}

	}

	/**
	 * get teams from the cache service
	 * 
	 * @param leagueName
	 * @return return true if we can load teams from cache service
	 */
	private boolean loadTeamsFromCache(String leagueName) {
		boolean teamsLoaded = false;
		// The key is the MD5 of the league's teams URL. onSuccess writes under the URL built from
		// the response's LeagueAlias, so a hit depends on that alias matching leagueName.
		String jsonTeams = mCacheService.load(EncyptUtil.md5(Configuration
				.wsLeagueTeamsUrl(leagueName)));
		if (!StringUtils.isBlank(jsonTeams)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonTeams);
				List<Team> listTeams = Team.teamsFromJson(jsonObject);
				// An empty parsed list counts as a miss and does not touch the view.
				if (!listTeams.isEmpty()) {
					mView.showTeams(listTeams);
					teamsLoaded = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return teamsLoaded;
	}

	public void loadTeams(String leagueName) {
		this.mView.highlightSelectedLeague();

		// The result is ignored. Cached teams show at once, and the network request always follows
		// and may redraw the list.
		this.loadTeamsFromCache(leagueName);
		Log.d(TAG, Configuration.wsLeagueTeamsUrl(leagueName));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Configuration.wsLeagueTeamsUrl(leagueName),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						if (jsonObject != null) {
							List<Team> listTeams = Team.teamsFromJson(jsonObject);
							Log.d(TAG, "teams size:" + listTeams.size());
							if (!listTeams.isEmpty()) {
								// The response can arrive after the fragment is removed, so the
								// view is updated only while it is attached.
								if (mView.isAdded() && !mView.isDetached()) {
									mView.showTeams(listTeams);
								}

								// The cache is refreshed even when the view is gone, so the next
								// visit can show these teams from cache.
								try {
									String url = Configuration.wsLeagueTeamsUrl(jsonObject.getString("LeagueAlias"));
									mCacheService.save(EncyptUtil.md5(url),
											jsonObject.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	private String[] getLeagues() {
		String[] leagues = Engine.getDefaultLeagues();
		ArrayList<String> leagueList = new ArrayList<String>();

		for (int i = 0; i < leagues.length; i++) {
			// These three codes are dropped; every other default league keeps its order.
			if (leagues[i].equals("CHLG") || leagues[i].equals("UEFA")
					|| leagues[i].equals("AFC")) {// ignore some leagues
				continue;
			}
			leagueList.add(leagues[i]);
		}
		return leagueList.toArray(new String[leagueList.size()]);
	}

	public void loadLeagues() {
		// Tabs must exist before the view is asked to show the first league's teams.
		this.mView.showTabFromLeagues(getLeagues());
		// ask the view to show first league team list
		this.mView.showFirstLeagueTeamList();
	}
}
