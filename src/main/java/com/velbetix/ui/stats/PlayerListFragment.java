/*
 * Shows both teams' lineups side by side in one list. onCreateView creates a PlayerListPresenter
 * and asks it for both teams of the game's schedule. The presenter calls back showPlayers, which
 * installs the inner adapter that pairs home player i with visiting player i in row i. Tapping
 * either half of a row opens PlayerActivity with the game and that player as JSON. The game and
 * team id are written to the saved state and read back in onCreate when the fragment is re-created
 * without them.
 */
package com.velbetix.ui.stats;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bop42.velbetix.R;
import com.velbetix.Engine;
import com.velbetix.stack.utils.Configuration;
import com.velbetix.stack.utils.ImageFetcher;
import com.velbetix.ui.model.Game;
import com.velbetix.ui.model.Player;
import com.velbetix.ui.player.PlayerActivity;

import java.util.List;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;

/**
 * 球队阵容的列表
 *
 */
@SuppressLint("ValidFragment")
public class PlayerListFragment extends RoboFragment {

	/**
	 * RoboGuice injects this field, yet onCreateView also assigns it from the inflated view before
	 * the presenter is asked for data.
	 */
	@InjectView(R.id.listview_stats_players)
	ListView mListView;
	private ImageView mHomeLogo;
	private ImageView mVisitLogo;
	private PlayerListPresenter mPresenter;
	private Game mGame;
	private int mTeamId;
	private final String TAG = PlayerListFragment.class.getSimpleName();
	private ImageFetcher mImageFetcher;

	
	// Row view holder shared by the adapter
	private static Holder holder;

	public PlayerListFragment() {

	}

	/**
	 * Game and fetcher are set only by these constructors; a fragment re-created with the empty
	 * constructor restores the game from its saved state in onCreate.
	 */
	public PlayerListFragment(Game game, int teamId,ImageFetcher imageFetcher) {
		mGame = game;
		mTeamId = teamId;
		
		mImageFetcher = imageFetcher;
		
	}
	public PlayerListFragment(Game game,ImageFetcher imageFetcher) {
		mGame = game;
		mImageFetcher = imageFetcher;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The saved state is restored only when no game came through a constructor and a saved
		// state exists. A fresh instance built with the empty constructor and no saved state keeps
		// mGame null, and onCreateView would then fail on mGame.
		if (mGame == null && savedInstanceState != null) {
			mGame = Engine.getGson().fromJson(savedInstanceState.getString("game"), Game.class);
			mTeamId = savedInstanceState.getInt("teamId");
		}
		
		// A new fetcher with an image cache is built here every time, replacing any fetcher handed
		// to a constructor. All logos and avatars therefore load through this one.
		mImageFetcher = new ImageFetcher(getActivity());
		mImageFetcher.addImageCache(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stats_playerlist_fragment,
				container, false);
		// This must run before loadBothTeamPlayers. On a cache hit the presenter calls showPlayers
		// synchronously, inside this method, and showPlayers sets the adapter on mListView.
		mListView = (ListView) view.findViewById(R.id.listview_stats_players);
		mPresenter = new PlayerListPresenter(this);
		Log.d(TAG,"home team id:" + mGame.homeTeamID);
		Log.d(TAG,"visit team id:" + mGame.visitTeamID);
		// Only scheduleID is sent and mTeamId plays no part in loading, since both teams come back
		// in one response.
		mPresenter.loadBothTeamPlayers(mGame.scheduleID);

		mHomeLogo = (ImageView)view.findViewById(R.id.stats_player_home_logo);
		mVisitLogo = (ImageView)view.findViewById(R.id.stats_player_visit_logo);
		
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.homeLogo), mHomeLogo, R.drawable.teams_logo_default);
		mImageFetcher.loadImage(Configuration.teamLogoUrl(mGame.visitLogo), mVisitLogo, R.drawable.teams_logo_default);
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The game is stored as a Gson JSON string and parsed back with the same Gson in onCreate.
		outState.putString("game", Engine.getGson().toJson(mGame));
		outState.putInt("teamId", mTeamId);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 
	 * @param homePlayers 主队球员列表
	 * @param visitPlayers 客队球员列表
	 */
	public void showPlayers(List<Player> homePlayers,List<Player> visitPlayers) {
		// Each call installs a new adapter over the given lists, replacing whatever the list
		// showed before.
		mListView.setAdapter(new PlayerListAdapter(homePlayers, visitPlayers));
	}
	
	private void showPlayerDetail(Player player){
		// Called only from the row click listeners below. The extras use the keys "game" and
		// "player", the same keys the single-team adapter in this package uses.
		Intent intent = new Intent(getActivity(),
				PlayerActivity.class);
		intent.putExtra("game", Engine.getGson().toJson(mGame));
		intent.putExtra("player", Engine.getGson().toJson(player));
		Log.d(TAG, "show the player detail click");
		getActivity().startActivityForResult(intent, PlayerActivity.ACT_CODE);
	}

	/**
	 * Caches the views of one two-sided row, so getView looks them up once per inflated row
	 * instead of on every bind.
	 */
	class Holder {
		ImageView homeAvatar;
		TextView homeName;
		ImageView homeYellowCard1;
		ImageView homeYellowCard2;
		ImageView homeRedCard;
		ImageView homeGoal;
		ImageView visitAvatar;
		TextView visitName;
		ImageView visitYellowCard1;
		ImageView visitYellowCard2;
		ImageView visitRedCard;
		ImageView visitGoal;
		View homePlayerContainer;
		View visitPlayerContainer;
	}

	class PlayerListAdapter extends BaseAdapter {

		private List<Player> mHomePlayers;
		private List<Player> mVisitPlayers;
		

		public PlayerListAdapter(List<Player> homePlayers,
				List<Player> visitPlayers) {
			mHomePlayers = homePlayers;
			mVisitPlayers = visitPlayers;
		}

		@Override
		public int getCount() {
			// The row count is the larger list's size. With 11 home and 14 visiting players there
			// are 14 rows, and rows 11 to 13 show an empty home half.
			int size = mHomePlayers.size();
			if (mVisitPlayers.size()>size){
				size = mVisitPlayers.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Each row pairs two players, so no single item is returned; clicks are handled by
			// each half's own listener.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Player homePlayer=null;
			Player visitPlayer=null;
			
			// Each side is read only when the position falls inside its list. Otherwise it stays
			// null and that half is cleared below.
			if (position < mHomePlayers.size()){
				homePlayer = mHomePlayers.get(position);
			}
			
			if (position < mVisitPlayers.size()){
				visitPlayer = mVisitPlayers.get(position);
			}
			View rowView = convertView;

			// A recycled row arrives with its Holder in the tag, so only a newly inflated row
			// needs the findViewById lookups.
			if (rowView == null) {
				rowView = LayoutInflater.from(PlayerListFragment.this.getActivity())
						.inflate(R.layout.stats_playerlist_row_data_both_team,
								null);
				//创建一个Holder对象，并将从界面中找到的各个对象赋给该对象。
				holder = new Holder();
				
				holder.homeAvatar = (ImageView) rowView.findViewById(R.id.imageview_stats_home_player_avatar);
				holder.visitAvatar = (ImageView) rowView.findViewById(R.id.imageview_stats_visit_player_avatar);
				holder.homeName = (TextView) rowView.findViewById(R.id.textview_stats_home_player_name);
				holder.visitName = (TextView) rowView.findViewById(R.id.textview_stats_visit_player_name);
				holder.homeYellowCard1 = (ImageView) rowView.findViewById(R.id.imageview_stats_home_yellowcard_1);
				holder.homeYellowCard2 = (ImageView) rowView.findViewById(R.id.imageview_stats_home_yellowcard_2);
				holder.homeRedCard = (ImageView) rowView.findViewById(R.id.imageview_stats_home_redcard);
				holder.homeGoal = (ImageView) rowView.findViewById(R.id.imageview_stats_home_goal);
				holder.visitYellowCard1 = (ImageView) rowView.findViewById(R.id.imageview_stats_visit_yellowcard_1);
				holder.visitYellowCard2 = (ImageView) rowView.findViewById(R.id.imageview_stats_visit_yellowcard_2);
				holder.visitRedCard = (ImageView) rowView.findViewById(R.id.imageview_stats_visit_redcard);
				holder.visitGoal = (ImageView) rowView.findViewById(R.id.imageview_stats_visit_goal);
				
				holder.homePlayerContainer = rowView.findViewById(R.id.home_player_container);
				holder.visitPlayerContainer = rowView.findViewById(R.id.visit_player_container);
				
				// The else branch reads this tag back when the row is recycled.
				rowView.setTag(holder);
				
			} else {
				holder = (Holder) rowView.getTag();
			}

			
			// When one side has no player at this index its views are cleared, so a recycled row
			// does not keep the old player's name, avatar and click target for that side.
			if(homePlayer!=null){
			
				mImageFetcher.loadImage(Configuration.playerLogoUrl(homePlayer.portrait),
						holder.homeAvatar,R.drawable.player_picture_default);
				holder.homeName.setText(homePlayer.getNonEmptyAlias());
				// The player goes in the container's tag so the listener reads it from the clicked
				// view, which stays correct after the row is rebound to another player.
				holder.homePlayerContainer.setTag(homePlayer);
				holder.homePlayerContainer.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View clickedView) {
						showPlayerDetail((Player)clickedView.getTag());
					}
					
				});
			}
			if (homePlayer == null){
				mImageFetcher.loadImage(null, holder.homeAvatar, 0);
				holder.homeName.setText("");
				holder.homePlayerContainer.setTag(null);
				holder.homePlayerContainer.setOnClickListener(null);
				holder.homeGoal.setVisibility(View.GONE);
				holder.homeYellowCard1.setVisibility(View.GONE);
				holder.homeYellowCard2.setVisibility(View.GONE);
				holder.homeRedCard.setVisibility(View.GONE);
			}
			if (visitPlayer!=null){
				mImageFetcher.loadImage(Configuration.playerLogoUrl(visitPlayer.portrait),
						holder.visitAvatar,R.drawable.player_picture_default);
				holder.visitName.setText(visitPlayer.getNonEmptyAlias());
				holder.visitPlayerContainer.setTag(visitPlayer);
				holder.visitPlayerContainer.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View clickedView) {
						showPlayerDetail((Player)clickedView.getTag());
					}
					
				});
			}
				
			if (visitPlayer == null){
				mImageFetcher.loadImage(null, holder.visitAvatar, 0);
				holder.visitName.setText("");
				holder.visitPlayerContainer.setTag(null);
				holder.visitPlayerContainer.setOnClickListener(null);
				holder.visitGoal.setVisibility(View.GONE);
				holder.visitYellowCard1.setVisibility(View.GONE);
				holder.visitYellowCard2.setVisibility(View.GONE);
				holder.visitRedCard.setVisibility(View.GONE);
			}
			if (homePlayer!=null){
				// Any goal count above zero shows a single goal icon. Unlike the single-team
				// adapter, extra goals add no icons, so recycled rows keep a fixed set of views.
				if (homePlayer.goals > 0){
					holder.homeGoal.setVisibility(View.VISIBLE);
				}else {
					holder.homeGoal.setVisibility(View.GONE);
				}
				
				// Every branch sets both yellow icons and the red icon explicitly, because a
				// recycled row may still show the previous player's cards.
				if (homePlayer.yellowCards == 2){
					holder.homeYellowCard1.setVisibility(View.VISIBLE);
					holder.homeYellowCard2.setVisibility(View.VISIBLE);
				} else if (homePlayer.yellowCards == 1){
					holder.homeYellowCard1.setVisibility(View.VISIBLE);
					holder.homeYellowCard2.setVisibility(View.GONE);
				} else {
					holder.homeYellowCard1.setVisibility(View.GONE);
					holder.homeYellowCard2.setVisibility(View.GONE);
				}
				// As in the single-team list, the red icon is hidden when the player has exactly
				// two yellows, whatever redCards holds.
				if (!(homePlayer.yellowCards == 2)&&homePlayer.redCards>0){
					holder.homeRedCard.setVisibility(View.VISIBLE);
				}else {
					holder.homeRedCard.setVisibility(View.GONE);
				}
			}
			
			// The visiting half follows the same rules as the home half above.
			if (visitPlayer!=null){
				if (visitPlayer.goals > 0){
					holder.visitGoal.setVisibility(View.VISIBLE);
				}else {
					holder.visitGoal.setVisibility(View.GONE);
				}
				
				if (visitPlayer.yellowCards == 2){
					holder.visitYellowCard1.setVisibility(View.VISIBLE);
					holder.visitYellowCard2.setVisibility(View.VISIBLE);
				} else if (visitPlayer.yellowCards == 1){
					holder.visitYellowCard1.setVisibility(View.VISIBLE);
					holder.visitYellowCard2.setVisibility(View.GONE);
				} else {
					holder.visitYellowCard1.setVisibility(View.GONE);
					holder.visitYellowCard2.setVisibility(View.GONE);
				}
				if (!(visitPlayer.yellowCards == 2)&&visitPlayer.redCards>0){
					holder.visitRedCard.setVisibility(View.VISIBLE);
				}else {
					holder.visitRedCard.setVisibility(View.GONE); 
				}
			}
			

			return rowView;
		}

	}

}
