/*
 * Shows one player's details as a list of name/data rows under a header with the player's name and
 * portrait. The player comes from a Gson "player" extra or from separate id, name and portrait
 * extras. A "game" extra makes the presenter use the player's team id and the game's schedule id.
 * The two tab clicks ask the presenter for stats or base data, and the presenter hands results
 * back through showPlayer.
 */
package com.velbetix.ui.player;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.helper.TabHelper;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Player;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class PlayerActivity extends RoboFragmentActivity {
	private static final String TAG = PlayerActivity.class.getSimpleName();

	public static final int ACT_CODE = 998;

	@InjectView(R.id.textview_player_detail_name)
	TextView mName;

	@InjectView(R.id.textview_player_stats)
	TextView mTabPlayerStats;

	@InjectView(R.id.textview_player_base)
	TextView mTabPlayerBase;

	@InjectView(R.id.listview_player_detail)
	ListView mListView;

	@InjectView(R.id.imageview_player_detail_avatar)
	ImageView mAvatar;

	private int mPlayerId, mPlayerTeamId;
	private String mPlayerPortrait;
	private String mPlayerName;

	private ImageFetcher mImageFetcher;

	@InjectView(R.id.imageview_actionbar_back_to_home)
	ImageView mBack;

	private TextView[] tabs;

	private PlayerPresenter mPresenter;

	private Game mGame;

	/**
	 * With a non-empty game, the presenter is built from mPlayerTeamId, so this must run after the
	 * player fields are filled.
	 */
	private PlayerPresenter presenterFromGameOrPlayer(String strGame) {
		PlayerPresenter presenter;
		if (!StringUtils.isEmpty(strGame)) {
			mGame = Engine.getGson().fromJson(strGame, Game.class);
			presenter = new PlayerPresenter(this, mPlayerTeamId, mGame.scheduleID);
		} else {
			presenter = new PlayerPresenter(this);
		}
		return presenter;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.player_layout);
		View header = getLayoutInflater().inflate(R.layout.player_detail_header,
				null);
		header.setBackgroundColor(Color.WHITE);
		// The header is added before any adapter is set, which older ListView versions require.
		this.mListView.addHeaderView(header);

		// getExtras() must not be null; the activity expects at least a player or playerId extra.
		String strPlayer = getIntent().getExtras().getString("player");
		if (strPlayer != null) {
			Player p = Engine.getGson().fromJson(strPlayer, Player.class);
			mPlayerId = p.playerID;
			mPlayerName = p.getNonEmptyFullName();
			mPlayerPortrait = p.portrait;
			mPlayerTeamId = p.teamID;
		} else {
			// On this path mPlayerTeamId stays at its default 0, and that value reaches the
			// game-scoped presenter.
			mPlayerId = getIntent().getExtras().getInt("playerId");
			mPlayerName = getIntent().getExtras().getString("playerName");
			mPlayerPortrait = getIntent().getExtras().getString(
					"playerPortrait");
		}
		
		String strGame = getIntent().getExtras().getString("game");
		mPresenter = presenterFromGameOrPlayer(strGame);
				
		mName.setText(mPlayerName);
		mImageFetcher = Engine.getImageFetcher(this);

		// The base tab's data is loaded first, before any tab is clicked.
		mPresenter.loadPlayerBase(mPlayerId);

		mImageFetcher.loadImage(
				Configuration.playerLogoUrl(mPlayerPortrait),
				mAvatar);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// TabHelper uses this array to know which tabs to unhighlight when one is picked.
		tabs = new TextView[]{mTabPlayerStats,mTabPlayerBase};
		mTabPlayerStats.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TabHelper.selectTab((TextView)v,tabs, PlayerActivity.this);
				mPresenter.loadPlayerStats(mPlayerId);
			}
		});
		mTabPlayerBase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TabHelper.selectTab((TextView)v,tabs, PlayerActivity.this);
				mPresenter.loadPlayerBase(mPlayerId);
			}
		});

	}

	/**
	 * Shows a JSONArray whose elements are objects with "Name" and "Data" strings, one row each.
	 */
	public class PlayerStatsAdapter extends BaseAdapter {
		private JSONArray mJsonArray;

		private final static String NAME = "Name";
		private final static String DATA = "Data";

		public PlayerStatsAdapter(JSONArray array) {
			this.mJsonArray = array;
		}

		@Override
		public int getCount() {
			return mJsonArray.length();
		}

		@Override
		public JSONObject getItem(int position) {
			// Returns null for a bad element, and getView then shows a blank row.
			JSONObject jsonObject = null;
			try {
				jsonObject = this.mJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG,
						"json array data have some problem from server side, when get json object from array failed"
								+ e.toString());
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids; every item reports -1.
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObject = getItem(position);
			View v = LayoutInflater.from(PlayerActivity.this).inflate(
					R.layout.player_detail_row, null);

			if (jsonObject != null) {
				TextView title = (TextView) v
						.findViewById(R.id.textview_player_title);
				TextView body = (TextView) v
						.findViewById(R.id.textview_player_body);

				try {
					title.setText(jsonObject.getString(NAME));
					body.setText(jsonObject.getString(DATA));
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG,
							"can't get name and data field from json object"
									+ e.toString());
				}
				
				// Rows alternate by adapter position: position 0 uses the even colour, 1 the odd,
				// 2 the even again.
				if(position % 2 == 0)
					v.setBackgroundResource(R.color.ROW_EVEN_BG);
				else
					v.setBackgroundResource(R.color.ROW_ODD_BG);
			}
			return v;
		}
	}

	/**
	 * Each result replaces the whole adapter, so switching tabs swaps the rows rather than adding
	 * to them.
	 */
	public void showPlayer(JSONArray jsonArray) {
		this.mListView.setAdapter(new PlayerStatsAdapter(jsonArray));
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

}
