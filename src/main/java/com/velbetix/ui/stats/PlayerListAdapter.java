/*
 * Adapts one team's player list for a ListView, with one row per player showing name, avatar and
 * icons for goals and cards. Each row carries its Player as the view tag. Tapping a row serializes
 * the game and that player with the engine's Gson and opens PlayerActivity for a result.
 */
package com.velbetix.ui.stats;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Player;
import com.velbetix.ui.player.PlayerActivity;

import java.util.List;

public class PlayerListAdapter extends BaseAdapter {
	private static final String TAG = PlayerListAdapter.class.getSimpleName();
	private List<Player> mPlayers;
	private Activity mActivity;
	private ImageFetcher mImageFetcher;
	
	private Game mGame;

	public PlayerListAdapter(Activity activity, List<Player> players,ImageFetcher fetcher,Game game) {
		mActivity = activity;
		mPlayers = players;
		mImageFetcher = fetcher;
		mGame = game;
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
		// All rows report the same id, -1, so ids cannot tell rows apart.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Player player = getItem(position);

		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// A new row is inflated on every call and convertView is never used, so icons appended to
		// the event layout below never carry over to another player's row.
		View rowView = inflater.inflate(R.layout.stats_playerlist_row_data,
				null);
		rowView.setTag(player);
		rowView.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				final Player player = (Player)v.getTag();
				Intent intent = new Intent(mActivity, PlayerActivity.class);
				intent.putExtra("game", Engine.getGson().toJson(mGame));
				intent.putExtra("player", Engine.getGson().toJson(player));
				Log.d(TAG,"show the player detail click");
				mActivity.startActivityForResult(intent, PlayerActivity.ACT_CODE);
			}
			
		});

		TextView playerName = (TextView) rowView
				.findViewById(R.id.textview_stats_player_name);
		playerName.setText(player.getNonEmptyFullName());

		ImageView playerAvatar = (ImageView) rowView
				.findViewById(R.id.imageview_stats_player_avatar);

		mImageFetcher.loadImage(Configuration.playerLogoUrl(player.portrait),
				playerAvatar);

		LinearLayout ll = (LinearLayout) rowView
				.findViewById(R.id.linearlayout_stats_player_event);
		ImageView yellowCard1 = (ImageView) rowView
				.findViewById(R.id.textview_stats_yellowcard_1);
		ImageView yellowCard2 = (ImageView) rowView
				.findViewById(R.id.textview_stats_yellowcard_2);
		ImageView redCard = (ImageView) rowView
				.findViewById(R.id.textview_stats_redcard);
		ImageView goal = (ImageView) rowView
				.findViewById(R.id.textview_stats_goal);

		float scale = rowView.getContext().getResources().getDisplayMetrics().density;
		// Converts 48 density-independent pixels to pixels with rounding. At density 2.0 this
		// gives (int)(96 + 0.5) = 96, so each extra goal icon is 96 px square.
		int pixWidth = (int) (48 * scale + 0.5f);

		// One goal shows the static icon. With more goals, the static icon is shown and goals - 1
		// extra icons are appended, so 3 goals give the static icon plus 2 added ones. Zero goals
		// leave the icon as the layout sets it.
		if (player.goals == 1) {
			goal.setVisibility(View.VISIBLE);
		} else if (player.goals > 1) {
			goal.setVisibility(View.VISIBLE);
			for (int i = 0; i < player.goals - 1; i++) {
				ImageView newGoal = new ImageView(rowView.getContext());
				newGoal.setImageResource(R.drawable.mainhome_live_livein_ic_goal);
				Log.d(TAG, "width:" + goal.getWidth());
				newGoal.setLayoutParams(new LinearLayout.LayoutParams(pixWidth, pixWidth));
				
				ll.addView(newGoal);
			}
		}

		if (player.yellowCards == 2) {
			yellowCard1.setVisibility(View.VISIBLE);
			yellowCard2.setVisibility(View.VISIBLE);
		} else if (player.yellowCards == 1) {
			yellowCard1.setVisibility(View.VISIBLE);
		}

		// The red icon shows only when the count is not exactly two yellows. A player with two
		// yellow cards and a red count above zero therefore shows only the two yellow icons.
		if (!(player.yellowCards == 2) && player.redCards > 0) {
			redCard.setVisibility(View.VISIBLE);
		}
		return rowView;
	}
}
