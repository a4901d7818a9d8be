/*
 * Shows a game's team statistics in a list whose clickable header holds the starting lineup. Once
 * the view exists, it adds the header and creates a StatsPresenter. It then asks the presenter for
 * statistics, and for the formation too unless the game has not started. The presenter answers
 * through showStatistic, which sets the list adapter, and showFormation, which appends one row of
 * forward players per side. Tapping the header opens FormationActivity for a result through the
 * host activity.
 */
package com.velbetix.ui.stats;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.FormationHelper;
import com.velbetix.ui.model.Formation;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.MatchTeamStats;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * The game arrives through the constructor, which Android's own fragment re-creation cannot call,
 * so the lint check for that is silenced.
 */
@SuppressLint("ValidFragment")
public class StatisticFragment extends RoboFragment implements StatsPresenter.LoadFormation {
	private final String TAG = StatisticFragment.class.getSimpleName();
	/**
	 * Side codes handed to FormationHelper.getSinglePlayerTextView when a player's number label is
	 * built.
	 */
	private static final int TYPE_HOME = 0;
	private static final int TYPE_VISIT = 1;

	@InjectView(R.id.listview_stats_statistic)
	ListView mListView;
	private StatsPresenter mPresenter;
	private Game mGame;
	private LinearLayout mLinearLayoutFormation;
	LinearLayout mFormationContainer;

	public StatisticFragment(Game game) {
		mGame = game;
	}

	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stats_statistic_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.listview_stats_statistic);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The header is added before any adapter is set; showStatistic sets the adapter later,
		// when the statistics response arrives.
		View header = getLayoutInflater(savedInstanceState).inflate(R.layout.stats_statistic_row_header, null);
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), FormationActivity.class);
				intent.putExtra("scheduleId", mGame.scheduleID);
				// The host activity starts it, so the result goes to the activity rather than to
				// this fragment.
				getActivity().startActivityForResult(intent, FormationActivity.ACT_FORMATION);
			}
		});
		mListView.addHeaderView(header);
		mLinearLayoutFormation = (LinearLayout) header.findViewById(R.id.linearlayout_formation);
		mFormationContainer = (LinearLayout) header.findViewById(R.id.linearlayout_formation_container);
		// The constructor taking a StatisticFragment makes this fragment both the statistics view
		// and the formation callback.
		mPresenter = new StatsPresenter(this);
		mPresenter.loadStatistic(mGame.scheduleID, mGame.homeTeamID);
		// the match has not started yet, so there is no formation
		if (mGame.statusID == Game.STATUS_NOT_START) {
			mFormationContainer.setVisibility(View.GONE);
		} else {
			mPresenter.loadFormation(mGame.scheduleID);
		}
	}

	/**
	 * Called by the presenter on each statistics response; every call replaces the adapter.
	 */
	public void showStatistic(List<MatchTeamStats> stats) {
		mListView.setAdapter(new StatisticAdapter(getActivity(), stats));
	}

	@Override
	public void showFormation(List<Formation> formationHome, List<Formation> formationVisit) {
		Log.d(TAG, "showing formation");
		// Each side gets a 64 dp row with the visiting side above the home side, and only forward
		// players are shown. Repeated calls append further rows, because nothing is removed first.
		LinearLayout ll = getSingleLineLinearLayout(64);
		addPlayers(ll, Formation.getForwardPlayers(formationVisit), TYPE_VISIT);
		mLinearLayoutFormation.addView(ll);
		ll = getSingleLineLinearLayout(64);
		addPlayers(ll, Formation.getForwardPlayers(formationHome), TYPE_HOME);
		mLinearLayoutFormation.addView(ll);
	}

	/**
	 * The argument is in dp and is converted to pixels.
	 */
	private LinearLayout getSingleLineLinearLayout(int dpHeight) {
		LinearLayout ll = new LinearLayout(getActivity());
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Engine.pixelFromDp(getResources(), dpHeight)));
		return ll;
	}

	/**
	 * For each player it adds a column holding a number label, styled by side, and a formatted
	 * name. It returns the same layout it was given, and an empty values list adds nothing.
	 */
	private LinearLayout addPlayers(LinearLayout ll, Formation formation, int type) {
		Log.d(TAG, "players no.:" + formation.values.size());
		LinearLayout subLinearLayout;
		for (int j = 0; j < formation.values.size(); j++) {
			final Formation.Value value = formation.values.get(j);
			subLinearLayout = FormationHelper.getSinglePlayerLinearLayout(getActivity());
			TextView tv = FormationHelper.getSinglePlayerTextView(type, getActivity());
			tv.setText(value.playerNumber);
			subLinearLayout.addView(tv);
			TextView playerName = FormationHelper.getSinglePlayerTextViewName(getActivity());
			playerName.setText(value.getFormattedName());
			subLinearLayout.addView(playerName);
			ll.addView(subLinearLayout);
		}
		return ll;
	}
}
