/*
 * Shows one team's players or schedule in a single list, switched by two tabs. onCreateView reads
 * the team id and asks the presenter for the schedule, and the presenter calls back showPlayers or
 * showSchedule, which swap the list adapter. Tapping a player row opens PlayerActivity with that
 * player as JSON. Tapping a game row hands the game to the hosting activity, which onAttach
 * requires to implement the match-selected listener.
 */
package com.velbetix.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.components.ListBaseAdapter;
import com.velbetix.ui.helper.ScheduleRowHelper;
import com.velbetix.ui.helper.TabHelper;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Team;
import com.velbetix.ui.myteam.MyTeamFragment;
import com.velbetix.ui.player.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class TeamFragment extends RoboFragment {
	/**
	 * Request code for opening the player screen. The call goes through getActivity(), so the
	 * hosting activity receives the result, not this fragment.
	 */
	public static final int ACT_CODE = 998;
	private static final String TAG = TeamFragment.class.getSimpleName();

	/**
	 * Set from the "teamId" argument in onCreateView and reused by both tab click handlers. A
	 * missing key reads as 0.
	 */
	private int mTeamId;

	@InjectView(R.id.listview_myteam)
	ListView mListView;

	@InjectView(R.id.textview_myteam_player)
	TextView tabPlayer;

	@InjectView(R.id.textview_myteam_schedule)
	TextView tabSchedule;
	@InjectResource(R.color.WHITE)
	int colorWhite;

	@InjectResource(R.color.BLACK)
	int colorBlack;

	@InjectResource(R.color.PINK)
	int colorPink;

	@InjectResource(R.string.myteam_schedule_round)
	String templateRound;

	ImageFetcher mImageFetcher;

	List<LinearLayout> lls = new ArrayList<LinearLayout>();

	private List<ImageView> mSelectTeams = new ArrayList<ImageView>();
	private List<Team> mTeams;

	/**
	 * The presenter keeps its own current team and tab state and reports results through
	 * showPlayers and showSchedule.
	 */
	private TeamPresenter mPresenter = new TeamPresenter(this);


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, a clearer ClassCastException is thrown, so attaching to an
			// activity without the listener fails at once.
			mCallback = (MyTeamFragment.OnMatchSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMatchSelectedListener");
		}
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Marks the clicked tab as selected among the two tabs before reloading. Loading
				// first shows any cached list and then the network reply.
				TabHelper.selectTab(tabPlayer, new TextView[] { tabSchedule,
						tabPlayer }, getActivity());
				mPresenter.loadPlayers(mTeamId);
			}
		});

		tabSchedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TabHelper.selectTab(tabSchedule, new TextView[] { tabSchedule,
						tabPlayer }, getActivity());
				mPresenter.loadTeamSchedule(mTeamId);
			}
		});
	}

	/**
	 * Receives games tapped in the schedule list. It is set in onAttach, before any row can be
	 * clicked.
	 */
	MyTeamFragment.OnMatchSelectedListener mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mTeamId = getArguments().getInt("teamId");
		View v = inflater.inflate(R.layout.team_layout, container, false);

		mImageFetcher = Engine.getImageFetcher(getActivity());
		// The schedule is requested on creation, so it is the list shown first.
		mPresenter.loadTeamSchedule(mTeamId);
		return v;
	}

	/**
	 * Each call installs a new adapter, so a tab switch or a fresh reply rebuilds the whole list
	 * rather than updating rows.
	 */
	public void showPlayers(List<Player> players) {
		mListView.setAdapter(new PlayerAdapter(players));
	}

	public void showSchedule(List<Game> games) {
		mListView.setAdapter(new ScheduleAdapter(getActivity(), games, mImageFetcher));
	}

	/**
	 * Keeps the given list reference as is, so the presenter's list backs the rows directly.
	 */
	private class PlayerAdapter extends BaseAdapter {
		private List<Player> mPlayers;

		public PlayerAdapter(List<Player> players) {
			this.mPlayers = players;
		}

		@Override
		public int getCount() {
			return mPlayers.size();
		}

		@Override
		public Player getItem(int position) {
			return mPlayers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so every position reports -1.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Player player = getItem(position);
			// Fills placeholders on the Player object itself before binding, so an empty country
			// or an age of "0" is shown as placeholder text.
			player.cleanEmptyField();
			// Child views are looked up only when a row is first inflated. Recycled rows reuse the
			// holder stored as their tag.
			if (convertView == null) {
				mHolder = new ViewHolderPlayer();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.myteam_player_row, null);
				mHolder.name = ((TextView) convertView
						.findViewById(R.id.textview_myteam_player_name));
				mHolder.avatar = (ImageView) convertView
						.findViewById(R.id.imageview_myteam_player_avatar);
				mHolder.engname = (TextView) convertView
						.findViewById(R.id.textview_myteam_player_engname);
				mHolder.country = (TextView) convertView
						.findViewById(R.id.textview_myteam_player_country);
				mHolder.position = (TextView) convertView
						.findViewById(R.id.textview_myteam_player_position);
				mHolder.age = (TextView) convertView
						.findViewById(R.id.textview_myteam_player_age);
				convertView.setTag(mHolder);
			}
			// mHolder is one field shared by all calls, so it is read again from this row's tag to
			// match the row being bound.
			mHolder = (ViewHolderPlayer) convertView.getTag();
			mHolder.name.setText(player.getNonEmptyFullName());

			Log.d(TAG, "setting the position" + player.position);

			mHolder.position.setText("位置:" + player.position);
			mHolder.engname.setText("英文名:" + player.getEnglishName());
			// Age and nationality are written together into the country view.
			mHolder.country.setText("年龄:" + player.age + " 国籍:"
					+ player.countryName);
			mImageFetcher.loadImage(
					Configuration.playerLogoUrl(player.portrait),
					mHolder.avatar);

			// The player is stored on the row under a view-id key, so the click listener reads the
			// player now bound to the row even after recycling.
			convertView.setTag(R.id.textview_myteam_player_name, player);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Player player = (Player) v.getTag(R.id.textview_myteam_player_name);
					Intent intent = new Intent(getActivity(), PlayerActivity.class);
					// The player travels to PlayerActivity as a Gson JSON string under the extra
					// key "player".
					intent.putExtra("player", Engine.getGson().toJson(player));
					getActivity().startActivityForResult(intent,ACT_CODE);
				}
			});

			return convertView;
		}

		private TeamFragment.ViewHolderPlayer mHolder;
	}

	/**
	 * Caches a player row's child views so findViewById runs once per inflated row.
	 */
	private static class ViewHolderPlayer {
		TextView name;
		TextView engname;
		TextView country;
		ImageView avatar;
		TextView position;
		TextView age;
	}

	/**
	 * Item storage comes from ListBaseAdapter. Row filling is delegated to ScheduleRowHelper
	 * together with the round template string.
	 */
	private class ScheduleAdapter extends ListBaseAdapter {
		private ScheduleRowHelper.ViewHolderSchedule mHolder;

		public ScheduleAdapter(Activity activity, List list,
				ImageFetcher imageFetcher) {
			super(activity, list, imageFetcher);
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The cast is needed because the adapter was built from a raw List.
			Game game = (Game) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.share_schedule_row, null);

				mHolder = new ScheduleRowHelper.ViewHolderSchedule();

				ScheduleRowHelper.initViewHolder(convertView, mHolder);

				convertView.setTag(mHolder);
			} else {
				mHolder = (ScheduleRowHelper.ViewHolderSchedule) convertView
						.getTag();
			}

			ScheduleRowHelper.initRowData(game, mHolder, mImageFetcher,
					templateRound);

			// Uses the same tag-keyed pattern as the player rows, with a schedule view id as the
			// key.
			convertView.setTag(R.id.textview_schedule_result, game);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Game game = (Game) view
							.getTag(R.id.textview_schedule_result);
					// Passes the tapped game to the hosting activity through the listener set in
					// onAttach.
					mCallback.onMatchSelected(game);
				}
			});

			return convertView;
		}
	}
}
